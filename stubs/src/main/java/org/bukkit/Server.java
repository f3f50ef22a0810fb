package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.destroystokyo.paper.event.server.ServerExceptionEvent;
import com.destroystokyo.paper.exception.ServerPluginException;
import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for a Paper server, not the real one. It loads the plug-in jars named on its command
 * line, and the built-in stand-ins "Vault" (an in-memory economy, balances from 0) and
 * "PlaceholderAPI", runs their tasks on one main thread at 20 ticks a second, keeps the worlds
 * "world" and "world_nether", and reads console lines: join NAME, quit NAME, NAME /command,
 * /command, move NAME X Y Z, respawn NAME, perm NAME NODE, money NAME AMOUNT, papi NAME TEXT,
 * wait SECONDS, stop. What a player would see is printed as "[NAME] ...".
 */
public class Server {
    public final File root;
    final Map<String, World> worlds = Map.of("world", new World("world", false), "world_nether", new World("world_nether", true));
    final PluginManager pluginManager = new PluginManager(this);
    final ServicesManager servicesManager = new ServicesManager();
    final ConsoleCommandSender console = new ConsoleCommandSender(this);
    public final Map<String, PluginCommand> commands = new ConcurrentHashMap<>();
    public final Map<String, PlaceholderExpansion> expansions = new ConcurrentHashMap<>();
    private final Map<String, Player> players = new ConcurrentHashMap<>();
    private final Map<String, Double> balances = new ConcurrentHashMap<>();
    private final List<JavaPlugin> loadOrder = new ArrayList<>();
    private final List<PluginLoader> loaders = new ArrayList<>();
    private final ScheduledExecutorService main = Executors.newSingleThreadScheduledExecutor(r -> new Thread(r, "Server thread"));
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "Async task");
        thread.setDaemon(true);
        return thread;
    });
    private final StringBuffer output = new StringBuffer();
    private volatile boolean stopped;

    public Server(File root) {
        this.root = root;
        // Bukkit throws when its server is set a second time, but here a second Server silently
        // replaces the first for every static call.
        Bukkit.server = this;
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."));
        for (String arg : args) server.load(arg);
        server.enable();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; !server.stopped && (line = in.readLine()) != null; ) {
            try {
                server.console(line);
            } catch (Exception e) {
                server.print("[Server] Bad console line '" + line + "': " + e);
            }
        }
        server.stop();
    }

    public Player getPlayer(String name) { return players.get(name); }

    /** Everything printed so far, without colour codes. */
    public String output() { return output.toString(); }

    public void print(String line) {
        String plain = ChatColor.stripColor(line);
        output.append(plain).append('\n');
        System.out.println(plain);
    }

    /** Loads a plug-in jar, or the built-in stand-in "Vault" or "PlaceholderAPI". */
    public void load(String name) throws Exception {
        JavaPlugin plugin;
        URLClassLoader loader = null;
        Map<String, Object> yaml;
        if (name.equals("Vault") || name.equals("PlaceholderAPI")) {
            plugin = new JavaPlugin() { };
            yaml = Map.of("name", name, "version", "stand-in");
        } else {
            loader = new PluginLoader(new File(name));
            loaders.add((PluginLoader) loader);
            try (InputStream in = loader.findResource("plugin.yml").openStream()) {
                yaml = new Yaml().load(in);
            }
            plugin = (JavaPlugin) loader.loadClass(String.valueOf(yaml.get("main"))).getDeclaredConstructor().newInstance();
        }
        PluginDescriptionFile description = new PluginDescriptionFile(yaml);
        plugin.init(this, description, loader);
        description.getCommands().forEach((label, values) -> {
            PluginCommand command = new PluginCommand(label, plugin);
            commands.put(label, command);
            for (Object alias : (List<?>) values.getOrDefault("aliases", List.of())) commands.put(alias.toString(), command);
        });
        if (name.equals("Vault")) servicesManager.register(Economy.class, new Bank());
        // Jars enable in command-line order, and plugin.yml depend and softdepend are not read,
        // unlike Paper, which sorts plug-ins by them.
        pluginManager.plugins.put(plugin.getName(), plugin);
        // The built-in stand-ins are soft dependencies: they are enabled first.
        loadOrder.add(loader == null ? 0 : loadOrder.size(), plugin);
        plugin.onLoad();
    }

    /** A plug-in jar's loader: a class in neither its jar nor the server comes from another plug-in's jar, as on Paper. */
    private final class PluginLoader extends URLClassLoader {
        PluginLoader(File jar) throws Exception {
            super(new URL[]{jar.toURI().toURL()}, Server.class.getClassLoader());
        }

        @Override
        protected Class<?> findClass(String className) throws ClassNotFoundException {
            try {
                return ownClass(className);
            } catch (ClassNotFoundException e) {
                for (PluginLoader other : loaders) {
                    try {
                        if (other != this) return other.ownClass(className);
                    } catch (ClassNotFoundException ignored) { }
                }
                throw e;
            }
        }

        /** A class from this jar alone, so that two loaders never ask each other in turn. */
        private Class<?> ownClass(String className) throws ClassNotFoundException {
            synchronized (getClassLoadingLock(className)) {
                Class<?> loaded = findLoadedClass(className);
                return loaded != null ? loaded : super.findClass(className);
            }
        }
    }

    public void enable() throws Exception {
        onMain(() -> loadOrder.forEach(plugin -> {
            print("[Server] Enabling " + plugin.getName() + " " + plugin.getDescription().getVersion());
            try {
                plugin.setEnabled(true);
            } catch (Throwable t) {
                pluginError(plugin, "enabling", t);
                pluginManager.disablePlugin(plugin);
            }
        }));
    }

    public void stop() throws Exception {
        if (stopped) return;
        stopped = true;
        onMain(() -> {
            for (int i = loadOrder.size() - 1; i >= 0; i--) pluginManager.disablePlugin(loadOrder.get(i));
        });
        main.shutdownNow();
        pool.shutdownNow();
        print("[Server] Stopped");
    }

    private void onMain(Runnable task) throws Exception {
        main.submit(task).get();
    }

    /** Runs a task on the main thread after the given ticks; its exception goes to pluginError. */
    public void schedule(Plugin plugin, Runnable task, long ticks) {
        // A disabled plug-in may still schedule tasks here, whereas Bukkit throws
        // IllegalPluginAccessException for that.
        if (!stopped) main.schedule(() -> guarded(plugin, task), Math.max(1, ticks) * 50, TimeUnit.MILLISECONDS);
    }

    public void async(Plugin plugin, Runnable task) {
        if (!stopped) pool.execute(() -> guarded(plugin, task));
    }

    private void guarded(Plugin plugin, Runnable task) {
        try {
            task.run();
        } catch (Throwable t) {
            pluginError(plugin, "a task", t);
        }
    }

    /** As Paper does: the exception is wrapped in a ServerPluginException and a ServerExceptionEvent is fired. */
    public void pluginError(Plugin plugin, String what, Throwable t) {
        String name = plugin == null ? "the server" : plugin.getName();
        print("[Server] SEVERE: Exception in " + what + " of " + name + ": " + t);
        if (plugin != null) pluginManager.callEvent(new ServerExceptionEvent(new ServerPluginException(what, t, plugin)));
    }

    /** Runs a plug-in's command; any other command sent by the console is printed. */
    public boolean dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split(" +");
        // Only labels and aliases are registered, not the plugin:label form that Bukkit also
        // accepts.
        PluginCommand command = commands.get(words[0].toLowerCase());
        // Vanilla and other server commands are not run here: the console's line is only printed
        // and false is returned.
        if (command == null) {
            if (sender == console) print("[Server] Console command: " + commandLine);
            else sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        try {
            return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        } catch (Throwable t) {
            pluginError(command.getPlugin(), "command /" + words[0], t);
            sender.sendMessage("An internal error occurred while attempting to perform this command");
            return false;
        }
    }

    /** One console line; it is done on the main thread before the next one is read. */
    public void console(String line) throws Exception {
        String[] w = line.trim().split(" +", 3);
        if (w[0].equals("wait")) Thread.sleep((long) (Double.parseDouble(w[1]) * 1000));
        else if (w[0].equals("stop")) stop();
        else if (!w[0].isEmpty()) onMain(() -> handle(line.trim(), w));
    }

    private void handle(String line, String[] w) {
        if (line.startsWith("/")) {
            dispatch(console, line.substring(1));
            return;
        }
        Player p = w[0].equals("join") ? players.computeIfAbsent(w[1], n -> new Player(this, n)) : players.get(w.length > 1 ? w[1] : "");
        if (w.length > 1 && w[1].startsWith("/") && players.containsKey(w[0])) {
            dispatch(players.get(w[0]), line.substring(w[0].length()).trim().substring(1));
        } else if (p == null) {
            print("[Server] Unknown console line or player: " + line);
        } else if (w[0].equals("join")) {
            p.playedBefore = p.location != null;
            if (p.location == null) p.location = worlds.get("world").getSpawnLocation();
            p.online = true;
            print("[Server] " + p.getName() + " joined the game at " + p.location);
            pluginManager.callEvent(new PlayerJoinEvent(p));
        } else if (w[0].equals("quit")) {
            // No PlayerQuitEvent is fired, unlike Bukkit.
            p.online = false;
            print("[Server] " + p.getName() + " left the game");
        } else if (w[0].equals("move")) {
            String[] xyz = w[2].split(" +");
            // No PlayerMoveEvent is fired, so the move cannot be cancelled.
            p.location = new Location(p.getWorld(), Double.parseDouble(xyz[0]), Double.parseDouble(xyz[1]), Double.parseDouble(xyz[2]));
        } else if (w[0].equals("respawn")) {
            // The event starts from the spawn of world even when the player has a bed spawn, which
            // Bukkit would offer first.
            PlayerRespawnEvent event = new PlayerRespawnEvent(p, worlds.get("world").getSpawnLocation());
            pluginManager.callEvent(event);
            p.location = event.getRespawnLocation();
            print("[Server] " + p.getName() + " respawned at " + p.location);
        } else if (w[0].equals("perm")) {
            p.permissions.add(w[2]);
        } else if (w[0].equals("money")) {
            balances.put(p.getName(), Double.parseDouble(w[2]));
            print("[Vault] " + p.getName() + " balance set to " + balances.get(p.getName()));
        } else if (w[0].equals("papi")) {
            print("[PlaceholderAPI] " + placeholders(p, w[2]));
        } else {
            print("[Server] Unknown console line: " + line);
        }
    }

    /** The stand-in PlaceholderAPI: %identifier_params% through the registered expansions. */
    private String placeholders(Player player, String text) {
        Matcher m = Pattern.compile("%([^_%]+)_([^%]+)%").matcher(text);
        StringBuilder result = new StringBuilder();
        while (m.find()) {
            PlaceholderExpansion expansion = expansions.get(m.group(1).toLowerCase());
            String value = expansion == null ? null : expansion.onRequest(player, m.group(2));
            m.appendReplacement(result, Matcher.quoteReplacement(value == null ? m.group() : value));
        }
        return m.appendTail(result).toString();
    }

    /** The stand-in Vault economy: balances by player name, starting at 0. */
    private class Bank implements Economy {
        @Override
        public boolean has(OfflinePlayer player, double amount) { return balances.getOrDefault(player.getName(), 0.0) >= amount; }

        @Override
        public synchronized EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
            if (!has(player, amount)) return new EconomyResponse(0, balances.getOrDefault(player.getName(), 0.0), EconomyResponse.ResponseType.FAILURE, "Insufficient funds");
            return depositPlayer(player, -amount);
        }

        @Override
        public synchronized EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
            double balance = balances.merge(player.getName(), amount, Double::sum);
            print("[Vault] " + player.getName() + " balance: " + balance);
            return new EconomyResponse(Math.abs(amount), balance, EconomyResponse.ResponseType.SUCCESS, null);
        }
    }
}
