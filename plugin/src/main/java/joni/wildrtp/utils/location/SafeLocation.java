package joni.wildrtp.utils.location;

import org.bukkit.Location;

/**
 * A spot found safe to stand on.
 */
public record SafeLocation(Location location) {
}
