/*
 * Checks the automatic teleports on first join, on every join and on respawn, the error sent on
 * join when no spot is found, and the new-version notice for admins. Each test drives the test
 * server by console lines and reads its printed output.
 */
package joni.wildrtp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.net.InetSocketAddress;
import java.util.List;

import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.Test;

class JoinRespawnUpdateTest extends ServerTest {

    @Test
    void firstJoinTeleportsOnlyOnce() throws Exception {
        start();
        config("auto-rtp.onfirstjoin", true);
        run("join Alex");
        teleport("Alex");
        // After the first join's teleport, a rejoin must bring no further teleport within 1.5
        // seconds; settle reads only output printed after the awaited teleport.
        run("quit Alex", "join Alex");
        assertFalse(settle(1.5).contains("] teleported to"));
    }

    @Test
    void onjoinTeleportsEveryJoin() throws Exception {
        start();
        config("auto-rtp.onjoin", true);
        run("join Alex");
        teleport("Alex");
        run("quit Alex", "join Alex");
        // With onjoin on, the rejoin must teleport again.
        teleport("Alex");
    }

    @Test
    void respawnTeleportsOrGoesToTheBedFirst() throws Exception {
        start();
        run("join Steve");
        // With prioritize-bed and set-spawnpoint both on, the first respawn has no bed yet, so it
        // is expected to teleport randomly and make the landing the spawn point.
        config("auto-rtp.ondeath.enabled", true, "auto-rtp.ondeath.prioritize-bed", true, "global.set-spawnpoint", true);
        run("respawn Steve");
        String[] random = teleport("Steve");
        // The spawn point line must repeat the teleport's world and coordinates exactly.
        await("[Steve] spawn point set to " + String.join(" ", random));
        run("respawn Steve");
        // The second respawn must land on that same spot, word for word.
        assertArrayEquals(random, teleport("Steve"));
    }

    @Test
    void joinWithoutSafeSpotSendsTheError() throws Exception {
        start();
        // With grass, sand and leaves all refused as ground and only 3 tries, the join's search is
        // expected to fail.
        config("auto-rtp.onjoin", true, "global.blocks", List.of("GRASS_BLOCK", "SAND", "LEAVES"), "max-tries", 3);
        run("join Alex");
        await("[Alex] [WildRTP] No safe location was found. Please try again.");
    }

    @Test
    void adminIsToldOfANewerVersionOnly() throws Exception {
        // A one-element array lets the handler lambda read a value the test changes later.
        String[] latest = {"9.9.9"};
        // Port 0 lets the system pick a free port, read back with getAddress for the update URL.
        HttpServer http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        http.createContext("/", exchange -> {
            // The reply lists two versions; the notice must name 9.9.9, so the 0.1 entry is not
            // the one reported.
            byte[] body = ("[{\"version_number\":\"" + latest[0] + "\"},{\"version_number\":\"0.1\"}]").getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        // The property is set before the first start and stays set for the later starts in this
        // test.
        System.setProperty("wildrtp.update-url", "http://localhost:" + http.getAddress().getPort() + "/version");
        start();
        // Steve joins, gets wildrtp.admin, leaves and joins again.
        run("join Steve", "perm Steve wildrtp.admin", "quit Steve", "join Steve");
        await("[Steve] [WildRTP] A new version is available! Latest is 9.9.9!");
        // No notice may appear before the last join line, so the first join, without the
        // permission, brings none.
        assertFalse(server.output().indexOf("new version") < server.output().lastIndexOf("joined the game"));

        // With 1.0.0 as the latest version, a join on a new server in the same folder must print
        // no notice within 1.5 seconds.
        latest[0] = "1.0.0";
        server.stop();
        start();
        run("join Steve");
        assertFalse(settle(1.5).contains("new version"));

        // With the HTTP server stopped the update check cannot connect, and a join must still
        // print no notice.
        http.stop(0);
        server.stop();
        start();
        run("join Steve");
        assertFalse(settle(1.5).contains("new version"));
    }
}
