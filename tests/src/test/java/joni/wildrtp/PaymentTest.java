/*
 * Checks the Vault payments of /wild: a fixed price per teleport, a price per block plus a fee for
 * another world, refunds on cancel, failed search and shutdown, and the cases without Vault or
 * with a negative price. Balances come from the lines the Vault plug-in loaded by start("Vault")
 * prints.
 */
package joni.wildrtp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;

import org.junit.jupiter.api.Test;

class PaymentTest extends ServerTest {
    /**
     * Prefix of the Vault settings keys in config.yml.
     */
    static final String SETTINGS = "hooks.vault.settings.";

    /**
     * Each call consumes the next balance line after the last awaited text, so calls must follow
     * the order of charges and refunds.
     */
    double balance() throws Exception {
        return Double.parseDouble(await("[Vault] Steve balance: "));
    }

    @Test
    void payByTeleportChargesBeforeTheSearchAndRefusesTooLittleMoney() throws Exception {
        start("Vault");
        run("join Steve", "money Steve 25");
        config(SETTINGS + "pay-by-teleport.enabled", true, SETTINGS + "pay-by-teleport.price", 10.0);
        run("Steve /wild");
        // 25 - 10 = 15, read before the teleport line, so the charge is printed before the
        // teleport.
        assertEquals(15.0, balance());
        teleport("Steve");
        // 5 is below the price 10, so /wild is refused and no teleport follows.
        run("money Steve 5", "Steve /wild");
        await("[Steve] [WildRTP] You do not have enough money for this teleport.");
        assertFalse(settle(1).contains("] teleported to"));
        // A price in the world's own custom section overrides the global one: 5 - 4 = 1.
        config("custom.world.hooks.vault.settings.pay-by-teleport.price", 4.0);
        run("Steve /wild");
        assertEquals(1.0, balance());
        teleport("Steve");
    }

    @Test
    void payByDistanceChargesPerBlockAndForAnotherWorld() throws Exception {
        start("Vault");
        run("join Steve", "money Steve 100");
        config(SETTINGS + "pay-by-distance.enabled", true, SETTINGS + "pay-by-distance.price-per-block", 0.01,
                SETTINGS + "pay-by-distance.world-change", 7.0);
        run("Steve /wild");
        double balance = balance();
        String[] tp = teleport("Steve");
        // The distance is measured from x 0.5, z 0.5, where the test expects Steve to stand; a
        // landing 500 blocks away costs 500 × 0.01 = 5.
        double distance = Math.hypot(Double.parseDouble(tp[1]) - 0.5, Double.parseDouble(tp[3]) - 0.5);
        assertEquals(100 - 0.01 * distance, balance, 1e-9);
        config("global.tp-in-other-world", "world_nether");
        run("Steve /wild");
        // The charge for teleporting to world_nether must be exactly the 7 world-change fee, so no
        // per-block price is added on top.
        assertEquals(balance - 7, balance(), 1e-9);
    }

    @Test
    void cancelFailedSearchAndStopEachRefundOnce() throws Exception {
        start("Vault");
        run("join Steve", "money Steve 20");
        // Same price of 10, now with the countdown on, so a move can cancel the teleport.
        config(SETTINGS + "pay-by-teleport.enabled", true, SETTINGS + "pay-by-teleport.price", 10.0, "global.movetimer.enabled", true);
        run("Steve /wild");
        assertEquals(10.0, balance());
        await("Teleporting in 3");
        run("move Steve 100 80 100");
        // Moving during the countdown refunds the 10: back to 20.
        assertEquals(20.0, balance());
        config("global.movetimer.enabled", false, "global.blocks", List.of("GRASS_BLOCK", "SAND", "LEAVES"), "max-tries", 3);
        run("Steve /wild");
        // The failed search charges 10, then refunds it, and both lines must come before the error
        // message.
        assertEquals(10.0, balance());
        assertEquals(20.0, balance());
        await("No safe location was found");
        config("global.movetimer.enabled", true);
        run("Steve /wild");
        assertEquals(10.0, balance());
        await("Teleporting in 3");
        // Stopping the server during the countdown must refund as well.
        run("stop");
        assertEquals(20.0, balance());
        assertFalse(server.output().contains("] teleported to"));
        // Exactly three lines show 20.0, one for each cancelled teleport, so none is refunded
        // twice.
        assertEquals(3, server.output().split("balance: 20.0", -1).length - 1);
    }

    @Test
    void withoutVaultAPriceCannotBePaid() throws Exception {
        // Vault is not loaded here, so a set price cannot be paid and the teleport is refused.
        start();
        run("join Steve");
        config(SETTINGS + "pay-by-teleport.enabled", true, SETTINGS + "pay-by-teleport.price", 10.0);
        run("Steve /wild");
        await("[Steve] [WildRTP] The payment could not be made.");
        assertFalse(settle(1).contains("] teleported to"));
    }

    @Test
    void negativePriceIsReadAsZeroWithAWarning() throws Exception {
        start("Vault");
        run("join Steve");
        config(SETTINGS + "pay-by-teleport.enabled", true, SETTINGS + "pay-by-teleport.price", -5.0);
        run("Steve /wild");
        await("[WildRTP] WARNING: Invalid Vault price at hooks.vault.settings.pay-by-teleport.price: -5.0. Using 0.");
        teleport("Steve");
        // A price read as 0 must lead to no balance line at all.
        assertFalse(server.output().contains("[Vault] Steve balance"));
    }
}
