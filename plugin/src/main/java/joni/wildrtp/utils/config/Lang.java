package joni.wildrtp.utils.config;

import joni.wildrtp.libs.ColorTranslator;

/**
 * Looks messages up in the current language document on every call, so a reload takes effect
 * without recreating this object.
 */
public class Lang {
    private final ConfigManager configManager;

    public Lang(ConfigManager configManager) {
        this.configManager = configManager;
    }

    /**
     * This method gets a translated message from
     * the language.yml with the given string
     *
     * @param string string to search for in the language.yml
     * @return Message with prefix
     */
    public String get(String string) {
        // A missing key yields the prefix alone.
        return getPrefix() + format(configManager.getLangDocument().getString(string));
    }

    /**
     * Same as get(string) method but without prefix
     *
     * @param string string to search for in the language.yml
     * @return Message without prefix
     */
    public String raw(String string) {
        return format(configManager.getLangDocument().getString(string));
    }

    /**
     * This returns the specified string with
     * the translateColor() and prefix method added
     *
     * @param string string to get the message with prefix from
     * @return Message with prefix
     */
    public String of(String string) {
        return getPrefix() + format(string);
    }

    /**
     * Translates color and replaces \n with newlines
     */
    private String format(final String string) {
        // Null becomes an empty string, and a literal backslash-n written in YAML becomes a line
        // break.
        if (string == null) return "";
        return ColorTranslator.translateColor(string.replace("\\n", "\n"));
    }

    private String getPrefix() {
        // Used only when config.yml has no prefix.
        String prefix = "&8[&2WildRTP&8] &6";
        return ColorTranslator.translateColor(configManager.getConfigDocument().getString("prefix", prefix));
    }
}
