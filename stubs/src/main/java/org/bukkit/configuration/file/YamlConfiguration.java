package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** Stand-in for Bukkit's YamlConfiguration on SnakeYAML: dotted paths into nested maps. */
public class YamlConfiguration {
    private Map<String, Object> root = new LinkedHashMap<>();

    /** A missing or unreadable file gives an empty configuration, as in Bukkit. */
    @SuppressWarnings("unchecked")
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            if (new Yaml().load(Files.readString(file.toPath())) instanceof Map<?, ?> map) {
                config.root = (Map<String, Object>) map;
            }
        } catch (Exception ignored) {
        }
        return config;
    }

    public Object get(String path) {
        Object current = root;
        // Keys stay as SnakeYAML gives them, so a number key such as 1 is not found by the path
        // "1", which Bukkit would find.
        for (String part : path.split("\\.")) {
            if (!(current instanceof Map<?, ?> map)) return null;
            current = map.get(part);
        }
        return current;
    }

    public boolean contains(String path) { return get(path) != null; }
    public boolean isConfigurationSection(String path) { return get(path) instanceof Map; }
    public String getString(String path) { return get(path) == null ? null : get(path).toString(); }
    public boolean getBoolean(String path) { return getBoolean(path, false); }
    public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean b ? b : def; }
    /**
     * A numeric string gives 0 here, whereas Bukkit's getInt would parse it.
     */
    public int getInt(String path) { return get(path) instanceof Number n ? n.intValue() : 0; }
    public List<?> getList(String path) { return get(path) instanceof List<?> list ? list : null; }

    /** Sections on the way are created, replacing a plain value; null removes the value. */
    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] parts = path.split("\\.");
        Map<String, Object> section = root;
        for (int i = 0; i < parts.length - 1; i++) {
            if (!(section.get(parts[i]) instanceof Map)) {
                if (value == null) return;
                section.put(parts[i], new LinkedHashMap<String, Object>());
            }
            section = (Map<String, Object>) section.get(parts[i]);
        }
        if (value == null) section.remove(parts[parts.length - 1]);
        else section.put(parts[parts.length - 1], value);
    }

    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        Files.writeString(file.toPath(), new Yaml(options).dump(root));
    }
}
