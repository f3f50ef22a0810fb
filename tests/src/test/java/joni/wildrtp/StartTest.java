/*
 * Checks start-up, reload and command handling, and the upgrade of old configuration files. The
 * first start writes config.yml at version 16 and three language files; reload switches language
 * and debug logging; the command answers the console, bad arguments and missing permission;
 * version 2 and version 14 files come up at version 16.
 */
package joni.wildrtp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class StartTest extends ServerTest {

    @Test
    void startCreatesConfigAndLanguagesAndStopsCleanly() throws Exception {
        start();
        // The first start writes config.yml and the English, German and Russian language files
        // into the data folder.
        for (String path : new String[]{"config.yml", "lang/en.yml", "lang/de.yml", "lang/ru.yml"}) {
            assertTrue(file(path).isFile(), path);
        }
        assertEquals("16", YamlConfiguration.loadConfiguration(file("config.yml")).getString("config-version"));
        run("stop");
        // A stop must log nothing SEVERE; the whole output is shown if it does.
        assertFalse(server.output().contains("SEVERE"), server.output());
    }

    @Test
    void reloadSwitchesLanguageAndDebug() throws Exception {
        start();
        run("join Steve");
        // config() ends with /wild reload, so the German reload message comes from that same call.
        config("lang", "de", "debug", true);
        await("Konfiguration und Sprache neu geladen.");
        run("Steve /wild");
        await("[Steve] [WildRTP] Suche nach einem sicheren Ort...");
        // With debug on, the time each search took is logged.
        await("[WildRTP] [DEBUG] RTP for Steve took");
    }

    @Test
    void commandAnswersConsoleBadInputAndPlayersWithoutPermission() throws Exception {
        start();
        // Console /wild, a bad argument and a reload without permission; the answers are awaited
        // in the same order.
        run("join Steve", "/wild", "Steve /wild foo", "Steve /wild reload");
        await("Only players can use this command.");
        await("[Steve] [WildRTP] Usage: /wild [reload]");
        await("[Steve] [WildRTP] You do not have permission to do that.");
        // /rtp is accepted as another name for the command.
        run("perm Steve wildrtp.admin", "Steve /rtp reload");
        await("[Steve] [WildRTP] Config and language reloaded.");
    }

    @Test
    void version2ConfigIsMigrated() throws Exception {
        // An old English language file with only an empty chat section is written before start.
        file("lang").mkdirs();
        Files.writeString(file("lang/en.yml").toPath(), "chat: {}\n");
        Files.writeString(file("config.yml").toPath(), """
                config-version: 2
                teleport: {min: 50, max: 300, center: {x: 10, z: 20, player: false}}
                auto: {onfirstjoin: true, onjoin: false, ondeath: true}
                whitelist-enabled: true
                whitelist: [world]
                cooldown: {enabled: true, time: 30}
                movetimer: {enabled: false, time: 5}
                messages: {start: true}
                prefix: "&7[RTP] "
                """);
        start();
        // The upgrade keeps the old files with a .old suffix.
        assertTrue(file("config.yml.old").isFile());
        assertTrue(file("lang/en.yml.old").isFile());
        YamlConfiguration config = YamlConfiguration.loadConfiguration(file("config.yml"));
        assertEquals("16", config.getString("config-version"));
        // teleport min, max and centre move under global, auto under auto-rtp with ondeath
        // becoming ondeath.enabled, whitelist-enabled becomes list whitelist, both times move
        // under global, and the prefix stays.
        assertEquals("50 300 10 20 true true 30 5 whitelist [world] &7[RTP] ",
                String.join(" ", config.getString("global.min"), config.getString("global.max"), config.getString("global.center.x"),
                        config.getString("global.center.z"), config.getString("auto-rtp.onfirstjoin"), config.getString("auto-rtp.ondeath.enabled"),
                        config.getString("global.cooldown.time"), config.getString("global.movetimer.time"), config.getString("list"),
                        config.getString("whitelist"), config.getString("prefix")));
        run("join Steve", "Steve /wild");
        // Messages use the kept prefix [RTP].
        await("[Steve] [RTP] Searching for a safe location...");
    }

    @Test
    void version14ConfigComesUpAt16() throws Exception {
        // file("") gives the data folder, created before any file is written.
        file("").mkdirs();
        Files.writeString(file("config.yml").toPath(), """
                config-version: 14
                auto-rtp: {onfirstjoin: false, onjoin: false, ondeath: true}
                hooks: {worldguard: {enabled: true}, towny: false}
                """);
        start();
        YamlConfiguration config = YamlConfiguration.loadConfiguration(file("config.yml"));
        assertEquals("16", config.getString("config-version"));
        // ondeath true becomes ondeath.enabled true.
        assertTrue(config.getBoolean("auto-rtp.ondeath.enabled"));
        // The worldguard section with enabled true becomes a plain true.
        assertTrue(config.getBoolean("hooks.worldguard"));
        // A default of true makes these checks need an explicit false: towny keeps false, and
        // lands, absent before, is added as false.
        assertFalse(config.getBoolean("hooks.towny", true));
        assertFalse(config.getBoolean("hooks.lands", true));
    }
}
