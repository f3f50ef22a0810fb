package joni.wildrtp.compatibility;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Runs tasks on the thread that owns what they touch: Paper's and Folia's entity, region, global
 * and async schedulers, or Bukkit's scheduler on other servers.
 */
public class PlatformScheduler {
    private final JavaPlugin plugin;
    private final boolean paper = ServerPlatform.CURRENT.isPaper();

    public PlatformScheduler(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * The retired task, which may be null, runs instead when the entity is gone.
     */
    public void runAtEntity(Entity entity, Runnable task, Runnable retired) {
        runAtEntityLater(entity, task, retired, 1);
    }

    public void runAtEntityLater(Entity entity, Runnable task, Runnable retired, long delayTicks) {
        if (paper) {
            entity.getScheduler().execute(plugin, task, retired, Math.max(1, delayTicks));
        } else {
            Bukkit.getScheduler().runTaskLater(plugin, task, delayTicks);
        }
    }

    /**
     * Block reads at a location run on the region that owns it.
     */
    public void runAtLocation(Location location, Runnable task) {
        if (paper) {
            Bukkit.getRegionScheduler().execute(plugin, location, task);
        } else {
            Bukkit.getScheduler().runTask(plugin, task);
        }
    }

    public void runGlobal(Runnable task) {
        if (paper) {
            Bukkit.getGlobalRegionScheduler().execute(plugin, task);
        } else {
            Bukkit.getScheduler().runTask(plugin, task);
        }
    }

    public void runAsync(Runnable task) {
        if (paper) {
            Bukkit.getAsyncScheduler().runNow(plugin, scheduledTask -> task.run());
        } else {
            Bukkit.getScheduler().runTaskAsynchronously(plugin, task);
        }
    }
}
