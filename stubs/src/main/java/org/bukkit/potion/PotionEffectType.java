/*
 * Knows only BLINDNESS; any other name gives null.
 */
package org.bukkit.potion;

import java.util.Map;

/** Stand-in for Bukkit's PotionEffectType: an effect, looked up by name. */
public final class PotionEffectType {
    public static final PotionEffectType BLINDNESS = new PotionEffectType("BLINDNESS");
    private static final Map<String, PotionEffectType> BY_NAME = Map.of("BLINDNESS", BLINDNESS);

    private final String name;

    private PotionEffectType(String name) { this.name = name; }

    public static PotionEffectType getByName(String name) { return BY_NAME.get(name); }

    public String getName() { return name; }
}
