/*
 * Used after a search succeeds, to put the found spot into a message.
 */
package joni.wildrtp.utils.config;

import joni.wildrtp.utils.location.SafeLocation;

import org.bukkit.Location;

/**
 * Fills the found location into a message: %x%, %y%, %z% and %world%.
 */
public class EndPlaceholder {
    private final Location location;

    /**
     * The location is read once here, so every later handle() call uses the spot this was built
     * with.
     */
    public EndPlaceholder(SafeLocation safeLocation) {
        this.location = safeLocation.location();
    }

    public String handle(String text) {
        // Block coordinates are floored, so a spot at 10.5, 64, -3.5 shows as 10, 64, -4.
        return text.replace("%x%", String.valueOf(location.getBlockX()))
                .replace("%y%", String.valueOf(location.getBlockY()))
                .replace("%z%", String.valueOf(location.getBlockZ()))
                .replace("%world%", location.getWorld().getName());
    }
}
