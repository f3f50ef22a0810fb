/*
 * Runs on player respawn and, when auto-rtp.ondeath.enabled is set, may send the player to a
 * random safe location instead of the normal respawn point. If bed priority is on and a bed spawn
 * exists, the player goes to the bed and no search runs. Otherwise an asynchronous safe-location
 * search runs in the respawn world. When it completes, the player is teleported and their spawn
 * point may be set.
 */
package joni.wildrtp.listener;

import java.util.concurrent.CompletableFuture;

import joni.wildrtp.libs.boostedyaml.YamlDocument;
import joni.wildrtp.utils.TeleportUtils;
import joni.wildrtp.utils.config.ConfigManager;
import joni.wildrtp.utils.location.GetSafeRTP;
import joni.wildrtp.utils.location.SafeLocation;
import joni.wildrtp.utils.location.SafeLocationRequest;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class OnDeath implements Listener {
    private final ConfigManager configManager;
    private final JavaPlugin plugin;

    public OnDeath(ConfigManager configManager, JavaPlugin plugin) {
        this.configManager = configManager;
        this.plugin = plugin;
    }

    @EventHandler
    public void onDeath(PlayerRespawnEvent event) {

        // The config is fetched on every respawn rather than kept in a field.
        YamlDocument config = configManager.getConfigDocument();

        if (!config.getBoolean("auto-rtp.ondeath.enabled")) return;
        Player p = event.getPlayer();
        if (config.getBoolean("auto-rtp.ondeath.prioritize-bed") && p.getBedSpawnLocation() != null) {
            TeleportUtils.teleport(p, p.getBedSpawnLocation());
            return;
        }

        // Searches the world of the event's respawn location, not the world the player died in.
        SafeLocationRequest request = new SafeLocationRequest(p, event.getRespawnLocation().getWorld(), config, plugin.getLogger());
        CompletableFuture<SafeLocation> future = GetSafeRTP.getSafeRtpLocationFromConfigAsync(request, plugin);
        future.thenAccept(safeLocation -> {
            // A null result is reported to the player with the "error" lang message, and no
            // teleport happens.
            if (safeLocation == null) {
                p.sendMessage(configManager.getLang().get("error"));
                return;
            }
            TeleportUtils.teleportAndSetSpawn(p, safeLocation, request.isSet_spawnpoint());
        });
    }
}
