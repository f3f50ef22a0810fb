package com.destroystokyo.paper.exception;

import org.bukkit.plugin.Plugin;

/** Stand-in for Paper's ServerPluginException: an exception thrown by a plug-in's code. */
public class ServerPluginException extends ServerException {
    private final Plugin responsiblePlugin;

    public ServerPluginException(String message, Throwable cause, Plugin responsiblePlugin) {
        super(message, cause);
        this.responsiblePlugin = responsiblePlugin;
    }

    public Plugin getResponsiblePlugin() { return responsiblePlugin; }
}
