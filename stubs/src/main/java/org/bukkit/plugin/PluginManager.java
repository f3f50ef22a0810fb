/*
 * Keeps plug-ins by name and their handler methods sorted by priority, and dispatches each event
 * to the handlers of enabled plug-ins; disabling drops them.
 */
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.destroystokyo.paper.event.server.ServerExceptionEvent;
import org.bukkit.Server;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/** Stand-in for Bukkit's PluginManager: the loaded plug-ins and their event handlers. */
public class PluginManager {
    private record Handler(Plugin plugin, Listener listener, Method method, EventHandler annotation) { }

    private final Server server;
    public final Map<String, JavaPlugin> plugins = new ConcurrentHashMap<>();
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();

    public PluginManager(Server server) { this.server = server; }

    public Plugin getPlugin(String name) { return plugins.get(name); }

    public boolean isPluginEnabled(String name) {
        Plugin plugin = plugins.get(name);
        return plugin != null && plugin.isEnabled();
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are scanned here, while Bukkit also registers a listener's
        // non-public handler methods.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation != null) {
                method.setAccessible(true);
                handlers.add(new Handler(plugin, listener, method, annotation));
            }
        }
        handlers.sort(Comparator.comparing(h -> h.annotation().priority()));
    }

    /** Calls the handlers; a handler's exception is passed to the server as Paper does. */
    public void callEvent(Event event) {
        for (Handler h : handlers) {
            // Unlike Bukkit, the annotation's ignoreCancelled flag is never checked.
            if (!h.method().getParameterTypes()[0].isInstance(event) || !h.plugin().isEnabled()) continue;
            try {
                h.method().invoke(h.listener(), event);
            } catch (InvocationTargetException e) {
                if (!(event instanceof ServerExceptionEvent)) {
                    server.pluginError(h.plugin(), "passing " + event.getClass().getSimpleName(), e.getCause());
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) return;
        ((JavaPlugin) plugin).setEnabled(false);
        handlers.removeIf(h -> h.plugin() == plugin);
    }
}
