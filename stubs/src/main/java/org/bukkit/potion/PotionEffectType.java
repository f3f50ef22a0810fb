package org.bukkit.potion;

import java.util.Map;

/** Stand-in for Bukkit's PotionEffectType: a few effects, looked up by name. */
public final class PotionEffectType {
    public static final PotionEffectType BLINDNESS = new PotionEffectType("BLINDNESS");
    public static final PotionEffectType SLOWNESS = new PotionEffectType("SLOWNESS");
    public static final PotionEffectType NAUSEA = new PotionEffectType("NAUSEA");
    private static final Map<String, PotionEffectType> BY_NAME = Map.of("BLINDNESS", BLINDNESS, "SLOWNESS", SLOWNESS, "NAUSEA", NAUSEA);

    private final String name;

    private PotionEffectType(String name) { this.name = name; }

    public static PotionEffectType getByName(String name) { return BY_NAME.get(name); }

    public String getName() { return name; }
}
