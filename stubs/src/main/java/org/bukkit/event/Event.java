// Stand-in for the Bukkit API: an event, with the old API's event types and priorities.
package org.bukkit.event;

import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;

public abstract class Event {
    /** The old registerEvent's event types, each with the event it stands for. */
    public enum Type {
        ENTITY_DAMAGE(EntityDamageEvent.class), PLAYER_INTERACT(PlayerInteractEvent.class), PLAYER_MOVE(PlayerMoveEvent.class),
        PLAYER_TOGGLE_SNEAK(PlayerToggleSneakEvent.class), PLAYER_JOIN(PlayerJoinEvent.class), PLAYER_QUIT(PlayerQuitEvent.class),
        PLAYER_KICK(PlayerKickEvent.class);

        private final Class<? extends Event> eventClass;

        Type(Class<? extends Event> eventClass) { this.eventClass = eventClass; }

        public Class<? extends Event> getEventClass() { return eventClass; }
    }

    /** The old registerEvent's priorities, called in the order of the EventPriority of the same name. */
    public enum Priority {
        High, Monitor
    }
}
