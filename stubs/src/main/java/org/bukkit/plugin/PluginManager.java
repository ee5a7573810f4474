// Stand-in for the Bukkit API's PluginManager and the server's plug-in loader: loads a plug-in jar
// (or classes folder) as a server does, enables and disables it, and registers its listeners and
// calls them.
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private record Handler(JavaPlugin plugin, Listener listener, Method method, Class<?> event, EventPriority priority) {
    }

    private final Server server;
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final List<Handler> handlers = new ArrayList<>();

    public PluginManager(Server server) { this.server = server; }

    /** Reads plugin.yml and creates the main class in a class loader of its own that looks in the jar first. */
    public JavaPlugin loadPlugin(File file) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, getClass().getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                synchronized (getClassLoadingLock(name)) {
                    Class<?> loaded = findLoadedClass(name);
                    if (loaded != null) return loaded;
                    try {
                        return findClass(name);
                    } catch (ClassNotFoundException e) {
                        return super.loadClass(name, resolve);
                    }
                }
            }
        };
        PluginDescriptionFile description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new PluginDescriptionFile(in);
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.initialize(server, description, new File(server.getRoot(), "plugins/" + description.getName()), file, loader);
        plugins.add(plugin);
        return plugin;
    }

    public void enablePlugin(JavaPlugin plugin) { plugin.setEnabled(true); }

    /** Calls onDisable, then unregisters the plug-in's listeners and cancels its tasks. */
    public void disablePlugin(JavaPlugin plugin) {
        if (!plugin.isEnabled()) return;
        plugin.setEnabled(false);
        handlers.removeIf(handler -> handler.plugin == plugin);
        server.getScheduler().cancelTasks(plugin);
    }

    /** Disables every plug-in and loads and enables it again from its file. */
    public void reload() throws Exception {
        for (JavaPlugin old : List.copyOf(plugins)) {
            disablePlugin(old);
            plugins.remove(old);
            enablePlugin(loadPlugin(old.getFile()));
        }
    }

    /** The command of that name of an enabled plug-in, or null. */
    public Command getCommand(String name) {
        for (JavaPlugin plugin : plugins) {
            if (plugin.isEnabled() && plugin.getCommand(name) != null) return plugin.getCommand(name);
        }
        return null;
    }

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation != null && method.getParameterCount() == 1) {
                handlers.add(new Handler(plugin, listener, method, method.getParameterTypes()[0], annotation.priority()));
            }
        }
    }

    /** The old registration: the listener's method for the type, named as the event is (onPlayerMove for PlayerMoveEvent). */
    public void registerEvent(Event.Type type, Listener listener, Event.Priority priority, JavaPlugin plugin) {
        Class<? extends Event> event = type.getEventClass();
        try {
            Method method = listener.getClass().getMethod("on" + event.getSimpleName().replace("Event", ""), event);
            handlers.add(new Handler(plugin, listener, method, event, EventPriority.valueOf(priority.name().toUpperCase())));
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(listener + " has no method for " + type, e);
        }
    }

    /** Calls the handlers of this event from the first priority to the last; one that throws is logged. */
    public void callEvent(Event event) {
        List<Handler> called = handlers.stream().filter(handler -> handler.event == event.getClass())
                .sorted(Comparator.comparing(Handler::priority)).toList();
        for (Handler handler : called) {
            if (!handler.plugin.isEnabled()) continue;
            try {
                handler.method.invoke(handler.listener, event);
            } catch (ReflectiveOperationException e) {
                Logger.getLogger("Minecraft").severe("Could not pass " + event.getClass().getSimpleName() + " to "
                        + handler.plugin.getDescription().getFullName() + ": " + (e.getCause() != null ? e.getCause() : e));
            }
        }
    }
}
