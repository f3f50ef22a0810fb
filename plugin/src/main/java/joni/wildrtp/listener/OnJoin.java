/*
 * Handles player join by running the checks inside the scheduler's runAsync task. Players with
 * wildrtp.admin get an update notice when notify-updates-on-join is set and the update checker
 * reports a newer version. The messages are sent through the player's entity scheduler. A first
 * join triggers a teleport when auto-rtp.onfirstjoin is set; otherwise auto-rtp.onjoin teleports
 * on every join. performTp builds the request, waits for the asynchronous safe-location search and
 * then teleports.
 */
package joni.wildrtp.listener;

import java.util.concurrent.CompletableFuture;
import java.util.logging.Logger;

import joni.wildrtp.WildRTP;
import joni.wildrtp.libs.UpdateChecker;
import joni.wildrtp.libs.boostedyaml.YamlDocument;
import joni.wildrtp.utils.Debug;
import joni.wildrtp.utils.TeleportUtils;
import joni.wildrtp.utils.config.ConfigManager;
import joni.wildrtp.utils.config.Lang;
import joni.wildrtp.utils.location.GetSafeRTP;
import joni.wildrtp.utils.location.SafeLocation;
import joni.wildrtp.utils.location.SafeLocationRequest;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class OnJoin implements Listener {
    private final JavaPlugin plugin;
    private final Logger logger;
    private final ConfigManager configManager;

    public OnJoin(ConfigManager configManager, JavaPlugin plugin) {
        this.configManager = configManager;
        this.plugin = plugin;
        this.logger = plugin.getLogger();
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player p = event.getPlayer();

        WildRTP.getInstance().getScheduler().runAsync(() -> {
            YamlDocument config = configManager.getConfigDocument();
            UpdateChecker updateChecker = WildRTP.getInstance().getUpdateChecker();
            // When getUpdateChecker returns null, the whole update check is skipped.
            if (p.hasPermission("wildrtp.admin") && config.getBoolean("notify-updates-on-join") && updateChecker != null) {
                updateChecker.isUpdateAvailableWithCache().thenAcceptAsync(b -> {
                    if (b) {
                        // The notice is handed to runAtEntity instead of being sent from the
                        // future's callback thread.
                        WildRTP.getInstance().getScheduler().runAtEntity(p, () -> {
                            Lang lang = configManager.getLang();
                            p.sendMessage(lang.of("&eA new version is available! Latest is " + updateChecker.getLatestVersion()) + "!");
                            p.sendMessage(lang.of("&ehttps://modrinth.com/plugin/wildrtp"));
                            Debug.log("Send notify to player");
                        }, null);
                    }
                });
            }

            // Check if the player has joined for the first time
            if (config.getBoolean("auto-rtp.onfirstjoin") && !p.hasPlayedBefore()) {
                // hasPlayedBefore is false only on a first join, so returning players never reach
                // this branch.
                performTp(p);
                Debug.log("Player " + p.getName() + " joined for the first time. Teleporting...");
                // Returning here skips the onjoin teleport. A first-join player with both options
                // on is teleported once, not twice. This path also skips the prevent-spam removal
                // below.
                return;
            }

            // Check if the player needs to be teleported every join
            if (config.getBoolean("auto-rtp.onjoin")) {
                performTp(p);
                Debug.log("Player " + p.getName() + " joined. Teleporting...");
            }

            // With prevent-spam on, the player's UUID is removed from the teleport service's
            // searching-players collection. The removal is scheduled on the player's entity
            // scheduler.
            if (configManager.isPreventSpam()) {
                WildRTP.getInstance().getScheduler().runAtEntity(p, () -> WildRTP.getInstance().getTeleportService().getSearchingPlayers().remove(p.getUniqueId()), null);
            }
        });
    }

    private void performTp(Player p) {
        YamlDocument config = configManager.getConfigDocument();
        // Unlike the respawn case, no world is passed to this request.
        SafeLocationRequest request = new SafeLocationRequest(p, config, logger);
        CompletableFuture<SafeLocation> future = GetSafeRTP.getSafeRtpLocationFromConfigAsync(request, plugin);
        future.thenAccept(safeLocation -> {
            // A null location sends the "error" lang message and skips the teleport and the debug
            // log.
            if (safeLocation == null) {
                p.sendMessage(configManager.getLang().get("error"));
                return;
            }
            TeleportUtils.teleportAndSetSpawn(p, safeLocation, request.isSet_spawnpoint());
            Debug.log("Teleporting...");
        });
    }

}
