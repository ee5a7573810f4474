// Stand-in for the Bukkit API: handlers are called from the first priority to the last.
package org.bukkit.event;

public enum EventPriority {
    NORMAL, HIGH, MONITOR
}
