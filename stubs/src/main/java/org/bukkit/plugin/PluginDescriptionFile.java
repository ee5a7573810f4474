// Stand-in for the Bukkit API: what a plug-in's plugin.yml says of it.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {
    private final String name, version, main;
    private final Map<String, String> usages = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public PluginDescriptionFile(InputStream in) {
        Map<String, Object> yaml = new Yaml().load(in);
        // A missing name, version or main becomes the string "null" here, where Bukkit throws
        // InvalidDescriptionException.
        name = String.valueOf(yaml.get("name"));
        version = String.valueOf(yaml.get("version"));
        main = String.valueOf(yaml.get("main"));
        Map<String, Map<String, Object>> commands = (Map<String, Map<String, Object>>) yaml.getOrDefault("commands", Map.of());
        commands.forEach((command, keys) -> usages.put(command, keys == null ? "/<command>" : String.valueOf(keys.getOrDefault("usage", "/<command>"))));
    }

    public String getName() { return name; }
    public String getMain() { return main; }

    /** Each command with its usage. */
    public Map<String, String> getCommands() { return usages; }

    public String getFullName() { return name + " v" + version; }
}
