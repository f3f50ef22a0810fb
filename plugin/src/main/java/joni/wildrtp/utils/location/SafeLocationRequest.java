/*
 * Builds one immutable snapshot of random-teleport settings for a player from a YAML config, all
 * read once in the constructor. The world passed in picks the section: a "custom.<worldName>"
 * block if the config has one, otherwise "global". Each key is then resolved on its own, falling
 * back from the custom path to the global path. Shape and strategy get a further fallback to a
 * hard-coded enum value, and Vault prices get their own path scheme and non-negative checks.
 * Callers then read the results through getters, and isWorldAllowed checks the world against the
 * config's allow or deny list.
 */
package joni.wildrtp.utils.location;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import joni.wildrtp.libs.boostedyaml.YamlDocument;
import joni.wildrtp.utils.BlacklistedBlocks;
import joni.wildrtp.utils.Debug;
import joni.wildrtp.utils.hooks.VaultHook;
import joni.wildrtp.utils.random.RandomPointShape;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.entity.Player;

public class SafeLocationRequest {
    private final Player player;
    /**
     * Raw value of the top-level "list" key. isWorldAllowed compares it against "blacklist" and
     * "whitelist", and any other text allows every world.
     */
    private final String list;
    private final World playerWorld;
    /**
     * Where the teleport goes. It is the same as playerWorld unless tp-in-other-world names a
     * loaded world.
     */
    private final World targetWorld;
    private final RandomPointShape shape;
    private final int startRadius;
    private final int endRadius;
    private final int maxTries;
    private final int originX;
    private final int originZ;
    private final Set<Material> blacklistedBlocks;
    private final Set<Biome> blacklistedBiomes;
    private final RtpStrategy strategy;
    /**
     * Either "custom.<worldName>" or "global", fixed before any other setting is read.
     * getActivePath and getActiveVaultPath both depend on it.
     */
    private final String prefix;
    private final YamlDocument config;

    private final int cooldown;
    private final int movetimer;
    private final boolean isCooldown;
    private final boolean isMovetimer;
    private final boolean titles_start_enabled;
    private final float titles_start_stay;
    private final float titles_start_fadeIn;
    private final float titles_start_fadeOut;
    private final boolean titles_end_enabled;
    private final float titles_end_stay;
    private final float titles_end_fadeIn;
    private final float titles_end_fadeOut;
    private final boolean msg_start;
    private final boolean msg_end;
    private final String sound_start;
    private final String sound_end;
    private final String sound_movetimer;
    private final boolean set_spawnpoint;
    private final float effect_start_time;
    private final float effect_end_time;
    private final String effect_start_type;
    private final String effect_end_type;
    private final List<String> custom_command_start;
    private final List<String> custom_command_end;
    private final VaultHook.PaymentSettings vaultPaymentSettings;

    // Nullable config settings
    private Integer y_min = null;
    /**
     * Left null when the key is absent, blank or the literal text "null". A non-numeric value
     * makes Integer.parseInt throw NumberFormatException out of the constructor.
     */
    private Integer y_max = null;

    /**
     * Initializes all settings from the config.
     *
     * @param player The player requesting the location
     * @param log    The logger
     */

    public SafeLocationRequest(Player player, YamlDocument config, Logger log) {
        // Uses the player's current world both to pick the config section and to check the allow
        // list.
        this(player, player.getWorld(), config, log);
    }

