/*
 * Gathers every input of one spot search into a single record, so the search's scheduled tasks
 * never go back to the request.
 */
package joni.wildrtp.utils.location;

import java.util.Set;

import joni.wildrtp.utils.random.RandomPointShape;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Biome;

/**
 * The inputs of one search. yMin and yMax may be null for no limit.
 */
public record RtpProfile(World world, RandomPointShape shape, int startRadius, int endRadius, int originX, int originZ,
                         int maxTries, RtpStrategy strategy, Integer yMin, Integer yMax,
                         Set<Material> blacklistedBlocks, Set<Biome> blacklistedBiomes) {

    /**
     * Copies the request's values in record order; null y limits pass through unchanged and mean
     * no limit.
     */
    public static RtpProfile from(SafeLocationRequest request) {
        return new RtpProfile(request.getTargetWorld(), request.getShape(), request.getStartRadius(), request.getEndRadius(),
                request.getOriginX(), request.getOriginZ(), request.getMaxTries(), request.getStrategy(),
                request.getY_min(), request.getY_max(), request.getBlacklistedBlocks(), request.getBlacklistedBiomes());
    }
}
