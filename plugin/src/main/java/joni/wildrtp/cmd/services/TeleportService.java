/*
 * Drives a random teleport from request to arrival. It checks spam and cooldown, charges a fixed
 * fee, and can wait on a move timer. Then it looks up a safe location asynchronously, charges a
 * distance fee, teleports, and finishes with cooldown, feedback and console commands. Each request
 * becomes an RtpAttempt kept in activeAttempts until it ends. Every failure or cancel path goes
 * through refundAndRelease, and RtpPayments makes sure a given attempt is refunded at most once,
 * even when shutdown and a callback race. searchingPlayers is only maintained when spam prevention
 * is on, and is cleared on every exit path of executeRtp.
 */
package joni.wildrtp.cmd.services;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import joni.wildrtp.WildRTP;
import joni.wildrtp.utils.Debug;
import joni.wildrtp.utils.TeleportUtils;
import joni.wildrtp.utils.config.ConfigManager;
import joni.wildrtp.utils.config.Lang;
import joni.wildrtp.utils.hooks.VaultHook;
import joni.wildrtp.utils.location.GetSafeRTP;
import joni.wildrtp.utils.location.RtpProfile;
import joni.wildrtp.utils.location.SafeLocation;
import joni.wildrtp.utils.location.SafeLocationRequest;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class TeleportService {

    private final JavaPlugin plugin;
    private final ConfigManager configManager;
    private final CooldownManager cooldownManager;
    private final FeedbackService feedbackService;
    private final MoveTimerManager moveTimerManager;
    private final VaultHook vaultHook;

    /**
     * Each attempt gets its own RtpPayments object, which uses identity equality, so two attempts
     * are never equal in the set even with the same player and options.
     */
    private record RtpAttempt(Player player, SafeLocationRequest request, TpOptions tpOptions, RtpPayments rtpPayments) {
    }

    /**
     * The fixed fee is known at creation. The distance fee is filled in later on the player's
     * thread and stays null if no distance charge was made.
     */
    private static class RtpPayments {
        private final VaultHook.ChargeResult fixedPayment;
        private VaultHook.ChargeResult distancePayment;
        private boolean refunded;

        public RtpPayments(VaultHook.ChargeResult fixedPayment) {
            this.fixedPayment = fixedPayment;
        }

        /**
         * Synchronized with a one-shot flag: the first caller gets every successful charge, and
         * later callers get an empty list, so no charge is paid back twice. Failed charges are
         * left out because nothing was taken.
         */
        private synchronized List<VaultHook.ChargeResult> claimRefund() {
            if (refunded) {
                return Collections.emptyList();
            }

            refunded = true;
            List<VaultHook.ChargeResult> payments = new ArrayList<>(2);

            if (fixedPayment != null && fixedPayment.successful()) {
                payments.add(fixedPayment);
            }

            if (distancePayment != null && distancePayment.successful()) {
                payments.add(distancePayment);
            }

            return payments;
        }
    }

    /**
     * Used only for the start delay of teleportCustom; shutdown stops it.
     */
    private final ScheduledExecutorService customDelayScheduler = Executors.newSingleThreadScheduledExecutor();
    private final Set<UUID> searchingPlayers = ConcurrentHashMap.newKeySet();
    private final Set<RtpAttempt> activeAttempts = ConcurrentHashMap.newKeySet();
    private final Lang lang;

    public TeleportService(JavaPlugin plugin, ConfigManager configManager, CooldownManager cooldownManager, FeedbackService feedbackService, MoveTimerManager moveTimerManager, VaultHook vaultHook) {
        this.plugin = plugin;
        this.configManager = configManager;
        this.cooldownManager = cooldownManager;
        this.feedbackService = feedbackService;
        this.moveTimerManager = moveTimerManager;
        this.vaultHook = vaultHook;
        this.lang = configManager.getLang();
    }

    public void teleportStandard(Player p, SafeLocationRequest request, TpOptions tpOptions) {
        // Standard teleports always report spam blocks to the player, whatever the options say.
        if (isAlreadySearching(p, true)) return;
        if (isOnCooldown(p, request, tpOptions)) return;

        RtpAttempt attempt = beginAttempt(p, request, tpOptions);
        if (attempt == null) return;

        Runnable startRtp = () -> executeRtp(attempt, GetSafeRTP.getSafeRtpLocationFromConfigAsync(request, plugin));
        Runnable onCancel = () -> {
            refundAndRelease(attempt);
            stopSearching(p);
        };

        runWithOptionalMoveTimer(p, request, tpOptions, startRtp, onCancel);
    }

    public void teleportStandard(Player p, SafeLocationRequest request) {
        teleportStandard(p, request, configTpOptions(request));
    }

    /**
     * Maps the request's config flags and Vault amounts into options, and always turns feedback
     * on.
     */
    private TpOptions configTpOptions(SafeLocationRequest request) {
        VaultHook.PaymentSettings payments = request.getVaultPaymentSettings();
        return new TpOptions.Builder()
                .useFeedback(true)
                .useCooldown(request.isCooldown())
                .useMovetimer(request.isMovetimer())
                .setSpawnpoint(request.isSet_spawnpoint())
                .chargeTeleport(payments.fixed_amount())
                .chargeDistance(payments.distance_amount())
                .chargeWorldChange(payments.distance_world_change())
                .build();
    }

    /**
     * Builds the request from the loaded config document for the given world, then uses the
     * config-derived options.
     */
    public void teleportStandard(Player p, World world) {
        SafeLocationRequest request = new SafeLocationRequest(p, world, configManager.getConfigDocument(), plugin.getLogger());
        teleportStandard(p, request);
    }

    public void teleportCustom(Player p, SafeLocationRequest request, RtpProfile profile, TpOptions tpOptions, int delaySec) {

        // Here the spam message follows useFeedback, so silent custom teleports stay silent.
        if (isAlreadySearching(p, tpOptions.useFeedback)) return;

        if (isOnCooldown(p, request, tpOptions)) return;

        RtpAttempt attempt = beginAttempt(p, request, tpOptions);
        if (attempt == null) return;

        Runnable startRtp = () -> executeRtp(attempt, GetSafeRTP.getSafeRtpLocationAsync(profile, plugin));
        Runnable onCancel = () -> {
            refundAndRelease(attempt);
            stopSearching(p);
        };
        Runnable task = () -> runWithOptionalMoveTimer(p, request, tpOptions, startRtp, onCancel);

        // Marking the player as searching before the delay makes repeated requests during the wait
        // hit the spam check.
        if (delaySec > 0) {
            startSearching(p);
            customDelayScheduler.schedule(task, delaySec, TimeUnit.SECONDS);
        } else {
            task.run();
        }
    }

    /**
     * Pending delayed starts are dropped, then every unfinished attempt is refunded. Because
     * claimRefund is one-shot, an attempt whose callback also refunds is only paid back once.
     */
    public void shutdown() {
        customDelayScheduler.shutdownNow();
        for (RtpAttempt attempt : activeAttempts) {
            refundAndRelease(attempt);
        }
        activeAttempts.clear();
    }

    /**
     * Returns the live concurrent set, not a copy.
     */
    public Set<UUID> getSearchingPlayers() {
        return searchingPlayers;
    }

    private boolean isAlreadySearching(Player p, boolean sendFeedback) {
        // When spam prevention is off, this never blocks and the set stays empty.
        if (configManager.isPreventSpam() && searchingPlayers.contains(p.getUniqueId())) {
            if (sendFeedback) p.sendMessage(lang.get("chat.searching-already"));
            return true;
        }
        return false;
    }

    private boolean isOnCooldown(Player p, SafeLocationRequest request, TpOptions tpOptions) {
        // Bypass permission or disabled cooldown skips the lookup entirely.
        if (!tpOptions.useCooldown || p.hasPermission("wildrtp.cooldown.bypass")) return false;

        long remainingSec = cooldownManager.getRemainingSeconds(p, request.getCooldownTime());
        if (remainingSec > 0) {
            p.sendMessage(lang.get("chat.cooldown").replace("%time%", String.valueOf(remainingSec)));
            return true;
        }
        return false;
    }

    private void runWithOptionalMoveTimer(Player p, SafeLocationRequest request, TpOptions tpOptions, Runnable startRtp, Runnable onCancel) {
        // Bypass holders start immediately even when the options ask for a timer.
        if (tpOptions.useMovetimer && !p.hasPermission("wildrtp.movetimer.bypass")) {
            moveTimerManager.startTimer(p, request, startRtp, onCancel);
        } else {
            startRtp.run();
        }
    }

    /**
     * Only positive fixed fees are charged. On a failed charge nothing is registered and null is
     * returned, so the caller stops before any timer or search.
     */
    private RtpAttempt beginAttempt(Player p, SafeLocationRequest request, TpOptions tpOptions) {
        VaultHook.ChargeResult fixedPayment = null;

        if (tpOptions.chargeTeleport > 0) {
            fixedPayment = vaultHook.charge(p, tpOptions.chargeTeleport);
            if (!fixedPayment.successful()) {
                sendPaymentFailure(p, tpOptions, fixedPayment.failureReason());
                return null;
            }
        }

        RtpAttempt attempt = new RtpAttempt(p, request, tpOptions, new RtpPayments(fixedPayment));
        activeAttempts.add(attempt);
        return attempt;
    }

    /**
     * Runs after any move timer. It marks the player as searching, sends start feedback and
     * commands, and waits for the location lookup.
     */
    private void executeRtp(RtpAttempt attempt, CompletableFuture<SafeLocation> future) {
        Player p = attempt.player();
        startSearching(p);

        if (attempt.tpOptions().useFeedback) {
            feedbackService.sendStartFeedback(attempt.request(), p);
        }

        dispatchCommands(attempt.request().getCustom_command_start(), p, null);

        // Zero doubles as "not timing", which logRtpDuration checks for.
        long startTime = Debug.isEnabled() ? System.nanoTime() : 0;

        // The exceptionally branch catches a failed lookup and also an exception thrown by the
        // thenAccept callback itself, refunding and clearing the search mark in both cases.
        future.thenAccept(safe -> handleSafeLocationFound(attempt, safe, startTime))
                .exceptionally(ex -> {
                    refundAndRelease(attempt);
                    if (attempt.tpOptions().useFeedback) {
                        p.sendMessage(lang.get("error"));
                    }

                    Debug.log(Level.WARNING, "Error during RTP execution for player " + p.getName() + ": " + ex.getMessage());
                    stopSearching(p);
                    return null;
                });
    }

    /**
     * Runs on the player's scheduler, because it reads the player's location, charges and
     * teleports.
     */
    private void handleSafeLocationFound(RtpAttempt attempt, SafeLocation safe, long startTime) {
        Player p = attempt.player();
        TpOptions tpOptions = attempt.tpOptions();

        WildRTP.getInstance().getScheduler().runAtEntity(p, () -> {
            if (safe == null) {
                refundAndRelease(attempt);
                if (tpOptions.useFeedback) p.sendMessage(lang.get("error"));
                stopSearching(p);
                return;
            }
            // An offline player is refunded silently, since there is no one to message.
            if (!p.isOnline()) {
                refundAndRelease(attempt);
                stopSearching(p);
                return;
            }

            // The distance fee is measured from where the player stands now, after the search. At
            // 0.01 per block, a move from x 0, z 0 to x 300, z 400 is 500 blocks and costs 5.0. A
            // move to another world costs the flat world-change amount.
            if (tpOptions.chargeDistance > 0 || tpOptions.chargeWorldChange > 0) {
                double distanceCharge = distanceCharge(p.getLocation(), safe.location(), tpOptions);

                if (distanceCharge > 0) {
                    attempt.rtpPayments.distancePayment = vaultHook.charge(p, distanceCharge);

                    if (!attempt.rtpPayments.distancePayment.successful()) {
                        sendPaymentFailure(p, tpOptions, attempt.rtpPayments.distancePayment.failureReason());
                        // refundAndRelease returns the fixed fee; the failed distance charge is
                        // skipped because it was not successful.
                        refundAndRelease(attempt);
                        stopSearching(p);
                        return;
                    }
                }
            }

            if (configManager.isForceCloseInventories()) {
                p.closeInventory();
            }

            // Whatever the outcome, the finally block drops the attempt from activeAttempts and
            // clears the search mark. Refunds for failures happen inside finishTeleport.
            TeleportUtils.teleportAndSetSpawn(p, safe, tpOptions.setSpawnpoint)
                    .whenComplete((success, ex) -> {
                        try {
                            finishTeleport(attempt, safe, success, ex, startTime);
                        } finally {
                            release(attempt);
                            stopSearching(p);
                        }
                    });

        }, () -> {
            // Runs when the player-bound task does not run, and undoes the charges and the search
            // mark.
            refundAndRelease(attempt);
            stopSearching(p);
        });
    }

    /**
     * Both an exception and a false result refund every charge. A player who went offline after a
     * successful teleport keeps the charge but gets no cooldown, feedback or end commands.
     */
    private void finishTeleport(RtpAttempt attempt, SafeLocation safe, Boolean success, Throwable ex, long startTime) {
        Player p = attempt.player();
        TpOptions tpOptions = attempt.tpOptions();

        if (ex != null) {
            refundAndRelease(attempt);
            if (tpOptions.useFeedback && p.isOnline()) {
                p.sendMessage(lang.get("error"));
            }

            Debug.log(Level.WARNING, "Error during RTP execution for player " + p.getName() + ": " + ex.getMessage());
            return;
        }

        if (!success) {
            refundAndRelease(attempt);
            if (tpOptions.useFeedback && p.isOnline()) p.sendMessage(lang.get("error"));
            return;
        }
        if (!p.isOnline()) return;

        // The cooldown is set only after a confirmed teleport, so failed attempts do not lock the
        // player out.
        if (tpOptions.useCooldown && !p.hasPermission("wildrtp.cooldown.bypass")) {
            cooldownManager.setCooldown(p);
        }

        if (tpOptions.useFeedback) {
            feedbackService.sendEndFeedback(attempt.request(), p, safe);
        }

        dispatchCommands(attempt.request().getCustom_command_end(), p, safe);
        logRtpDuration(p, startTime);
    }

    private void startSearching(Player p) {
        if (configManager.isPreventSpam()) {
            searchingPlayers.add(p.getUniqueId());
        }
    }

    private void stopSearching(Player p) {
        if (configManager.isPreventSpam()) {
            searchingPlayers.remove(p.getUniqueId());
        }
    }

    private void sendPaymentFailure(Player player, TpOptions tpOptions, VaultHook.FailureReason reason) {
        if (!tpOptions.useFeedback) return;

        String message = reason == VaultHook.FailureReason.INSUFFICIENT_FUNDS
                ? lang.get("payment.insufficient")
                : lang.get("payment.failed");

        player.sendMessage(message);
    }

    /**
     * Each command is queued on its own global task and run as console, and is skipped if the
     * player has gone offline. Coordinates are floored block values, so x 120.7 becomes 120 and
     * -0.5 becomes -1. Start commands pass null and use the player's current position.
     */
    private void dispatchCommands(List<String> cmds, Player p, SafeLocation safe) {
        if (cmds == null || cmds.isEmpty()) return;

        for (String cmd : cmds) {
            WildRTP.getInstance().getScheduler().runGlobal(() -> {
                if (!p.isOnline()) return;

                String finalCmd = cmd.replace("%player%", p.getName());
                Location loc = (safe != null) ? safe.location() : p.getLocation();

                finalCmd = finalCmd.replace("%x%", String.valueOf(loc.getBlockX()))
                        .replace("%y%", String.valueOf(loc.getBlockY()))
                        .replace("%z%", String.valueOf(loc.getBlockZ()));

                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), finalCmd);
            });
        }
    }

    private void logRtpDuration(Player p, long startTime) {
        if (startTime > 0 && Debug.isEnabled()) {
            // Nanoseconds to milliseconds, so 2_500_000 ns prints 2.5 ms. The line also goes to
            // the player.
            double durationMillis = (System.nanoTime() - startTime) / 1_000_000.0;
            String msg = "RTP for " + p.getName() + " took " + durationMillis + " ms.";
            Debug.log(msg);
            p.sendMessage(ChatColor.GOLD + "[DEBUG] " + ChatColor.WHITE + msg);
        }
    }

    /**
     * The single path that gives money back; it ends the attempt as well.
     */
    private void refundAndRelease(RtpAttempt attempt) {
        for (VaultHook.ChargeResult payment : attempt.rtpPayments().claimRefund()) {
            vaultHook.refund(attempt.player(), payment.chargedAmount());
        }

        release(attempt);
    }

    /**
     * Ends tracking without refunding; the success path uses only this.
     */
    private void release(RtpAttempt attempt) {
        activeAttempts.remove(attempt);
    }

    /**
     * Only the horizontal distance is priced; the Y difference is ignored.
     */
    private double distanceCharge(Location from, Location to, TpOptions tpOptions) {
        if (from.getWorld() != to.getWorld()) {
            return tpOptions.chargeWorldChange;
        }

        double dx = from.getX() - to.getX();
        double dz = from.getZ() - to.getZ();
        return tpOptions.chargeDistance * Math.sqrt(dx * dx + dz * dz);
    }
}
