/*
 * Checks /wild end to end: where players land (safe ground, distance ring, square shape, height
 * limits, a roofed world, refused blocks and biomes), the messages, titles, sounds, effects and
 * console commands around a teleport, cooldown, countdown, spam guard, blacklist, failure message,
 * spawn point, and a teleport started by another plug-in through reflection. ground and distance
 * read the world and coordinates of a teleport line.
 */
package joni.wildrtp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Array;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.junit.jupiter.api.Test;

class RandomTeleportTest extends ServerTest {

    /** The ground under a teleport, after checking that the player stands in two blocks of air. */
    static Material ground(String[] tp) {
        World world = Bukkit.getWorld(tp[0]);
        // x and z are floored so negative values hit the right block: -3.5 gives block -4, where a
        // cast would give -3.
        int x = (int) Math.floor(Double.parseDouble(tp[1]));
        // y is truncated: 65.0 gives the feet block 65, with the ground at 64.
        int y = (int) Double.parseDouble(tp[2]);
        int z = (int) Math.floor(Double.parseDouble(tp[3]));
        // Feet and head blocks must be air; on failure the message shows the teleport.
        assertTrue(world.getType(x, y, z).isAir() && world.getType(x, y + 1, z).isAir(), String.join(" ", tp));
        return world.getType(x, y - 1, z);
    }

    static double distance(String[] tp) {
        // Horizontal distance from x 0, z 0, the default centre.
        return Math.hypot(Double.parseDouble(tp[1]), Double.parseDouble(tp[3]));
    }

    @Test
    void wildTeleportsToASafeSpotWithFeedbackAndCommands() throws Exception {
        start();
        run("join Steve");
        config("global.custom-command.start", List.of("say go %player%"), "global.custom-command.end", List.of("say at %player% %x% %y% %z%"),
                "global.effects.start.type", "BLINDNESS", "global.sound.start", "ENTITY_PLAYER_LEVELUP");
        run("Steve /wild");
        String[] tp = teleport("Steve");
        // contains searches the whole output because teleport has already moved the await mark
        // past these start-of-search lines.
        for (String start : new String[]{"[Steve] [WildRTP] Searching for a safe location...", "[Steve] title: Searching... | for a safe location",
                "[Server] Console command: say go Steve", "[Steve] sound: ENTITY_PLAYER_LEVELUP", "[Steve] effect: BLINDNESS for 60 ticks"}) {
            assertTrue(server.output().contains(start), start);
        }
        Material ground = ground(tp);
        // Under the default settings the ground must be solid and not oak leaves.
        assertTrue(ground.isSolid() && ground != Material.OAK_LEAVES, ground.name());
        // The default range is 100 to 1000, checked with one block of slack either way.
        assertTrue(distance(tp) >= 99 && distance(tp) <= 1001, String.join(" ", tp));
        // Messages show whole blocks: x 120.5, y 64.0, z -33.5 gives 120 64 -34.
        String xyz = (int) Math.floor(Double.parseDouble(tp[1])) + " " + (int) Double.parseDouble(tp[2]) + " " + (int) Math.floor(Double.parseDouble(tp[3]));
        // The message separates coordinates with commas, while the console command uses spaces.
        await("[Steve] [WildRTP] You were teleported to " + xyz.replace(" ", ", ") + ".");
        await("[Steve] title: Teleported | to " + xyz.replace(" ", ", "));
        await("[Server] Console command: say at Steve " + xyz);
    }

    @Test
    void cooldownRefusesSecondWildUnlessBypassed() throws Exception {
        start();
        run("join Steve");
        config("global.cooldown.enabled", true, "global.cooldown.time", 60);
        run("Steve /wild");
        teleport("Steve");
        run("Steve /wild");
        // The cooldown of 60 seconds refuses the second /wild.
        await("[Steve] [WildRTP] Please wait 60 seconds before teleporting again.");
        // The bypass permission lets the same request through at once.
        run("perm Steve wildrtp.cooldown.bypass", "Steve /wild");
        teleport("Steve");
    }

