package io.papermc.paper.threadedregions.scheduler;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.plugin.Plugin;

/** Stand-in for Paper's region scheduler: every region is owned by the main thread here. */
public class RegionScheduler {
    private final Server server;

    public RegionScheduler(Server server) { this.server = server; }

    public void execute(Plugin plugin, Location location, Runnable run) { server.schedule(plugin, run, 1); }
}
