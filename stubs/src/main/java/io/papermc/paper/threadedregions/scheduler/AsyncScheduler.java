package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;

import org.bukkit.Server;
import org.bukkit.plugin.Plugin;

/** Stand-in for Paper's async scheduler: the server's thread pool. */
public class AsyncScheduler {
    private final Server server;

    public AsyncScheduler(Server server) { this.server = server; }

    /**
     * Paper passes and returns the ScheduledTask; this stub passes and returns null.
     */
    public ScheduledTask runNow(Plugin plugin, Consumer<ScheduledTask> task) {
        server.async(plugin, () -> task.accept(null));
        return null;
    }
}
