// Stand-in for the Bukkit API's JavaPlugin: a loaded plug-in with its description, data folder
// (plugins/<name>/), commands, logger and configuration.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.util.config.Configuration;

public abstract class JavaPlugin {
    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder, file;
    private URLClassLoader loader;
    private Logger logger;
    private final Map<String, Command> commands = new HashMap<>();
    private boolean enabled;
    private FileConfiguration config;
    private Configuration configuration;

    public final void initialize(Server server, PluginDescriptionFile description, File dataFolder, File file, URLClassLoader loader) {
        this.server = server;
        this.description = description;
        this.dataFolder = dataFolder;
        this.file = file;
        this.loader = loader;
        // A plain logger named after the plug-in here, where Bukkit's getLogger gives a
        // PluginLogger that prefixes each message with the plug-in's name.
        logger = Logger.getLogger("Minecraft." + description.getName());
        description.getCommands().forEach((name, usage) -> commands.put(name, new Command(usage)));
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    /** Marks the plug-in, then calls onEnable or onDisable, so a plug-in that disables itself in onEnable stays disabled. */
    public final void setEnabled(boolean enabled) {
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        if (enabled) onEnable();
        else onDisable();
    }

    public final boolean isEnabled() { return enabled; }
    public final Server getServer() { return server; }
    public final PluginDescriptionFile getDescription() { return description; }
    public final File getFile() { return file; }
    public final Logger getLogger() { return logger; }
    /**
     * Gives the server's PluginManager here, where Bukkit returns the plug-in's PluginLoader.
     */
    public final PluginManager getPluginLoader() { return server.getPluginManager(); }
    public final Command getCommand(String name) { return commands.get(name); }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    /** Reads plugins/<name>/config.yml over the defaults of the jar's config.yml. */
    public void reloadConfig() {
        config = new FileConfiguration();
        config.load(new File(dataFolder, "config.yml"));
        URL defaults = loader.findResource("config.yml");
        if (defaults == null) return;
        try (InputStream in = defaults.openStream()) {
            config.setDefaults(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void saveConfig() { getConfig().save(new File(dataFolder, "config.yml")); }

    /** The old configuration, plugins/<name>/config.yml, loaded when first asked for. */
    public Configuration getConfiguration() {
        if (configuration == null) {
            configuration = new Configuration(new File(dataFolder, "config.yml"));
            configuration.load();
        }
        return configuration;
    }
}