    public SafeLocationRequest(Player player, World world, YamlDocument config, Logger log) {
        this.player = player;
        this.playerWorld = world;
        this.list = config.getString("list");
        this.blacklistedBlocks = new HashSet<>();
        this.blacklistedBiomes = new HashSet<>();
        this.config = config;

        // Set the right prefix
        String worldName = playerWorld.getName();
        // For example, a world "nether" with a "custom.nether" section gets prefix
        // "custom.nether". Without that section, even a partial override is ignored and every key
        // comes from "global".
        if (config.contains("custom." + worldName)) {
            prefix = "custom." + worldName;
            Debug.log("Using custom config for " + worldName);
        } else {
            prefix = "global";
            Debug.log("Using global config for " + worldName);
        }

        // Attempt set target world for teleport, fallback to player world
        String tpToOtherWorld = config.getString(getActivePath(".tp-in-other-world"));
        Debug.log("TP to other world: " + tpToOtherWorld);
        // A missing, blank or "false" value keeps the teleport in the player's world. Any other
        // value must name a loaded world, or construction fails with IllegalArgumentException.
        if (tpToOtherWorld != null && !tpToOtherWorld.isBlank() && !tpToOtherWorld.equalsIgnoreCase("false")) {
            targetWorld = Bukkit.getWorld(tpToOtherWorld);
            if (targetWorld == null) {
                throw new IllegalArgumentException("Invalid world specified in config: " + tpToOtherWorld);
            }
        } else {
            targetWorld = playerWorld;
        }

        // Get shape and strategy with fallback to global and enum default
        shape = getSafeEnum(".shape", RandomPointShape.class, RandomPointShape.CIRCLE, log);
        strategy = getSafeEnum(".strategy", RtpStrategy.class, RtpStrategy.AUTO, log);

        // Read range and tries
        startRadius = config.getInt(getActivePath(".min"));
        endRadius = config.getInt(getActivePath(".max"));
        if (startRadius == 0 && endRadius == 0) {
            log.warning("startRadius and endRadius are 0! Is this on purpose?");
        }
        // Read from the top level rather than through getActivePath, so it cannot be overridden
        // per world. It defaults to 25 when absent.
        maxTries = config.getInt("max-tries", 25);

        Debug.log("Radius is [" + startRadius + ", " + endRadius + "]");
        Debug.log("Max tries set to " + maxTries);

        // Set origin based on player location or config
        if (config.getBoolean(getActivePath(".center.player"))) {
            Location plocation = player.getLocation();
            originX = plocation.getBlockX();
            originZ = plocation.getBlockZ();
        } else {
            originX = config.getInt(getActivePath(".center.x"));
            originZ = config.getInt(getActivePath(".center.z"));
        }
        Debug.log("Origin: " + originX + ", " + originZ);

        // Read and parse the blacklisted blocks, supports "LEAVES" for the leaf materials
        List<String> stringBlocks = config.getStringList(getActivePath(".blocks"));
        // Entries are matched case-insensitively. "LEAVES" expands to the whole leaf set, unknown
        // names are warned about and skipped so one typo does not abort, and the Set drops
        // duplicates.
        for (String block : stringBlocks) {
            if (block.equalsIgnoreCase("LEAVES")) {
                blacklistedBlocks.addAll(BlacklistedBlocks.LEAF_MATERIALS);
            } else {
                try {
                    blacklistedBlocks.add(Material.valueOf(block.toUpperCase()));
                } catch (IllegalArgumentException e) {
                    log.warning("Invalid block in config at " + prefix + ".blocks: " + block);
                }
            }
        }
        Debug.log("Blacklisted blocks: " + blacklistedBlocks);

        // Read and parse the blacklisted biomes
        List<String> stringBiomes = config.getStringList(getActivePath(".biomes"));
        // Names are lowercased before the lookup. "Plains" becomes minecraft:plains, and
        // "mymod:Ash_Fields" becomes namespace "mymod" with key "ash_fields". The split limit of 2
        // keeps any further colons in the key part.
        for (String biomeName : stringBiomes) {
            try {
                String lowerBiome = biomeName.toLowerCase();
                final NamespacedKey key;
                if (lowerBiome.contains(":")) {
                    String[] parts = lowerBiome.split(":", 2);
                    key = new NamespacedKey(parts[0], parts[1]);
                } else {
                    key = NamespacedKey.minecraft(lowerBiome);
                }
                // The lookup returns null for a well-formed key that has no registered biome.
                // Malformed keys instead make NamespacedKey throw IllegalArgumentException, which
                // is caught below.
                Biome biome = Registry.BIOME.get(key);
                if (biome != null) {
                    blacklistedBiomes.add(biome);
                    Debug.log("Blacklisted biome: " + biomeName);
                } else {
                    log.warning("Invalid biome in config at " + prefix + ".biomes: " + biomeName);
                }
            } catch (IllegalArgumentException e) {
                log.warning("Could not parse biome from config at " + prefix + ".biomes: " + biomeName);
            }
        }

        // Read additional settings using fallback values
        cooldown = config.getInt(getActivePath(".cooldown.time"));
        movetimer = config.getInt(getActivePath(".movetimer.time"));
        isCooldown = config.getBoolean(getActivePath(".cooldown.enabled"));
        isMovetimer = config.getBoolean(getActivePath(".movetimer.enabled"));
        titles_start_enabled = config.getBoolean(getActivePath(".titles.start.enabled"));
        titles_start_stay = config.getFloat(getActivePath(".titles.start.stay"));
        titles_start_fadeIn = config.getFloat(getActivePath(".titles.start.fadeIn"));
        titles_start_fadeOut = config.getFloat(getActivePath(".titles.start.fadeOut"));
        titles_end_enabled = config.getBoolean(getActivePath(".titles.end.enabled"));
        titles_end_stay = config.getFloat(getActivePath(".titles.end.stay"));
        titles_end_fadeIn = config.getFloat(getActivePath(".titles.end.fadeIn"));
        titles_end_fadeOut = config.getFloat(getActivePath(".titles.end.fadeOut"));
        msg_start = config.getBoolean(getActivePath(".messages.start"));
        msg_end = config.getBoolean(getActivePath(".messages.end"));
        sound_start = config.getString(getActivePath(".sound.start"));
        sound_end = config.getString(getActivePath(".sound.end"));
        sound_movetimer = config.getString(getActivePath(".movetimer.sound-canceled"));
        set_spawnpoint = config.getBoolean(getActivePath(".set-spawnpoint"));
        effect_start_type = config.getString(getActivePath(".effects.start.type"));
        effect_end_type = config.getString(getActivePath(".effects.end.type"));
        // Read as int and widened into the float fields, so fractional values in the config are
        // not kept.
        effect_start_time = config.getInt(getActivePath(".effects.start.time"));
        effect_end_time = config.getInt(getActivePath(".effects.end.time"));
        custom_command_start = config.getStringList(getActivePath(".custom-command.start"));
        custom_command_end = config.getStringList(getActivePath(".custom-command.end"));
        // Needs both config and prefix to be assigned already, since the Vault path lookup reads
        // them.
        vaultPaymentSettings = parseVaultPaymentSettings(log);

        // Parse nullable Y-min and Y-max from config
        if (config.contains(getActivePath(".y-max"))) {
            String val = config.getString(getActivePath(".y-max"));
            if (val != null && !val.isBlank() && !val.equalsIgnoreCase("null")) {
                y_max = Integer.parseInt(val);
            }
        }
        if (config.contains(getActivePath(".y-min"))) {
            String val = config.getString(getActivePath(".y-min"));
            if (val != null && !val.isBlank() && !val.equalsIgnoreCase("null")) {
                y_min = Integer.parseInt(val);
            }
        }

        Debug.log("Blacklisted biomes: " + blacklistedBiomes);
    }

