/*
 * Bukkit's OfflinePlayer declares many more methods, such as isOnline, than the three here.
 */
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;

/** Stand-in for Bukkit's OfflinePlayer. */
public interface OfflinePlayer {
    Player getPlayer();
    UUID getUniqueId();
    String getName();
}
