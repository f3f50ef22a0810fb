package org.bukkit;

import org.bukkit.block.Biome;

/**
 * Stand-in for a Bukkit world. Blocks and biomes are computed from the coordinates: a normal world
 * with hills, sea at y 62, lava pools, leaf bushes in forests and sand in deserts, or a nether-like
 * world with a bedrock roof at y 127, a cave above a wavy floor and lava lakes.
 */
public class World {
    private final String name;
    private final boolean roof;

    public World(String name, boolean roof) {
        this.name = name;
        this.roof = roof;
    }

    public String getName() { return name; }
    public boolean hasCeiling() { return roof; }
    public int getMinHeight() { return roof ? 0 : -64; }

    public Location getSpawnLocation() { return new Location(this, 0.5, getHighestBlockYAt(0, 0) + 1, 0.5); }

    private int ground(int x, int z) {
        return roof ? 40 + (int) (8 * Math.sin(x / 23.0) * Math.cos(z / 31.0))
                : 64 + (int) (12 * Math.sin(x / 37.0) * Math.cos(z / 29.0));
    }

    private boolean lava(int x, int z) {
        return roof ? ground(x, z) < 35 : Math.floorMod(x, 41) < 3 && Math.floorMod(z, 37) < 3;
    }

    private boolean bush(int x, int z) {
        return getBiome(x, 0, z) == Biome.FOREST && !lava(x, z) && Math.floorMod(3 * x + 5 * z, 4) != 0;
    }

    public Biome getBiome(int x, int y, int z) {
        int cell = Math.floorMod(Math.floorDiv(x, 128) * 7 + Math.floorDiv(z, 128) * 13, 4);
        if (roof) return cell < 2 ? Biome.NETHER_WASTES : Biome.CRIMSON_FOREST;
        if (ground(x, z) < 62) return Biome.OCEAN;
        return new Biome[]{Biome.PLAINS, Biome.DESERT, Biome.FOREST, Biome.PLAINS}[cell];
    }

    public int getHighestBlockYAt(int x, int z) {
        if (roof) return 127;
        int g = ground(x, z);
        return bush(x, z) ? g + 1 : Math.max(g, 62);
    }

    public Material getType(int x, int y, int z) {
        int g = ground(x, z);
        if (y <= getMinHeight()) return Material.BEDROCK;
        if (roof) {
            if (y == 127) return Material.BEDROCK;
            if (y > 127 || y > g && y <= g + 5 + (int) (3 * Math.cos((x + z) / 17.0))) return Material.AIR;
            return y == g && lava(x, z) ? Material.LAVA : Material.NETHERRACK;
        }
        if (y == g + 1 && bush(x, z)) return Material.OAK_LEAVES;
        if (y > g) return y <= 62 ? Material.WATER : Material.AIR;
        if (y < g) return Material.STONE;
        if (lava(x, z)) return Material.LAVA;
        return getBiome(x, y, z) == Biome.DESERT ? Material.SAND : Material.GRASS_BLOCK;
    }
}
