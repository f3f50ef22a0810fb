/*
 * Gives a player the chat, title, sound and potion-effect feedback for the start and end of a
 * random teleport, and the sound for a cancelled move timer. Each kind of feedback is taken from
 * the SafeLocationRequest and the language file, and each is skipped when its setting is off. Chat
 * and titles at the start, and every sound and effect, go through the plugin's scheduler bound to
 * the player. End messages and titles are sent straight from the calling thread. A bad sound or
 * effect name in the config only logs a warning, so the rest of the feedback still plays.
 */
package joni.wildrtp.cmd.services;

import java.util.logging.Logger;

import joni.wildrtp.WildRTP;
import joni.wildrtp.utils.config.ConfigManager;
import joni.wildrtp.utils.config.EndPlaceholder;
import joni.wildrtp.utils.config.Lang;
import joni.wildrtp.utils.location.SafeLocation;
import joni.wildrtp.utils.location.SafeLocationRequest;

import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class FeedbackService {

    private final Logger logger;
    private final Lang lang;

    public FeedbackService(JavaPlugin plugin, ConfigManager configManager) {
        this.logger = plugin.getLogger();
        this.lang = configManager.getLang();
    }

    // Sends a title with fade and stay times given in seconds
    private void sendTitle(Player p, String title, String sub, float fadeIn, float stay, float fadeOut) {
        // Bukkit takes title times in ticks, 20 per second; the cast drops fractions, so 0.5 s
        // gives 10 ticks and 1.26 s gives 25.
        int in = (int) (fadeIn * 20);
        int s = (int) (stay * 20);
        int out = (int) (fadeOut * 20);
        p.sendTitle(title, sub, in, s, out);
    }

    /**
     * Chat and title are queued on the player's scheduler, while the sound and effect helpers
     * queue their own tasks, so all four reach the player as separate tasks.
     */
    public void sendStartFeedback(SafeLocationRequest request, Player p) {
        if (request.isMsg_start()) {
            WildRTP.getInstance().getScheduler().runAtEntity(p, () -> p.sendMessage(lang.get("chat.start")), null);
        }

        if (request.getTitles_start_enabled()) {
            WildRTP.getInstance().getScheduler().runAtEntity(p, () -> sendTitle(p,
                    lang.raw("titles.start.title"),
                    lang.raw("titles.start.sub"),
                    request.getTitles_start_fadeIn(),
                    request.getTitles_start_stay(),
                    request.getTitles_start_fadeOut()), null);
        }

        playSound(p, request.getSound_start(), "sound.start", 1L);
        playEffect(p, request.getEffect_start_type(), request.getEffect_start_time(), "effect.start");
    }

    /**
     * The chat line and both title lines pass through ep.handle, which is built from the found
     * location, before they are sent.
     */
    public void sendEndFeedback(SafeLocationRequest request, Player p, SafeLocation safeLocation) {
        EndPlaceholder ep = new EndPlaceholder(safeLocation);

        if (request.isMsg_end()) {
            p.sendMessage(ep.handle(lang.get("chat.end")));
        }

        if (request.getTitles_end_enabled()) {
            sendTitle(p,
                    ep.handle(lang.raw("titles.end.title")),
                    ep.handle(lang.raw("titles.end.sub")),
                    request.getTitles_end_fadeIn(),
                    request.getTitles_end_stay(),
                    request.getTitles_end_fadeOut());
        }
        playSound(p, request.getSound_end(), "sound.end", 1L);
        playEffect(p, request.getEffect_end_type(), request.getEffect_end_time(), "effect.end");
    }

    /**
     * Uses the move-timer sound setting, with the same one-tick delay as the start and end sounds.
     */
    public void playCancelSound(SafeLocationRequest request, Player p) {
        playSound(p, request.getSound_movetimer(), "sound.movetimer", 1L);
    }

    /**
     * A null, blank or "false" setting turns the sound off without a warning; only a non-empty
     * name that is not a Sound constant is logged.
     */
    private void playSound(Player player, String soundString, String configName, long delayTicks) {
        if (isNotValidValue(soundString)) {
            return;
        }

        Sound sound;

        try {
            // Upper-casing lets config values such as "entity_player_levelup" match the enum
            // constant names.
            sound = Sound.valueOf(soundString.toUpperCase());
        } catch (IllegalArgumentException ignored) {
            logger.warning("Invalid sound name for " + configName + ": " + soundString);
            return;
        }

        // Volume 1 and pitch 1, played at wherever the player stands when the delayed task runs.
        Runnable task = () -> player.playSound(player.getLocation(), sound, 1, 1);
        WildRTP.getInstance().getScheduler().runAtEntityLater(player, task, null, delayTicks);
    }

    private void playEffect(Player player, String effectString, float durationSeconds, String configName) {

        if (isNotValidValue(effectString)) {
            return;
        }

        PotionEffectType effectType = PotionEffectType.getByName(effectString.toUpperCase());
        if (effectType == null) {
            logger.warning("Invalid potion effect for " + configName + ": " + effectString);
            return;
        }

        // Duration is seconds times 20 ticks, so 2.5 gives 50. Amplifier 0 is level I, and the
        // three flags make the effect ambient, hide its particles and show its icon.
        WildRTP.getInstance().getScheduler().runAtEntity(player, () -> player.addPotionEffect(new PotionEffect(effectType, (int) (durationSeconds * 20), 0, true, false, true)), null);
    }

    /**
     * Treats "false" in any case as switched off, so a config can disable a sound or effect with a
     * boolean-looking value.
     */
    private boolean isNotValidValue(String value) {
        return value == null || value.isBlank() || value.equalsIgnoreCase("false");
    }
}
