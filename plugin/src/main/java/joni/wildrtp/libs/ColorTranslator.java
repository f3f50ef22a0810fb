package joni.wildrtp.libs;

import org.bukkit.ChatColor;

public final class ColorTranslator {
    /**
     * Turns &amp; colour codes into the server's colour codes.
     */
    public static String translateColor(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }
}
