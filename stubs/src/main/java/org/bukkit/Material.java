package org.bukkit;

/** Stand-in for Bukkit's Material: the blocks the stand-in worlds are made of. */
public enum Material {
    AIR(false), STONE(true), GRASS_BLOCK(true), SAND(true), WATER(false), LAVA(false), BEDROCK(true),
    NETHERRACK(true), OAK_LEAVES(true);

    private final boolean solid;

    Material(boolean solid) { this.solid = solid; }

    public boolean isSolid() { return solid; }
    public boolean isAir() { return this == AIR; }
}
