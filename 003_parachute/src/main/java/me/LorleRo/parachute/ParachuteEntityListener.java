package me.LorleRo.parachute;

import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityListener;

/**
 * Parachute entity listener: cancels fall damage to a player whose chute is open.
 */
public class ParachuteEntityListener extends EntityListener {
    public static Parachute plugin;

    public ParachuteEntityListener(Parachute instance) {
        plugin = instance;
    }

    public void onEntityDamage(EntityDamageEvent event) {
        if(event.getCause() == EntityDamageEvent.DamageCause.FALL && event.getEntity() instanceof Player
                && plugin.isChuteActive((Player) event.getEntity()))
            event.setCancelled(true);
    }
}
