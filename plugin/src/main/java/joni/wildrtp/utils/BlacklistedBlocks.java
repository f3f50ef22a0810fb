package joni.wildrtp.utils;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.Material;

public final class BlacklistedBlocks {
    /**
     * Every leaf block of the running server, for the "LEAVES" keyword.
     */
    public static final Set<Material> LEAF_MATERIALS = Arrays.stream(Material.values())
            .filter(m -> m.name().endsWith("_LEAVES"))
            .collect(Collectors.toCollection(() -> EnumSet.noneOf(Material.class)));
}