    /**
     * Each price is read only when its enabled flag is true, otherwise it stays 0.0. For example,
     * teleport payment disabled with distance payment enabled at 0.5 per block and 10 for a world
     * change gives PaymentSettings(0.0, 0.5, 10.0).
     */
    private VaultHook.PaymentSettings parseVaultPaymentSettings(Logger log) {
        boolean fixed = config.getBoolean(getActiveVaultPath(".pay-by-teleport.enabled"), false);
        boolean distance = config.getBoolean(getActiveVaultPath(".pay-by-distance.enabled"), false);
        double fixed_amount = fixed ? getNonNegativePrice(getActiveVaultPath(".pay-by-teleport.price"), log) : 0.0;
        double distance_amount = 0.0;
        double distance_world_change = 0.0;
        if (distance) {
            distance_amount = getNonNegativePrice(getActiveVaultPath(".pay-by-distance.price-per-block"), log);
            distance_world_change = getNonNegativePrice(getActiveVaultPath(".pay-by-distance.world-change"), log);
        }
        return new VaultHook.PaymentSettings(fixed_amount, distance_amount, distance_world_change);
    }

    private double getNonNegativePrice(String path, Logger log) {
        // The value falls back to 0.0 when the key is missing.
        double value = config.getDouble(path, 0.0);
        // NaN, infinities and negatives all become 0 with a warning. For example, a price of -5
        // yields 0.0.
        if (!Double.isFinite(value) || value < 0.0) {
            log.warning("Invalid Vault price at " + path + ": " + value + ". Using 0.");
            return 0.0;
        }
        return value;
    }

    /**
     * Vault settings use a different layout from the rest: the global values sit at the top-level
     * "hooks.vault.settings" rather than under "global".
     */
    private String getActiveVaultPath(String suffix) {
        String globalPath = "hooks.vault.settings" + suffix;
        if (!prefix.startsWith("custom.")) {
            return globalPath;
        }

        // For example, prefix "custom.end" with suffix ".pay-by-teleport.price" checks
        // "custom.end.hooks.vault.settings.pay-by-teleport.price" and uses the global key if it is
        // absent.
        String customPath = prefix + ".hooks.vault.settings" + suffix;
        return config.contains(customPath) ? customPath : globalPath;
    }

    /**
     * Returns the custom path if it exists, otherwise global.
     */
    private String getActivePath(String path) {
        // The suffix must begin with a dot. The global path is returned without checking that it
        // exists, so a key missing from both sections falls through to the getter's own default.
        // For example, prefix "custom.nether" without ".min" reads "global.min".
        return config.contains(prefix + path) ? prefix + path : "global" + path;
    }

