package io.papermc.paper.threadedregions.scheduler;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/** Stand-in for Paper's entity scheduler: the task runs while the player is online, else the retired callback. */
public class EntityScheduler {
    private final Server server;
    private final Player entity;

    public EntityScheduler(Server server, Player entity) {
        this.server = server;
        this.entity = entity;
    }

    public boolean execute(Plugin plugin, Runnable run, Runnable retired, long delay) {
        server.schedule(plugin, () -> {
            if (entity.isOnline()) run.run();
            else if (retired != null) retired.run();
        }, delay);
        return true;
    }
}
