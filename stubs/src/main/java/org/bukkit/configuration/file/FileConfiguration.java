// Stand-in for the Bukkit API's FileConfiguration: the top-level keys of a YAML file, read and
// written by SnakeYAML, over defaults that the getters fall back to and that saving copies in
// when copyDefaults is on.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
    /** Stand-in for FileConfigurationOptions. */
    public static class Options {
        private boolean copyDefaults, copyHeader;
        private String header;

        public Options copyDefaults(boolean value) { copyDefaults = value; return this; }
        public Options copyHeader(boolean value) { copyHeader = value; return this; }
        public Options header(String value) { header = value; return this; }
    }

    protected final Map<String, Object> values = new LinkedHashMap<>();
    private final Map<String, Object> defaults = new LinkedHashMap<>();
    private final Options options = new Options();

    public Options options() { return options; }

    public void setDefaults(InputStream in) {
        Map<String, Object> map = new Yaml().load(in);
        if (map != null) defaults.putAll(map);
    }

    public void load(File file) { read(file); }

    /** Writes the header as comment lines (with copyHeader), then the values, with the missing defaults when copyDefaults is on. */
    public void save(File file) {
        StringBuilder header = new StringBuilder();
        if (options.copyHeader && options.header != null) {
            options.header.lines().forEach(line -> header.append("# ").append(line).append('\n'));
            header.append('\n');
        }
        Map<String, Object> out = new LinkedHashMap<>();
        if (options.copyDefaults) out.putAll(defaults);
        out.putAll(values);
        write(file, header.toString(), out);
    }

    /** Reads the file's values in place of the ones held, and returns its leading comment lines, or null when it has none. */
    protected String read(File file) {
        values.clear();
        if (!file.exists()) return null;
        try {
            String text = Files.readString(file.toPath());
            Map<String, Object> map = new Yaml().load(text);
            if (map != null) values.putAll(map);
            StringBuilder header = new StringBuilder();
            for (String line : text.split("\n")) {
                if (!line.startsWith("#")) break;
                header.append(line).append('\n');
            }
            return header.length() == 0 ? null : header.toString();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    protected void write(File file, String header, Map<String, Object> map) {
        DumperOptions style = new DumperOptions();
        style.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        try {
            file.getParentFile().mkdirs();
            Files.writeString(file.toPath(), header + new Yaml(style).dump(map));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public Object get(String path) { return values.containsKey(path) ? values.get(path) : defaults.get(path); }
    public double getDouble(String path) { return get(path) instanceof Number n ? n.doubleValue() : 0; }
    public int getInt(String path) { return get(path) instanceof Number n ? n.intValue() : 0; }
    public boolean getBoolean(String path) { return get(path) instanceof Boolean b && b; }
    public boolean isInt(String path) { return get(path) instanceof Integer; }
    public boolean isString(String path) { return get(path) instanceof String; }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }
}