    /**
     * Checks the world given to the constructor, not targetWorld, and rereads the named list from
     * config on each call.
     */
    public boolean isWorldAllowed() {
        if (list.equalsIgnoreCase("blacklist")) {
            return !config.getStringList("blacklist").contains(playerWorld.getName());
        }
        if (list.equalsIgnoreCase("whitelist")) {
            return config.getStringList("whitelist").contains(playerWorld.getName());
        }
        return true;
    }

    public Player getPlayer() {
        return player;
    }
    public RtpStrategy getStrategy() {
        return strategy;
    }
    public Integer getY_min() {
        return y_min;
    }
    public Integer getY_max() {
        return y_max;
    }
    public String getSound_start() {
        return sound_start;
    }
    public String getSound_end() {
        return sound_end;
    }
    public String getSound_movetimer() {
        return sound_movetimer;
    }
    public boolean isMsg_start() {
        return msg_start;
    }
    public boolean isMsg_end() {
        return msg_end;
    }
    public boolean getTitles_start_enabled() {
        return titles_start_enabled;
    }
    public float getTitles_start_stay() {
        return titles_start_stay;
    }
    public float getTitles_start_fadeIn() {
        return titles_start_fadeIn;
    }
    public float getTitles_start_fadeOut() {
        return titles_start_fadeOut;
    }
    public boolean getTitles_end_enabled() {
        return titles_end_enabled;
    }
    public float getTitles_end_stay() {
        return titles_end_stay;
    }
    public float getTitles_end_fadeIn() {
        return titles_end_fadeIn;
    }
    public float getTitles_end_fadeOut() {
        return titles_end_fadeOut;
    }
    public int getCooldownTime() {
        return cooldown;
    }
    public int getMovetimerTime() {
        return movetimer;
    }
    public boolean isCooldown() {
        return isCooldown;
    }
    public boolean isMovetimer() {
        return isMovetimer;
    }
    public World getTargetWorld() {
        return targetWorld;
    }
    public Set<Material> getBlacklistedBlocks() {
        // Returns the set built in the constructor itself, not a copy.
        return blacklistedBlocks;
    }
    public Set<Biome> getBlacklistedBiomes() {
        return blacklistedBiomes;
    }
    public RandomPointShape getShape() {
        return shape;
    }
    public int getStartRadius() {
        return startRadius;
    }
    public int getEndRadius() {
        return endRadius;
    }
    public int getMaxTries() {
        return maxTries;
    }
    public int getOriginX() {
        return originX;
    }
    public int getOriginZ() {
        return originZ;
    }
    public boolean isSet_spawnpoint() {
        return set_spawnpoint;
    }
    public String getEffect_start_type() {
        return effect_start_type;
    }
    public String getEffect_end_type() {
        return effect_end_type;
    }
    public float getEffect_start_time() {
        return effect_start_time;
    }
    public float getEffect_end_time() {
        return effect_end_time;
    }
    public List<String> getCustom_command_start() {
        return custom_command_start;
    }
    public List<String> getCustom_command_end() {
        return custom_command_end;
    }
    public VaultHook.PaymentSettings getVaultPaymentSettings() {
        return vaultPaymentSettings;
    }

    /**
     * Gets an enum from config with 3-way fallback: custom -> global -> code default.
     */
    private <E extends Enum<E>> E getSafeEnum(String suffix, Class<E> enumClass, E hardcodedFallback, Logger log) {
        // Resolution runs custom, then global, then the hard-coded value, with values uppercased.
        // For example, "square" becomes SQUARE. An invalid custom value such as "blob" logs a
        // warning and moves on to the global key.
        String path = getActivePath(suffix); // e.g. "custom.world.shape" or "global.shape"

        // 1. Try the active path specified (custom or global)
        String value = config.getString(path);
        if (value != null && !value.isBlank()) {
            try {
                return Enum.valueOf(enumClass, value.toUpperCase());
            } catch (IllegalArgumentException e) {
                log.warning("Invalid value '" + value + "' at " + path + ". Trying global fallback...");
            }
        }

        // 2. If we were using a custom path that failed, try global (if we weren't already)
        if (!path.startsWith("global")) {
            String globalPath = "global" + suffix; // e.g. "global.shape"
            String globalValue = config.getString(globalPath);
            if (globalValue != null && !globalValue.isBlank()) {
                try {
                    return Enum.valueOf(enumClass, globalValue.toUpperCase());
                } catch (IllegalArgumentException e) {
                    log.warning("Invalid global value '" + globalValue + "' at " + globalPath + ". Using hardcoded default.");
                }
            }
        }

        // Reached when every candidate value was missing, blank or not a constant of the enum.
        return hardcodedFallback;
    }
}
