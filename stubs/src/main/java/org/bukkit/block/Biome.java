package org.bukkit.block;

/** Stand-in for Bukkit's Biome: the biomes of the stand-in worlds. */
public enum Biome { PLAINS, DESERT, FOREST, OCEAN, NETHER_WASTES, CRIMSON_FOREST }
