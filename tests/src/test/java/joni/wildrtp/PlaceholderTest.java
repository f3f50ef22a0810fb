/*
 * Checks the PlaceholderAPI values: per-player cooldown and countdown state, per-world settings
 * with the world's own section ahead of the global one, an unknown placeholder left as it is, and
 * an event handler error reported once. Each papi line prints the expanded text after
 * "[PlaceholderAPI] ".
 */
package joni.wildrtp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class PlaceholderTest extends ServerTest {

    @Test
    void playerValuesFollowCooldownAndMoveTimer() throws Exception {
        String papi = "papi Steve %wildrtp_player_is_cooldown% %wildrtp_player_cooldown_time% %wildrtp_player_cooldown_world% "
                + "%wildrtp_player_cooldown_world_nether% %wildrtp_player_is_movetimer%";
        start("PlaceholderAPI");
        run("join Steve");
        config("global.cooldown.enabled", true, "global.movetimer.enabled", true);
        run(papi);
        // Before any /wild: no cooldown, 0 seconds in total, in world and in world_nether, and no
        // countdown.
        assertEquals("false 0 0 0 false", await("[PlaceholderAPI] "));
        run("Steve /wild");
        await("Teleporting in 3");
        run(papi);
        // During the countdown only is_movetimer turns true.
        assertEquals("false 0 0 0 true", await("[PlaceholderAPI] "));
        teleport("Steve");
        run(papi);
        // Right after the teleport the default 60 second cooldown runs in world, Steve's world,
        // and not in world_nether.
        assertEquals("true 60 60 0 false", await("[PlaceholderAPI] "));
    }

    @Test
    void worldValuesPreferTheWorldsOwnSectionAndUnknownOnesStay() throws Exception {
        start("PlaceholderAPI");
        run("join Steve");
        config("custom.world_nether.max", 500, "custom.world_nether.shape", "square");
        run("papi Steve %wildrtp_world_max_world_nether% %wildrtp_world_max_world% %wildrtp_world_min_world_nether% "
                + "%wildrtp_world_center_x_world% %wildrtp_world_center_z_world% %wildrtp_world_shape_world_nether% "
                + "%wildrtp_world_tp_in_other_world_world% %wildrtp_world_cooldown_time_world% %wildrtp_world_movetimer_time_world% %wildrtp_nope%");
        // world_nether takes its own max 500 and square shape; its min and world's values come
        // from the global settings; the unknown placeholder stays unchanged.
        assertEquals("500 1000 100 0 0 SQUARE false 60 3 %wildrtp_nope%", await("[PlaceholderAPI] "));
    }

    @Test
    void pluginExceptionIsTrackedOnceAsUnhandled() throws Exception {
        start();
        run("join Steve");
        // An unknown world name makes the respawn handling throw.
        config("auto-rtp.ondeath.enabled", true, "global.tp-in-other-world", "nowhere");
        run("respawn Steve");
        await("[WildRTP] SEVERE: Unhandled error tracked java.lang.IllegalArgumentException: Invalid world specified in config: nowhere");
        settle(0.5);
        // settle waits 0.5 seconds more so a second report would be counted; exactly one is
        // allowed.
        assertEquals(1, server.output().split("Unhandled error tracked", -1).length - 1);
    }
}
