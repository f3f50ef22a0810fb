/*
 * Loads, migrates and reloads the plugin's config.yml and language file as BoostedYAML documents
 * and caches a few flags read from them. The constructor first rewrites old config formats on disk
 * with Bukkit's YamlConfiguration, then creates the documents from the bundled resources, then
 * builds the Lang helper that reads messages through this manager. reload refreshes the config in
 * place, replaces the language document and re-reads the cached flags and the debug setting.
 */
package joni.wildrtp.utils.config;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import joni.wildrtp.libs.boostedyaml.YamlDocument;
import joni.wildrtp.libs.boostedyaml.dvs.versioning.BasicVersioning;
import joni.wildrtp.libs.boostedyaml.settings.dumper.DumperSettings;
import joni.wildrtp.libs.boostedyaml.settings.general.GeneralSettings;
import joni.wildrtp.libs.boostedyaml.settings.loader.LoaderSettings;
import joni.wildrtp.libs.boostedyaml.settings.updater.UpdaterSettings;
import joni.wildrtp.utils.Debug;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class ConfigManager {
    private final JavaPlugin pl;
    private final Logger logger;
    /**
     * Null until the constructor finishes; if migration fails the constructor returns early and
     * this, langDocument and lang stay null.
     */
    private YamlDocument configDocument;
    private YamlDocument langDocument;
    private Lang lang;

    // Cached values (refreshed on reload)
    private boolean forceCloseInventories = true;
    /**
     * Both flags are re-read from the config by reloadCachedValues at construction and on reload;
     * the initial values here remain only if loading stops early.
     */
    private boolean preventSpam = true;

    public ConfigManager(JavaPlugin pl) {
        this.pl = pl;
        this.logger = pl.getLogger();

        // Migrate or update config files before loading
        try {
            // The v2 migration must run first because it replaces the file on disk, so the version
            // updates below read its result.
            migrateToNewConfigFromV2();

            File configFile = new File(pl.getDataFolder(), "config.yml");
            YamlConfiguration config = YamlConfiguration.loadConfiguration(configFile);

            // Both updates share one in-memory config, so a version 14 file is raised to 15 and
            // then to 16 in a single start.
            updateV14_to_V15(config, configFile);
            updateV15_to_V16(config, configFile);
        } catch (IOException e) {
            logger.severe("Disabling plugin...");
            logger.severe("IOException while loading config.yml");
            logger.log(Level.SEVERE, "Stacktrace:", e);
            Bukkit.getPluginManager().disablePlugin(pl);
            return;
        } catch (Exception e) {
            logger.severe("Disabling plugin...");
            logger.severe("Exception while loading config.yml, check if your config is valid and accessible!");
            logger.severe("If you think this is an error, please report it to the developer");
            logger.log(Level.SEVERE, "Unknown error:", e);
            Bukkit.getPluginManager().disablePlugin(pl);
            return;
        }

        // Load documents
        configDocument = createUserConfig();
        // createUserConfig above replaces any document the v2 migration assigned; a null or empty
        // lang key falls back to en inside createLangConfig.
        langDocument = createLangConfig(configDocument.getString("lang"));

        reloadCachedValues();

        // Initialize language handler
        lang = new Lang(this);
    }

    // ==== Getter Methods ====
    public YamlDocument getConfigDocument() { return configDocument; }
    public YamlDocument getLangDocument() { return langDocument; }
    /**
     * Lang reads getLangDocument on each call, so messages follow a reload without rebuilding it.
     */
    public Lang getLang() { return lang; }

    // ==== Reload Method ====
    public void reload() throws IOException {
        // The config is reloaded in place, so holders of getConfigDocument keep a live reference;
        // the language document is rebuilt because the lang key may now name a different file.
        configDocument.reload();
        Debug.setEnabled(configDocument.getBoolean("debug", false));
        langDocument = createLangConfig(configDocument.getString("lang"));
        reloadCachedValues();
    }

    // ==== Cached value accessors ====
    public boolean isForceCloseInventories() { return forceCloseInventories; }
    public boolean isPreventSpam() { return preventSpam; }

    private void reloadCachedValues() {
        this.forceCloseInventories = configDocument.getBoolean("force-close-inventories", true);
        this.preventSpam = configDocument.getBoolean("prevent-spam", true);
    }

    // ==== Config Creators ====
    private YamlDocument createLangConfig(String lang) {
        if (lang == null || lang.isEmpty()) {
            logger.warning(lang + " is not a valid language!");
            logger.warning("Defaulting to English (en)");
            lang = "en";
        }

        try {
            Debug.log("Loading lang/" + lang + ".yml...");
            File langDir = new File(pl.getDataFolder(), "lang");
            if (!langDir.exists()) {
                langDir.mkdirs();
            }
            // Every bundled language other than the selected one is still created or updated on
            // disk, and the selected file is loaded last and returned, e.g. lang de writes en.yml
            // and ru.yml and returns de.yml.
            String[] langs = {"en", "de", "ru"};
            for (String l : langs) {
                if (!l.equalsIgnoreCase(lang)) {
                    // This will create and update compatible language files.
                    Debug.log("Loading lang/" + l + ".yml...");
                    createDocument(langDir, l + ".yml", "lang/" + l + ".yml");
                }
            }
            return createDocument(langDir, lang + ".yml", "lang/" + lang + ".yml");
        } catch (IOException e) {
            logger.severe("Failed to load language file: lang/" + lang + ".yml");
            // Rethrown unchecked, so the failure reaches the caller of the constructor or of
            // reload.
            throw new RuntimeException(e);
        }
    }

    private YamlDocument createUserConfig() {
        try {
            Debug.log("Loading config.yml...");
            return createDocument(pl.getDataFolder(), "config.yml", "config.yml");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Creates or loads the file with the same-named bundled resource as its defaults. Reads do not
     * fall back to those defaults, while auto-update with keepAll merges newer bundled keys into
     * the file when the bundled config-version is higher, keeping the user's existing keys.
     */
    private YamlDocument createDocument(File folder, String child, String resource) throws IOException {
        return YamlDocument.create(new File(folder, child), pl.getResource(resource),
                GeneralSettings.builder().setUseDefaults(false).build(),
                LoaderSettings.builder().setAutoUpdate(true).build(),
                DumperSettings.DEFAULT,
                UpdaterSettings.builder().setKeepAll(true).setVersioning(new BasicVersioning("config-version")).build());
    }

    // ==== Migrations and Updates ====
    private void updateV14_to_V15(YamlConfiguration config, File configFile) throws IOException {
        // Runs only when config-version is exactly 14, compared ignoring case; otherwise the file
        // is left untouched.
        if (config.getString("config-version") == null || !config.getString("config-version").equalsIgnoreCase("14")) {
            return;
        }

        // The old value is a plain boolean at auto-rtp.ondeath; setting the enabled child turns
        // that key into a section holding the same value.
        boolean ondeath = config.getBoolean("auto-rtp.ondeath");
        config.set("auto-rtp.ondeath.enabled", ondeath);

        config.set("config-version", "15");
        config.save(configFile);
    }

    private void updateV15_to_V16(YamlConfiguration config, File configFile) throws IOException {
        if (config.getString("config-version") == null || !config.getString("config-version").equalsIgnoreCase("15")) {
            return;
        }

        // Each listed hook becomes a plain boolean: a section keeps only its enabled value (false
        // if absent), a missing hook becomes false, and an existing scalar is left as is. Example:
        // hooks.towny with enabled true becomes hooks.towny: true.
        String[] hookNames = new String[]{"worldguard", "protectionstones", "towny", "residence", "griefdefender", "griefprevention", "lands"};
        for (String hookName : hookNames) {
            String hookPath = "hooks." + hookName;
            if (config.isConfigurationSection(hookPath)) {
                boolean enabled = config.getBoolean(hookPath + ".enabled", false);
                // Clearing the path first removes the whole section before the boolean is written
                // in its place.
                config.set(hookPath, null);
                config.set(hookPath, enabled);
            } else if (!config.contains(hookPath)) {
                config.set(hookPath, false);
            }
        }

        config.set("config-version", "16");
        config.save(configFile);
    }

    /**
     * Migrates the version 2 layout: old values are read from the file, the file is renamed to
     * config.yml.old, a fresh config.yml is created from the bundled resource and the old values
     * are written into it, mostly under global.
     */
    private void migrateToNewConfigFromV2() throws IOException {
        YamlConfiguration config = YamlConfiguration.loadConfiguration(new File(pl.getDataFolder(), "config.yml"));
        String configVersion = config.getString("config-version");

        if (configVersion == null) configVersion = "";

        // Migration runs when the old top-level teleport key exists or the version is 2; a missing
        // version counts as an empty string.
        if (!config.contains("teleport") && !configVersion.equalsIgnoreCase("2")) {
            Debug.log("No migration needed for config.yml!");
            return;
        }

        // Config migration from config version 2
        logger.info("Migrating config.yml to new format...");

        // Get old values from old config
        int rtp_min = config.getInt("teleport.min");
        // Missing old keys read as Bukkit defaults: 0 for numbers, false for booleans, null for
        // strings and lists.
        int rtp_max = config.getInt("teleport.max");
        int rtp_center_x = config.getInt("teleport.center.x");
        int rtp_center_z = config.getInt("teleport.center.z");
        boolean rtp_center_player = config.getBoolean("teleport.center.player");

        boolean autortp_onfirstjoin = config.getBoolean("auto.onfirstjoin");
        boolean autortp_onjoin = config.getBoolean("auto.onjoin");
        boolean autortp_ondeath = config.getBoolean("auto.ondeath");

        List<?> blacklist = config.getList("blacklist");
        List<?> whitelist = config.getList("whitelist");
        boolean whitelist_enabled = config.getBoolean("whitelist-enabled");

        boolean titles_start_enabled = config.getBoolean("titles.start.enabled");
        boolean titles_end_enabled = config.getBoolean("titles.end.enabled");
        String titles_start_fadeIn = config.getString("titles.start.fadeIn");
        String titles_start_stay = config.getString("titles.start.stay");
        String titles_start_fadeOut = config.getString("titles.start.fadeOut");
        String titles_end_fadeIn = config.getString("titles.end.fadeIn");
        String titles_end_stay = config.getString("titles.end.stay");
        String titles_end_fadeOut = config.getString("titles.end.fadeOut");

        boolean msg_start = config.getBoolean("messages.start");
        boolean msg_end = config.getBoolean("messages.end");

        boolean cooldown_enabled = config.getBoolean("cooldown.enabled");
        int cooldown_time = config.getInt("cooldown.time");

        boolean movetimer_enabled = config.getBoolean("movetimer.enabled");
        int movetimer_time = config.getInt("movetimer.time");

        String prefix = config.getString("prefix");

        boolean notify_updates_on_join = config.getBoolean("notify-updates-on-join");


        // Rename old config.yml to config.yml.old
        File oldFile = new File(pl.getDataFolder(), "config.yml.old");
        File newFile = new File(pl.getDataFolder(), "config.yml");
        // Every old value is read above before this rename, since the old file is no longer at
        // config.yml afterwards; a failed rename throws so the constructor disables the plugin.
        if (!newFile.renameTo(oldFile)) {
            logger.severe("Failed to rename config.yml to config.yml.old");
            throw new IOException();
        }

        // Config creation
        configDocument = createDocument(pl.getDataFolder(), "config.yml", "config.yml");
        // Writing through this also fills configDocument, which the constructor later replaces by
        // loading the saved file again.
        YamlDocument nconfig = configDocument;

        // Set values
        nconfig.set("global.min", rtp_min);
        nconfig.set("global.max", rtp_max);
        nconfig.set("global.center.x", rtp_center_x);
        nconfig.set("global.center.z", rtp_center_z);
        nconfig.set("global.center.player", rtp_center_player);

        nconfig.set("auto-rtp.onfirstjoin", autortp_onfirstjoin);
        nconfig.set("auto-rtp.onjoin", autortp_onjoin);
        nconfig.set("auto-rtp.ondeath.enabled", autortp_ondeath);

        // Only the active list is carried over: with whitelist-enabled true the old whitelist is
        // kept and list is set to whitelist, otherwise the blacklist.
        if (whitelist_enabled) {
            nconfig.set("list", "whitelist");
            nconfig.set("whitelist", whitelist);
        } else {
            nconfig.set("list", "blacklist");
            nconfig.set("blacklist", blacklist);
        }

        nconfig.set("global.titles.start.enabled", titles_start_enabled);
        nconfig.set("global.titles.end.enabled", titles_end_enabled);
        // Title timings were stored as strings and are written as floats only when present, so
        // absent ones keep the bundled values; a non-numeric value makes Float.parseFloat throw,
        // which disables the plugin.
        if (titles_start_fadeIn != null)
            nconfig.set("global.titles.start.fadeIn", Float.parseFloat(titles_start_fadeIn));
        if (titles_start_stay != null)
            nconfig.set("global.titles.start.stay", Float.parseFloat(titles_start_stay));
        if (titles_start_fadeOut != null)
            nconfig.set("global.titles.start.fadeOut", Float.parseFloat(titles_start_fadeOut));
        if (titles_end_fadeIn != null)
            nconfig.set("global.titles.end.fadeIn", Float.parseFloat(titles_end_fadeIn));
        if (titles_end_stay != null)
            nconfig.set("global.titles.end.stay", Float.parseFloat(titles_end_stay));
        if (titles_end_fadeOut != null)
            nconfig.set("global.titles.end.fadeOut", Float.parseFloat(titles_end_fadeOut));

        nconfig.set("global.messages.start", msg_start);
        nconfig.set("global.messages.end", msg_end);
        nconfig.set("global.cooldown.enabled", cooldown_enabled);
        nconfig.set("global.cooldown.time", cooldown_time);
        nconfig.set("global.movetimer.enabled", movetimer_enabled);
        nconfig.set("global.movetimer.time", movetimer_time);

        nconfig.set("prefix", prefix);
        nconfig.set("notify-updates-on-join", notify_updates_on_join);

        // Update
        nconfig.save();


        // Rename every existing .yml lang file to .old
        File langDir = new File(pl.getDataFolder(), "lang");
        // Old language files are renamed to .yml.old so that createLangConfig generates new ones
        // from the bundled resources; a failed rename only logs a warning.
        if (langDir.exists()) {
            for (File langFile : langDir.listFiles()) {
                if (langFile.isFile() && langFile.getName().endsWith(".yml")) {
                    File oldLangFile = new File(langDir, langFile.getName() + ".old");

                    if (!langFile.renameTo(oldLangFile)) {
                        logger.warning("Failed to rename " + langFile.getName() + " to " + langFile.getName() + ".old");
                    }
                }
            }
        }

        logger.info("Migration complete!");
        logger.info("NOTE: You need to migrate your language files manually if you made changes to them!");
    }
}
