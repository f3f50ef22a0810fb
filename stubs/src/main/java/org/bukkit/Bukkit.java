package org.bukkit;

import io.papermc.paper.threadedregions.scheduler.AsyncScheduler;
import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import io.papermc.paper.threadedregions.scheduler.RegionScheduler;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

/** Stand-in for Bukkit's static entry point: every call goes to the running stand-in {@link Server}. */
public final class Bukkit {
    static Server server;

    public static Server getServer() { return server; }
    public static PluginManager getPluginManager() { return server.pluginManager; }
    public static ServicesManager getServicesManager() { return server.servicesManager; }
    public static World getWorld(String name) { return server.worlds.get(name); }
    public static ConsoleCommandSender getConsoleSender() { return server.console; }
    public static boolean dispatchCommand(CommandSender sender, String commandLine) { return server.dispatch(sender, commandLine); }
    /**
     * Each of these calls builds a new scheduler object, whereas Bukkit hands back the server's
     * one scheduler every time.
     */
    public static BukkitScheduler getScheduler() { return new BukkitScheduler(server); }
    public static GlobalRegionScheduler getGlobalRegionScheduler() { return new GlobalRegionScheduler(server); }
    public static RegionScheduler getRegionScheduler() { return new RegionScheduler(server); }
    public static AsyncScheduler getAsyncScheduler() { return new AsyncScheduler(server); }
}
