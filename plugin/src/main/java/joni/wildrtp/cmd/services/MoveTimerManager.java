/*
 * Runs the "stand still" countdown before a teleport. It sends a remaining-time message each
 * second, and calls onCancel if the player changes block or goes offline, or onComplete when time
 * runs out. A single-thread executor waits one second between steps, and each check then hops onto
 * the player's scheduler to read the location. The inCountdown set is shared by all steps, keeps
 * one countdown per player, and is cleared on every exit path.
 */
package joni.wildrtp.cmd.services;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import joni.wildrtp.WildRTP;
import joni.wildrtp.utils.config.ConfigManager;
import joni.wildrtp.utils.config.Lang;
import joni.wildrtp.utils.location.SafeLocationRequest;

import org.bukkit.entity.Player;

public class MoveTimerManager {

    private final Lang lang;
    private final FeedbackService feedbackService;
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    /**
     * Concurrent set because it is touched from the executor thread and from player-bound tasks.
     */
    private final Set<UUID> inCountdown = ConcurrentHashMap.newKeySet();

    public MoveTimerManager(ConfigManager configManager, FeedbackService feedbackService) {
        this.feedbackService = feedbackService;
        this.lang = configManager.getLang();
    }

    public boolean isTiming(UUID uuid) {
        return inCountdown.contains(uuid);
    }

    /**
     * A player already counting down gets a message and an immediate onCancel, so the caller can
     * undo whatever it prepared for this request.
     */
    public void startTimer(Player p, SafeLocationRequest request, Runnable onComplete, Runnable onCancel) {
        WildRTP.getInstance().getScheduler().runAtEntity(p, () -> {
            if (inCountdown.contains(p.getUniqueId())) {
                p.sendMessage(lang.get("chat.movetimer.already"));
                if (onCancel != null) onCancel.run();
                return;
            }
            inCountdown.add(p.getUniqueId());

            int duration = request.getMovetimerTime();
            p.sendMessage(lang.get("chat.movetimer.remaining").replace("%time%", String.valueOf(duration)));

            // The starting block is the reference for all later checks. With a time of 3, "3" is
            // sent now, then "2" and "1" after one and two seconds, and onComplete runs after
            // three. With 0 or 1, onComplete runs after one second.
            scheduleNextStep(p, request, p.getLocation().getBlockX(), p.getLocation().getBlockY(), p.getLocation().getBlockZ(), duration - 1, onComplete, onCancel);
        }, onCancel);
    }

    /**
     * Each step schedules the next one only after its own checks pass, so at most one pending step
     * exists per countdown.
     */
    private void scheduleNextStep(Player p, SafeLocationRequest request, int x, int y, int z, int secondsRemaining, Runnable onComplete, Runnable onCancel) {
        scheduler.schedule(() -> WildRTP.getInstance().getScheduler().runAtEntity(p, () -> {
            if (!p.isOnline()) {
                inCountdown.remove(p.getUniqueId());
                if (onCancel != null) onCancel.run();
                return;
            }

            // Compares block coordinates only, so turning the head or moving within the same block
            // does not cancel.
            if (p.getLocation().getBlockX() != x || p.getLocation().getBlockY() != y || p.getLocation().getBlockZ() != z) {
                p.sendMessage(lang.get("chat.movetimer.cancelled"));
                inCountdown.remove(p.getUniqueId());
                feedbackService.playCancelSound(request, p);
                if (onCancel != null) onCancel.run();
                return;
            }

            // Unlike onCancel, onComplete is called without a null check, so callers must always
            // supply it.
            if (secondsRemaining < 1) {
                inCountdown.remove(p.getUniqueId());
                onComplete.run();
            } else {
                p.sendMessage(lang.get("chat.movetimer.remaining").replace("%time%", String.valueOf(secondsRemaining)));
                scheduleNextStep(p, request, x, y, z, secondsRemaining - 1, onComplete, onCancel);
            }
        }, () -> {
            // Runs when the player-bound task is not run; it still clears the entry and cancels,
            // so the player is not left marked as counting down.
            inCountdown.remove(p.getUniqueId());
            if (onCancel != null) onCancel.run();
        }), 1, TimeUnit.SECONDS);
    }

    /**
     * Drops pending steps, so their onComplete and onCancel never run.
     */
    public void shutdown() {
        scheduler.shutdownNow();
    }
}
