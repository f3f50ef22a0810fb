package org.bukkit.command;

import org.bukkit.Server;

/** Stand-in for the server console: it has every permission and its messages are printed as they are. */
public class ConsoleCommandSender implements CommandSender {
    private final Server server;

    public ConsoleCommandSender(Server server) { this.server = server; }

    @Override public void sendMessage(String message) { server.print(message); }
    @Override public boolean hasPermission(String node) { return true; }
    @Override public String getName() { return "CONSOLE"; }
}
