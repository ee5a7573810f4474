/*
 * onEntityDamage cancels fall damage only, and only for a player for whom the plugin's
 * isChuteActive returns true. Other causes and other entities pass through untouched.
 */
package me.LorleRo.parachute;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;

/**
 * Cancels fall damage to a player whose chute is open.
 */
public class ParachuteEntityListener implements Listener
{
	/**
	 * The field is static, so each new listener replaces the plugin that every instance uses.
	 */
	public static Parachute plugin;
	
	public ParachuteEntityListener(Parachute instance)
	{
		plugin = instance;
	}

	@EventHandler(priority=EventPriority.HIGH)
	public void onEntityDamage(EntityDamageEvent event)
	{
		if(event.getCause() == EntityDamageEvent.DamageCause.FALL && event.getEntity() instanceof Player
				&& plugin.isChuteActive((Player) event.getEntity()))
			event.setCancelled(true);
	}
}
