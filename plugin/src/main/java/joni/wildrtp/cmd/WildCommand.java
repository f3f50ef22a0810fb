/*
 * Handles /wild. "reload" with the admin permission reloads the configuration, any other argument
 * gets the usage message, and no arguments teleports a player sender within their current world
 * once that world passes the allowed-world check. Every branch returns true, so the server never
 * prints the command's own usage line, and all text comes from the language messages.
 */
package joni.wildrtp.cmd;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import joni.wildrtp.cmd.services.TeleportService;
import joni.wildrtp.utils.config.ConfigManager;
import joni.wildrtp.utils.location.SafeLocationRequest;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /wild teleports the player within their world; /wild reload reloads the config and language.
 */
public class WildCommand implements CommandExecutor {
    private final ConfigManager configManager;
    private final TeleportService teleportService;
    private final Logger logger;

    public WildCommand(ConfigManager configManager, TeleportService teleportService, Logger logger) {
        this.configManager = configManager;
        this.teleportService = teleportService;
        this.logger = logger;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Tested before the length check below, because this is the only one-argument form
        // accepted; "RELOAD" matches too.
        if (args.length == 1 && args[0].equalsIgnoreCase("reload")) {
            if (!sender.hasPermission("wildrtp.admin")) {
                sender.sendMessage(configManager.getLang().get("no-permission"));
                return true;
            }
            try {
                configManager.reload();
                sender.sendMessage(configManager.getLang().get("reload"));
            } catch (IOException e) {
                logger.log(Level.SEVERE, "Could not reload the config", e);
                sender.sendMessage(configManager.getLang().get("error"));
            }
            return true;
        }

        if (args.length > 0) {
            sender.sendMessage(configManager.getLang().get("usage"));
            return true;
        }
        // Consoles and command blocks are refused here, since the teleport needs a player and
        // their world.
        if (!(sender instanceof Player p)) {
            sender.sendMessage(configManager.getLang().get("only-players"));
            return true;
        }
        // The request is built from the config read at this moment, only to ask whether the
        // player's world is allowed, so a reloaded world list applies at once.
        if (!new SafeLocationRequest(p, configManager.getConfigDocument(), logger).isWorldAllowed()) {
            p.sendMessage(configManager.getLang().get("world-not-allowed"));
            return true;
        }
        teleportService.teleportStandard(p, p.getWorld());
        return true;
    }
}
