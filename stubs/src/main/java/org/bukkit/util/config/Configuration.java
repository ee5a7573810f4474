// Stand-in for the Bukkit API's old Configuration: one YAML file with a header of its leading
// comment lines, written as given; a getter with a default sets a missing key, so save() writes it.
package org.bukkit.util.config;

import java.io.File;

import org.bukkit.configuration.file.FileConfiguration;

public class Configuration extends FileConfiguration {
    private final File file;
    private String header;

    public Configuration(File file) { this.file = file; }

    public void load() { header = read(file); }
    public void save() { write(file, header == null ? "" : header, values); }
    public String getHeader() { return header; }
    public void setHeader(String header) { this.header = header.endsWith("\n") ? header : header + "\n"; }

    private Object getOrSet(String path, Object def) { return values.computeIfAbsent(path, key -> def); }
    public double getDouble(String path, double def) { return getOrSet(path, def) instanceof Number n ? n.doubleValue() : def; }
    public int getInt(String path, int def) { return getOrSet(path, def) instanceof Number n ? n.intValue() : def; }
    public boolean getBoolean(String path, boolean def) { return getOrSet(path, def) instanceof Boolean b ? b : def; }
}
