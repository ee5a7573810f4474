// Stand-in for the Bukkit API: the old entity listener, whose method registerEvent calls by type.
package org.bukkit.event.entity;

import org.bukkit.event.Listener;

public class EntityListener implements Listener {
    public void onEntityDamage(EntityDamageEvent event) {
    }
}
