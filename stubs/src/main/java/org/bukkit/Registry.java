package org.bukkit;

import java.util.Arrays;

import org.bukkit.block.Biome;

/** Stand-in for Bukkit's Registry: looks the stand-in biomes up by key. */
public interface Registry<T> {
    Registry<Biome> BIOME = key -> !key.getNamespace().equals("minecraft") ? null
            : Arrays.stream(Biome.values()).filter(b -> b.name().equalsIgnoreCase(key.getKey())).findFirst().orElse(null);

    T get(NamespacedKey key);
}
