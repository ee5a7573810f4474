/*
 * Cancels fall damage for a player whose parachute is active, first ending the glide and passing
 * the passenger entity to destroyChuteEntity.
 */
package me.LorleRo.parachute;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;

public class ParachuteEntityListener implements Listener {
	public static Parachute plugin;
	
	public ParachuteEntityListener(Parachute instance) {
		plugin = instance;
	}
	
	// EventHandler EntityDamage
	@EventHandler (priority = EventPriority.HIGH)
	public void onEntityDamage(final EntityDamageEvent event) {
		Entity ent = event.getEntity();
		if(ent instanceof Player) {
			Player player = (Player) ent;
			//Get player data
			ParachutePlayerData d = plugin.getPlayerData(player);
			if(d == null) {
				return;
			}
			// Check if parachute is active
			if(d.isChuteActive()) {
				EntityDamageEvent.DamageCause cause = event.getCause();
				// Other damage causes pass through unchanged, even while the chute is active.
				if(cause.equals(EntityDamageEvent.DamageCause.FALL)) {
					// Stop parachute, remove parachute entity, negate damage
					d.stopGliding();
					// destroyChuteEntity dereferences its argument, so it is called only when a
					// passenger is present.
					if(!player.isEmpty()) {
						d.destroyChuteEntity(player.getPassenger());
					}
					// Negate damage
					event.setCancelled(true);
				}
			}
		}
	}
}
