package me.clip.placeholderapi.expansion;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

/** Stand-in for PlaceholderAPI's expansion: register() hands it to the stand-in PlaceholderAPI. */
public abstract class PlaceholderExpansion {
    public abstract String getIdentifier();
    public abstract String getAuthor();
    public abstract String getVersion();

    public boolean persist() { return false; }

    public String onRequest(OfflinePlayer player, String params) { return null; }

    /**
     * Always true here; PlaceholderAPI's returns false when registration fails.
     */
    public boolean register() {
        Bukkit.getServer().expansions.put(getIdentifier().toLowerCase(), this);
        return true;
    }
}
