/*
 * Teleports a player and can set their spawn at the target, returning futures that complete with
 * the outcome. On Paper the platform's async teleport is used; elsewhere the teleport runs through
 * the plugin scheduler on the player's entity, and spawn setting is chained after a successful
 * teleport.
 */
package joni.wildrtp.utils;

import java.util.concurrent.CompletableFuture;

import joni.wildrtp.WildRTP;
import joni.wildrtp.compatibility.ServerPlatform;
import joni.wildrtp.utils.location.SafeLocation;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public final class TeleportUtils {
    public static CompletableFuture<Boolean> teleportAndSetSpawn(Player player, SafeLocation safeLocation, boolean setBedSpawn) {
        Location loc = safeLocation.location();
        return teleport(player, loc).thenCompose(success -> {
            // Spawn is only set after a successful teleport; in this branch the result is true
            // even if the player logged off before the task ran or the fallback callback fired
            // instead.
            if (success && setBedSpawn) {
                CompletableFuture<Boolean> spawnSetFuture = new CompletableFuture<>();
                WildRTP.getInstance().getScheduler().runAtEntity(player,
                        () -> {
                            if (player.isOnline()) player.setBedSpawnLocation(loc, true);
                            spawnSetFuture.complete(true);
                        },
                        () -> spawnSetFuture.complete(true)
                );
                return spawnSetFuture;
            }
            return CompletableFuture.completedFuture(success);
        });
    }

    public static CompletableFuture<Boolean> teleport(Player p, Location location) {
        if (ServerPlatform.CURRENT.isPaper()) {
            return p.teleportAsync(location);
        }
        CompletableFuture<Boolean> future = new CompletableFuture<>();
        // Both callbacks complete the future, so callers are not left waiting; the second one
        // reports false.
        WildRTP.getInstance().getScheduler().runAtEntity(p,
                () -> {
                    if (!p.isOnline()) { future.complete(false); return; }
                    future.complete(p.teleport(location));
                },
                () -> future.complete(false)
        );
        return future;
    }
}
