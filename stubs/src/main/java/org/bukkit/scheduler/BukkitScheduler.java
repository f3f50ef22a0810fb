package org.bukkit.scheduler;

import org.bukkit.Server;
import org.bukkit.plugin.Plugin;

/** Stand-in for Bukkit's scheduler: tasks on the main thread or on the async pool. */
public class BukkitScheduler {
    private final Server server;

    public BukkitScheduler(Server server) { this.server = server; }

    public void runTask(Plugin plugin, Runnable task) { server.schedule(plugin, task, 1); }
    public void runTaskLater(Plugin plugin, Runnable task, long delay) { server.schedule(plugin, task, delay); }
    public void runTaskAsynchronously(Plugin plugin, Runnable task) { server.async(plugin, task); }
}
