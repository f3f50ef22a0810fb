/*
 * Picks random columns around an origin and tests each for a spot to stand on, one try after
 * another. Each try is scheduled on the region that owns its column, and a failed try schedules
 * the next from inside its task until the count runs out. RtpProfile carries every input, and a
 * SafeLocationRequest can be turned into one. The returned future completes with the spot, with
 * null after the last failed try, or with the exception a try threw.
 */
package joni.wildrtp.utils.location;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ThreadLocalRandom;

import joni.wildrtp.WildRTP;
import joni.wildrtp.utils.Debug;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Searches random columns for a spot to stand on. Each try reads its blocks on the thread that
 * owns them; the future completes with null when every try failed.
 */
public final class GetSafeRTP {

    public static CompletableFuture<SafeLocation> getSafeRtpLocationFromConfigAsync(SafeLocationRequest request, JavaPlugin plugin) {
        return getSafeRtpLocationAsync(RtpProfile.from(request), plugin);
    }

    public static CompletableFuture<SafeLocation> getSafeRtpLocationAsync(RtpProfile profile, JavaPlugin plugin) {
        CompletableFuture<SafeLocation> result = new CompletableFuture<>();
        // Returns at once; the future completes later, inside a scheduled task.
        tryNext(profile, profile.maxTries(), result);
        return result;
    }

    private static void tryNext(RtpProfile profile, int triesLeft, CompletableFuture<SafeLocation> result) {
        // Also ends at once with null when maxTries is 0 or negative.
        if (triesLeft <= 0) {
            Debug.log("No safe location found after " + profile.maxTries() + " tries");
            result.complete(null);
            return;
        }
        // The offset is added to the origin: origin 100, 200 with offset {-30, 40} tests column
        // 70, 240.
        int[] offset = profile.shape().randomPoint(ThreadLocalRandom.current(), profile.startRadius(), profile.endRadius());
        int x = profile.originX() + offset[0];
        int z = profile.originZ() + offset[1];
        // Y 0 only names the column, so the task runs where x, z is owned.
        WildRTP.getInstance().getScheduler().runAtLocation(new Location(profile.world(), x, 0, z), () -> {
            try {
                Location spot = findSpot(profile, x, z);
                if (spot != null) {
                    result.complete(new SafeLocation(spot));
                } else {
                    // The retry goes through the scheduler as a new task, so the call stack does
                    // not grow with each try.
                    tryNext(profile, triesLeft - 1, result);
                }
            } catch (RuntimeException e) {
                // An exception ends the whole search instead of moving on to the next try.
                result.completeExceptionally(e);
            }
        });
    }

    /**
     * The spot above solid, allowed ground with two blocks of air, or null.
     */
    private static Location findSpot(RtpProfile profile, int x, int z) {
        World world = profile.world();
        RtpStrategy strategy = profile.strategy();
        if (strategy == RtpStrategy.AUTO) {
            // A world with a ceiling, such as the Nether, takes BELOW_ROOF.
            strategy = world.hasCeiling() ? RtpStrategy.BELOW_ROOF : RtpStrategy.SURFACE;
        }

        // SURFACE keeps the highest block as ground; BELOW_ROOF starts there and walks down. With
        // the highest block at 127 and yMax 100, the walk starts at 99.
        int y = world.getHighestBlockYAt(x, z);
        if (strategy == RtpStrategy.BELOW_ROOF) {
            // Down through the roof (or from y-max), then through the air below it to the floor.
            if (profile.yMax() != null) y = Math.min(y, profile.yMax() - 1);
            while (y > world.getMinHeight() && world.getType(x, y, z).isSolid()) y--;
            while (y > world.getMinHeight() && world.getType(x, y, z).isAir()) y--;
        }

        Material ground = world.getType(x, y, z);
        // The player occupies feet and feet + 1, so both must be air.
        int feet = y + 1;
        // The yMin and yMax bounds apply to the feet level and are inclusive: with yMin 60, ground
        // at 58 gives feet 59, which fails.
        if (!ground.isSolid() || profile.blacklistedBlocks().contains(ground)
                || !world.getType(x, feet, z).isAir() || !world.getType(x, feet + 1, z).isAir()
                || profile.blacklistedBiomes().contains(world.getBiome(x, feet, z))
                || profile.yMin() != null && feet < profile.yMin()
                || profile.yMax() != null && feet > profile.yMax()) {
            Debug.log("Unsafe spot at " + x + ", " + feet + ", " + z + " on " + ground);
            return null;
        }
        // The 0.5 centres the player on the block.
        return new Location(world, x + 0.5, feet, z + 0.5);
    }
}
