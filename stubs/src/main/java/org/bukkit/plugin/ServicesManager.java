/*
 * Keeps one provider per service, with no priorities.
 */
package org.bukkit.plugin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in for Bukkit's ServicesManager: one provider a service. */
public class ServicesManager {
    private final Map<Class<?>, Object> providers = new ConcurrentHashMap<>();

    public <T> void register(Class<T> service, T provider) { providers.put(service, provider); }

    public <T> T load(Class<T> service) { return service.cast(providers.get(service)); }
}
