package joni.wildrtp.cmd.services;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

/**
 * Remembers when each player last teleported in each world.
 */
public class CooldownManager {
    private final Map<UUID, Map<String, Long>> lastTeleports = new ConcurrentHashMap<>();

    /**
     * Records the teleport in the world the player stands in now.
     */
    public void setCooldown(Player p) {
        lastTeleports.computeIfAbsent(p.getUniqueId(), id -> new ConcurrentHashMap<>())
                .put(p.getWorld().getName(), System.currentTimeMillis());
    }

    public long getRemainingSeconds(Player p, int cooldownSeconds) {
        return getRemainingSeconds(p, cooldownSeconds, p.getWorld().getName());
    }

    /**
     * Whole seconds left of a cooldown of the given length, rounded up; 0 when it is over or the
     * player never teleported in that world.
     */
    public long getRemainingSeconds(Player p, int cooldownSeconds, String world) {
        Long last = lastTeleports.getOrDefault(p.getUniqueId(), Map.of()).get(world);
        if (last == null) return 0;
        long remainingMillis = last + cooldownSeconds * 1000L - System.currentTimeMillis();
        return remainingMillis > 0 ? (remainingMillis + 999) / 1000 : 0;
    }
}
