/*
 * Is set up by init rather than by a plug-in loader, and prints each log record as one line, with
 * level text for all levels but INFO.
 */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

/**
 * Stand-in for Bukkit's JavaPlugin. The stand-in server calls init() before onLoad(); the log is
 * printed as "[NAME] message".
 */
public abstract class JavaPlugin implements Plugin {
    private Server server;
    private PluginDescriptionFile description;
    private URLClassLoader loader;
    private Logger logger;
    private boolean enabled;

    public final void init(Server server, PluginDescriptionFile description, URLClassLoader loader) {
        this.server = server;
        this.description = description;
        this.loader = loader;
        this.logger = new Logger(description.getName(), null) { };
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord r) {
                String level = r.getLevel() == Level.INFO ? "" : r.getLevel() + ": ";
                server.print("[" + getName() + "] " + level + r.getMessage() + (r.getThrown() == null ? "" : " " + r.getThrown()));
            }

            @Override public void flush() { }
            @Override public void close() { }
        });
    }

    public void onLoad() { }
    public void onEnable() { }
    public void onDisable() { }

    @Override public String getName() { return description.getName(); }
    @Override public boolean isEnabled() { return enabled; }
    public Logger getLogger() { return logger; }
    public PluginDescriptionFile getDescription() { return description; }
    public File getDataFolder() { return new File(server.root, "plugins/" + getName()); }
    public PluginCommand getCommand(String name) { return server.commands.get(name); }

    public final void setEnabled(boolean enabled) {
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        if (enabled) onEnable(); else onDisable();
    }

    /** A file packed in the plug-in's own jar, or null. */
    public InputStream getResource(String path) {
        URL url = loader == null ? null : loader.findResource(path);
        try {
            return url == null ? null : url.openStream();
        } catch (IOException e) {
            return null;
        }
    }
}
