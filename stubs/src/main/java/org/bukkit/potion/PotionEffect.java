/*
 * Keeps only type and duration; amplifier and flags are dropped.
 */
package org.bukkit.potion;

/** Stand-in for Bukkit's PotionEffect. */
public class PotionEffect {
    private final PotionEffectType type;
    private final int duration;

    public PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient, boolean particles, boolean icon) {
        this.type = type;
        this.duration = duration;
    }

    public PotionEffectType getType() { return type; }
    public int getDuration() { return duration; }
}
