package org.bukkit.entity;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.potion.PotionEffect;

/** Stand-in for a player on the stand-in server: what the player would see is printed as "[NAME] ...". */
public class Player extends Entity implements OfflinePlayer, CommandSender {
    private final Server server;
    private final String name;
    private final UUID uuid;
    public final Set<String> permissions = ConcurrentHashMap.newKeySet();
    public volatile boolean online;
    public volatile boolean playedBefore;
    public volatile Location location;
    private volatile Location bedSpawn;

    public Player(Server server, String name) {
        this.server = server;
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(name.getBytes());
    }

    @Override public String getName() { return name; }
    @Override public UUID getUniqueId() { return uuid; }
    @Override public Player getPlayer() { return online ? this : null; }
    @Override public EntityScheduler getScheduler() { return new EntityScheduler(server, this); }
    @Override public void sendMessage(String message) { server.print("[" + name + "] " + message); }
    /**
     * Only nodes added by the console count, whereas Bukkit would also apply operator status and
     * plugin.yml defaults.
     */
    @Override public boolean hasPermission(String node) { return permissions.contains(node); }

    public boolean isOnline() { return online; }
    public boolean hasPlayedBefore() { return playedBefore; }
    public Location getLocation() { return location; }
    public World getWorld() { return location.getWorld(); }
    public Location getBedSpawnLocation() { return bedSpawn; }
    public void closeInventory() { }

    /**
     * The force flag is ignored and no bed is required.
     */
    public void setBedSpawnLocation(Location location, boolean force) {
        bedSpawn = location;
        sendMessage("spawn point set to " + location);
    }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        sendMessage("title: " + title + " | " + subtitle);
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) { sendMessage("sound: " + sound); }

    public boolean addPotionEffect(PotionEffect effect) {
        sendMessage("effect: " + effect.getType().getName() + " for " + effect.getDuration() + " ticks");
        return true;
    }

    /**
     * No PlayerTeleportEvent is fired and the move cannot be cancelled, unlike Bukkit.
     */
    public boolean teleport(Location location) {
        this.location = location;
        sendMessage("teleported to " + location);
        return true;
    }

    /** Paper's asynchronous teleport: done on a later tick. */
    public CompletableFuture<Boolean> teleportAsync(Location location) {
        CompletableFuture<Boolean> future = new CompletableFuture<>();
        server.schedule(null, () -> future.complete(online && teleport(location)), 1);
        return future;
    }
}