    @Test
    void moveTimerCountsDownAndMovingCancels() throws Exception {
        start();
        run("join Steve");
        config("global.movetimer.enabled", true);
        run("Steve /wild");
        await("Teleporting in 3... Do not move!");
        await("Teleporting in 2...");
        await("Teleporting in 1...");
        teleport("Steve");
        // The second of two quick /wild calls is refused while the first counts down.
        run("Steve /wild", "Steve /wild");
        await("[Steve] [WildRTP] Your teleport is already counting down.");
        // Moving far away cancels with a message and a bass note, and no teleport follows within
        // 1.5 seconds.
        run("move Steve 5000 70 5000");
        await("[Steve] [WildRTP] Teleport cancelled because you moved.");
        await("[Steve] sound: BLOCK_NOTE_BLOCK_BASS");
        assertFalse(settle(1.5).contains("] teleported to"));
        // A countdown cut short by leaving does not block the next one.
        run("Steve /wild");
        await("Teleporting in 3...");
        run("quit Steve", "wait 1.5", "join Steve", "wait 0.5", "Steve /wild");
        // The full player line is awaited, so Steve gets a fresh countdown after rejoining.
        await("[Steve] [WildRTP] Teleporting in 3...");
    }

    @Test
    void preventSpamRefusesWildDuringSearch() throws Exception {
        start();
        // Every try fails, so the search takes its 40 tries, one a tick.
        config("global.blocks", List.of("GRASS_BLOCK", "SAND", "LEAVES"), "max-tries", 40);
        // The join clears a stale searching mark on a later tick.
        run("join Steve", "wait 0.5", "Steve /wild", "Steve /wild");
        // The second /wild, sent while the first search runs, is refused.
        await("[Steve] [WildRTP] A safe location is already being searched for you.");
        await("[Steve] [WildRTP] No safe location was found. Please try again.");
        // After the error no second result may follow, so the refused /wild started no search of
        // its own.
        assertFalse(settle(2.5).contains("No safe location"));
    }

    @Test
    void blacklistedWorldRefuses() throws Exception {
        start();
        run("join Steve");
        // list selects blacklist mode, and world is Steve's own world.
        config("list", "blacklist", "blacklist", List.of("world"));
        run("Steve /wild");
        await("[Steve] [WildRTP] Random teleport is not allowed in this world.");
        assertFalse(settle(1).contains("] teleported to"));
    }

    @Test
    void worldWithRoofIsSearchedBelowTheRoof() throws Exception {
        start();
        run("join Steve");
        // tp-in-other-world sends the search to world_nether.
        config("global.tp-in-other-world", "world_nether");
        run("Steve /wild");
        String[] tp = teleport("Steve");
        assertEquals("world_nether", tp[0]);
        // y must stay under 127, so the landing is below the roof, not on it.
        assertTrue(Double.parseDouble(tp[2]) < 127);
        assertEquals(Material.NETHERRACK, ground(tp));
    }

    @Test
    void squareShapeAndHeightLimitsAreHonoured() throws Exception {
        start();
        run("join Steve");
        // For a square shape the larger of |x| and |z| must lie between min and max, and y between
        // 66 and 70.
        config("global.shape", "SQUARE", "global.min", 100, "global.max", 200, "global.y-min", 66, "global.y-max", 70, "max-tries", 500);
        for (int i = 0; i < 3; i++) {
            run("Steve /wild");
            String[] tp = teleport("Steve");
            // Example: x 150.5, z -40.5 gives 150.5, inside 100 to 201.
            double side = Math.max(Math.abs(Double.parseDouble(tp[1])), Math.abs(Double.parseDouble(tp[3])));
            double y = Double.parseDouble(tp[2]);
            assertTrue(side >= 100 && side <= 201 && y >= 66 && y <= 70, String.join(" ", tp));
        }
    }

    @Test
    void blacklistedGroundAndBiomesAreSkipped() throws Exception {
        start();
        run("join Steve");
        // NO_SUCH_BLOCK, nowhere and Bad Key are invalid and each gives its own warning, while the
        // valid entries still apply.
        config("global.blocks", List.of("GRASS_BLOCK", "NO_SUCH_BLOCK"), "global.biomes", List.of("minecraft:desert", "nowhere", "Bad Key"), "max-tries", 500);
        run("Steve /wild");
        await("[WildRTP] WARNING: Invalid block in config at global.blocks: NO_SUCH_BLOCK");
        await("[WildRTP] WARNING: Invalid biome in config at global.biomes: nowhere");
        await("[WildRTP] WARNING: Could not parse biome from config at global.biomes: Bad Key");
        for (int i = 0; i < 2; i++) {
            // The first /wild was sent above; later rounds send their own.
            if (i > 0) run("Steve /wild");
            // Grass is blacklisted and desert sand is in a blacklisted biome: only forest leaves are left.
            assertEquals(Material.OAK_LEAVES, ground(teleport("Steve")));
        }
    }

