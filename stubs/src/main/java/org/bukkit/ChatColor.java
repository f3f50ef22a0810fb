package org.bukkit;

/** Stand-in for Bukkit's ChatColor: the colours the plug-in names and the code translation. */
public enum ChatColor {
    GOLD('6'), WHITE('f');

    private final char code;

    ChatColor(char code) { this.code = code; }

    public static String translateAlternateColorCodes(char altChar, String text) {
        return text.replaceAll(java.util.regex.Pattern.quote(String.valueOf(altChar)) + "([0-9a-fk-orA-FK-OR])", "\u00a7$1");
    }

    public static String stripColor(String text) { return text.replaceAll("\u00a7[0-9a-fk-orA-FK-OR]", ""); }

    @Override
    public String toString() { return "\u00a7" + code; }
}
