// Stand-in for the Bukkit API's scheduler and the server's clock: a delayed task runs when the
// clock has ticked its delay (20 ticks a second); ids count from 1.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private record Task(JavaPlugin plugin, Runnable runnable, long due) {
    }

    private final Map<Integer, Task> tasks = new TreeMap<>();
    private int lastId;
    private long now;

    public int scheduleSyncDelayedTask(JavaPlugin plugin, Runnable runnable, long delay) {
        tasks.put(++lastId, new Task(plugin, runnable, now + Math.max(1, delay)));
        return lastId;
    }

    public void cancelTask(int id) { tasks.remove(id); }

    public void cancelTasks(JavaPlugin plugin) { tasks.values().removeIf(task -> task.plugin == plugin); }

    /** Moves the clock on, running each task that falls due, in the order of their ids. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            now++;
            for (Integer id : new ArrayList<>(tasks.keySet())) {
                Task task = tasks.get(id);
                if (task != null && task.due <= now) {
                    tasks.remove(id);
                    task.runnable.run();
                }
            }
        }
    }
}
