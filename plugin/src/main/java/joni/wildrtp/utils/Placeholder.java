/*
 * Serves PlaceholderAPI requests under the wildrtp identifier by matching the requested parameter
 * against fixed names and prefixes. Player placeholders combine the cooldown and move-timer
 * managers with a world's configured cooldown time, while world placeholders read a world's
 * settings straight from the config document. Each setting is looked up under custom.<world>
 * first, then under global, then falls back to a default given per placeholder.
 */
package joni.wildrtp.utils;

import joni.wildrtp.WildRTP;
import joni.wildrtp.cmd.services.CooldownManager;
import joni.wildrtp.cmd.services.MoveTimerManager;
import joni.wildrtp.libs.boostedyaml.YamlDocument;
import joni.wildrtp.utils.config.ConfigManager;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class Placeholder extends PlaceholderExpansion {
    private final ConfigManager configManager;
    private final MoveTimerManager moveTimerManager;
    private final CooldownManager cooldownManager;

    public Placeholder(ConfigManager configManager, MoveTimerManager moveTimerManager, CooldownManager cooldownManager) {
        this.configManager = configManager;
        this.moveTimerManager = moveTimerManager;
        this.cooldownManager = cooldownManager;
    }

    @NotNull
    @Override
    public String getIdentifier() {
        return "wildrtp";
    }

    @NotNull
    @Override
    public String getAuthor() {
        return WildRTP.getAuthor();
    }

    @NotNull
    @Override
    public String getVersion() {
        return WildRTP.getInstance().getVersion();
    }

    @Override
    public boolean persist() {
        // Returning true asks PlaceholderAPI to keep this expansion registered across its own
        // reloads.
        return true;
    }

    @Override
    public String onRequest(OfflinePlayer offlinePlayer, @NotNull String params) {
        // Exact names are compared ignoring case, while the prefix checks further down are
        // case-sensitive.
        if (params.equalsIgnoreCase("player_is_cooldown")) {
            Player player = offlinePlayer.getPlayer();
            // Offline players have no Player object, so they report no cooldown.
            if (player == null) return "false";
            int cooldownTime = getCooldownTimeForWorld(player);
            return String.valueOf(cooldownManager.getRemainingSeconds(player, cooldownTime) > 0);
        }

        if (params.equalsIgnoreCase("player_is_movetimer")) {
            // Works from the UUID, so this also answers for players who are offline.
            return String.valueOf(moveTimerManager.isTiming(offlinePlayer.getUniqueId()));
        }

        // Must be tested before the player_cooldown_ prefix, otherwise this name would be read as
        // a cooldown for a world called time.
        if (params.equalsIgnoreCase("player_cooldown_time")) {
            Player player = offlinePlayer.getPlayer();
            if (player == null) return "0";
            int cooldownTime = getCooldownTimeForWorld(player);
            long remaining = cooldownManager.getRemainingSeconds(player, cooldownTime);
            return String.valueOf(remaining);
        }

        // The rest of the parameter is the world name, e.g. player_cooldown_world_nether uses the
        // cooldown time configured for world_nether; the configured value must parse as an
        // integer.
        if (params.startsWith("player_cooldown_")) {
            String worldName = params.substring("player_cooldown_".length());
            Player player = offlinePlayer.getPlayer();
            if (player == null) return "0";
            int cooldownTime = Integer.parseInt(getConfigValue(configManager.getConfigDocument(), worldName, ".cooldown.time", "0"));
            long remaining = cooldownManager.getRemainingSeconds(player, cooldownTime, worldName);
            return String.valueOf(remaining);
        }

        if (params.startsWith("world_max_")) {
            String worldName = params.substring("world_max_".length());
            return getConfigValue(configManager.getConfigDocument(), worldName, ".max", "0");
        }

        if (params.startsWith("world_min_")) {
            String worldName = params.substring("world_min_".length());
            return getConfigValue(configManager.getConfigDocument(), worldName, ".min", "0");
        }

        if (params.startsWith("world_center_x_")) {
            String worldName = params.substring("world_center_x_".length());
            return getConfigValue(configManager.getConfigDocument(), worldName, ".center.x", "0");
        }

        if (params.startsWith("world_center_z_")) {
            String worldName = params.substring("world_center_z_".length());
            return getConfigValue(configManager.getConfigDocument(), worldName, ".center.z", "0");
        }

        if (params.startsWith("world_shape_")) {
            String worldName = params.substring("world_shape_".length());
            String shape = getConfigValue(configManager.getConfigDocument(), worldName, ".shape", "CIRCLE");
            return shape.toUpperCase();
        }

        if (params.startsWith("world_tp_in_other_world_")) {
            String worldName = params.substring("world_tp_in_other_world_".length());
            return getConfigValue(configManager.getConfigDocument(), worldName, ".tp-in-other-world", "false");
        }

        if (params.startsWith("world_cooldown_time_")) {
            String worldName = params.substring("world_cooldown_time_".length());
            return getConfigValue(configManager.getConfigDocument(), worldName, ".cooldown.time", "0");
        }

        if (params.startsWith("world_movetimer_time_")) {
            String worldName = params.substring("world_movetimer_time_".length());
            return getConfigValue(configManager.getConfigDocument(), worldName, ".movetimer.time", "0");
        }

        // Any other parameter returns null, leaving it unhandled.
        return null;
    }

    /**
     * Chooses custom.<world> when that section exists, but if it lacks the requested node the
     * global node is used instead. Example: with custom.world_nether present but no
     * custom.world_nether.max, node .max resolves to global.max; if global.max is also absent, def
     * is returned.
     */
    private String getConfigValue(YamlDocument config, String worldName, String node, String def) {
        String prefix;
        if (config.contains("custom." + worldName)) {
            prefix = "custom." + worldName;
        } else {
            prefix = "global";
        }
        String fullNode = prefix + node;
        if (!config.contains(fullNode) && prefix.startsWith("custom")) {
            fullNode = "global" + node;
        }
        return config.getString(fullNode, def);
    }

    /**
     * Uses the player's current world, so the same player can get different cooldown times in
     * different worlds.
     */
    private int getCooldownTimeForWorld(Player player) {
        return Integer.parseInt(getConfigValue(configManager.getConfigDocument(), player.getWorld().getName(), ".cooldown.time", "0"));
    }
}
