/*
 * Gates plugin logging behind a static flag: log calls are dropped unless the flag is on, and init
 * reads it from the debug key of config.yml, leaving it unchanged when the file is missing or
 * cannot be read.
 */
package joni.wildrtp.utils;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import joni.wildrtp.WildRTP;

import org.bukkit.configuration.file.YamlConfiguration;

public class Debug {
    /**
     * Taken from the plugin instance when this class is first loaded.
     */
    private static final Logger LOGGER = WildRTP.getInstance().getLogger();
    private static boolean enabled = false;

    public static void log(String msg) {
        if (enabled)
            LOGGER.info("[DEBUG] " + msg);
    }

    public static void log(Level level, String msg) {
        if (enabled)
            LOGGER.log(level, msg);
    }

    public static void setEnabled(boolean enabled) {
        Debug.enabled = enabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void init() {
        File file = new File(WildRTP.getInstance().getDataFolder(), "config.yml");
        if (!file.exists())
            return;
        try {
            setEnabled(YamlConfiguration.loadConfiguration(file).getBoolean("debug", false));
        } catch (Exception ignored) {}
    }
}
