package org.bukkit.command;

/** Stand-in for Bukkit's CommandSender. */
public interface CommandSender {
    void sendMessage(String message);
    boolean hasPermission(String node);
    String getName();
}
