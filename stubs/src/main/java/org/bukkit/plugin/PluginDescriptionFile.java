/*
 * Reads a YAML map without checks; a missing name gives the text null.
 */
package org.bukkit.plugin;

import java.util.List;
import java.util.Map;

/** Stand-in for Bukkit's PluginDescriptionFile: the values of a plugin.yml. */
public class PluginDescriptionFile {
    private final Map<String, Object> yaml;

    public PluginDescriptionFile(Map<String, Object> yaml) { this.yaml = yaml; }

    public String getName() { return String.valueOf(yaml.get("name")); }
    public String getVersion() { return String.valueOf(yaml.get("version")); }

    @SuppressWarnings("unchecked")
    public List<String> getAuthors() { return (List<String>) yaml.getOrDefault("authors", List.of()); }

    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getCommands() { return (Map<String, Map<String, Object>>) yaml.getOrDefault("commands", Map.of()); }
}