    @Test
    void searchEndsWithErrorWhenEveryTryFails() throws Exception {
        start();
        run("join Steve");
        // With all three kinds of ground refused, each of the 5 tries fails.
        config("global.blocks", List.of("GRASS_BLOCK", "SAND", "LEAVES"), "max-tries", 5);
        run("Steve /wild");
        await("[Steve] [WildRTP] No safe location was found. Please try again.");
        assertFalse(settle(0.5).contains("] teleported to"));
    }

    @Test
    void setSpawnpointSetsTheBedSpawn() throws Exception {
        start();
        run("join Steve");
        config("global.set-spawnpoint", true);
        run("Steve /wild");
        String[] tp = teleport("Steve");
        // The bed spawn must equal the teleport's world and coordinates exactly.
        await("[Steve] spawn point set to " + String.join(" ", tp));
    }

    @Test
    void anotherPluginsCustomTeleportRunsAfterItsDelay() throws Exception {
        start();
        run("join Steve");
        Plugin plugin = Bukkit.getPluginManager().getPlugin("WildRTP");
        // The plug-in's classes live in its own class loader, so they are loaded by name through
        // it and used by reflection.
        ClassLoader loader = plugin.getClass().getClassLoader();
        Player steve = server.getPlayer("Steve");
        Class<?> documentClass = loader.loadClass("joni.wildrtp.libs.boostedyaml.YamlDocument");
        Class<?> settingsClass = loader.loadClass("joni.wildrtp.libs.boostedyaml.settings.Settings");
        // Loads config.yml with the YAML library packed in the plug-in, passing an empty settings
        // array for the varargs.
        Object document = documentClass.getMethod("create", File.class, settingsClass.arrayType())
                .invoke(null, file("config.yml"), Array.newInstance(settingsClass, 0));
        Class<?> requestClass = loader.loadClass("joni.wildrtp.utils.location.SafeLocationRequest");
        Object request = requestClass.getConstructor(Player.class, World.class, documentClass, Logger.class)
                .newInstance(steve, steve.getWorld(), document, Logger.getAnonymousLogger());
        Class<?> profileClass = loader.loadClass("joni.wildrtp.utils.location.RtpProfile");
        // Built with the first public constructor; the test expects 10 and 20 to bound the
        // distance from the centre 3000, 3000.
        Object profile = profileClass.getConstructors()[0].newInstance(Bukkit.getWorld("world"),
                enumValue(loader, "joni.wildrtp.utils.random.RandomPointShape", "CIRCLE"), 10, 20, 3000, 3000, 50,
                enumValue(loader, "joni.wildrtp.utils.location.RtpStrategy", "SURFACE"), null, null, Set.of(), Set.of());
        Class<?> builderClass = loader.loadClass("joni.wildrtp.cmd.services.TpOptions$Builder");
        Object builder = builderClass.getConstructor().newInstance();
        builderClass.getMethod("useFeedback", boolean.class).invoke(builder, true);
        Object options = builderClass.getMethod("build").invoke(builder);
        Object service = plugin.getClass().getMethod("getTeleportService").invoke(plugin);
        // teleportCustom is found by its exact parameter types; the final 2 is the delay the test
        // name refers to.
        service.getClass().getMethod("teleportCustom", Player.class, requestClass, profileClass, options.getClass(), int.class)
                .invoke(service, steve, request, profile, options, 2);
        // No teleport may come within 1.5 seconds; the next line then waits for it.
        assertFalse(settle(1.5).contains("] teleported to"));
        String[] tp = teleport("Steve");
        // The landing must lie 10 to 20 blocks from 3000, 3000, with one block of slack.
        double distance = Math.hypot(Double.parseDouble(tp[1]) - 3000, Double.parseDouble(tp[3]) - 3000);
        assertTrue(distance >= 9 && distance <= 21, String.join(" ", tp));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object enumValue(ClassLoader loader, String type, String name) throws ClassNotFoundException {
        // The raw Class cast is needed because the enum type is known only at run time.
        return Enum.valueOf((Class) loader.loadClass(type), name);
    }
}
