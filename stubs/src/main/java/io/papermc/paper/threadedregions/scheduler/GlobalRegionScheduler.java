package io.papermc.paper.threadedregions.scheduler;

import org.bukkit.Server;
import org.bukkit.plugin.Plugin;

/** Stand-in for Paper's global region scheduler: the main thread, next tick. */
public class GlobalRegionScheduler {
    private final Server server;

    public GlobalRegionScheduler(Server server) { this.server = server; }

    public void execute(Plugin plugin, Runnable run) { server.schedule(plugin, run, 1); }
}
