package me.LorleRo.parachute;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.util.Vector;

/**
 * Creates and removes player data, and drives activation by click, by helmet freefall and by
 * sneaking.
 */
public class ParachutePlayerListener implements Listener {
	public static Parachute plugin;
	
	public ParachutePlayerListener(Parachute instance) {
		plugin = instance;
	}
	
	// PlayerQuitEvent
	@EventHandler (priority = EventPriority.MONITOR)
	public void onPlayerQuit(final PlayerQuitEvent event) {
		// removePlayerData tolerates a player with no entry, so a kick followed by a quit is
		// harmless.
		plugin.removePlayerData(event.getPlayer());
	}
	
	// PlayerKickEvent
	@EventHandler (priority = EventPriority.MONITOR)
	public void onPlayerKick(final PlayerKickEvent event) {
		plugin.removePlayerData(event.getPlayer());
	}
	
	// PlayerJoinEvent
	@EventHandler (priority = EventPriority.MONITOR)
	public void onPlayerJoin(final PlayerJoinEvent event) {
		Player player = event.getPlayer();
		// addPlayerData ignores this if the player already has an entry.
		plugin.addPlayerData(player, new ParachutePlayerData(player, plugin));
	}
	
	// PlayerInteractEvent
	/** activates the parachute when the player left-clicks with it in hand
	  */
	@EventHandler (priority = EventPriority.MONITOR)
	public void onPlayerInteract(final PlayerInteractEvent event) {
		Player player = event.getPlayer();
		// Check if player can activate parachute by clicking
		if(player.hasPermission("parachute.enable") && player.hasPermission("parachute.useByClicking")) {
			//Get player data
			ParachutePlayerData d = plugin.getPlayerData(player);
			if(d == null) {
				return;
			}
			// Check if player has a parachute in his hand
			PlayerInventory inventory = player.getInventory();
			ItemStack stack = inventory.getItemInHand();
			// An empty hand has an amount of 0 and is skipped.
			if(stack.getAmount() > 0) {
				Material type = stack.getType();
				Action action = event.getAction();
				// Left clicks only, and never while a chute is active, so each activation uses one
				// item.
				if(type.equals(plugin.settings.getChuteMat()) && !d.isChuteActive() && (action == Action.LEFT_CLICK_BLOCK || action == Action.LEFT_CLICK_AIR)) {
					d.activateChute();
					// Remove parachute from inventory
					if(stack.getAmount() > 1) {
						stack.setAmount(stack.getAmount()-1);
					}
					else {
						// The last item in the hand empties the hand.
						inventory.setItemInHand(null);
					}
				}
			}
		}
	}
	
	// PlayerMoveEvent
	/** handles helmet activation and gliding
	  */
	@EventHandler (priority = EventPriority.HIGH)
	public void onPlayerMove(final PlayerMoveEvent event) {
		Player player = event.getPlayer();
		//Get player data
		ParachutePlayerData d = plugin.getPlayerData(player);
		if(d == null) {
			return;
		}
		// This starts from the stored flag, and while a chute is active it is recomputed from the
		// block below.
		boolean inAir = d.getPlayerInAir();
		// Only execute isPlayerInAir() method if player has chute attached
		if(d.isChuteActive()) {
			// Make a check if player has a parachute animal, if not, remove parachute
			if(player.isEmpty()) {
				// An active chute with no passenger (entity gone or dismounted) is stopped, and no
				// glide is applied.
				d.stopGliding();
				return;
			}
			else {
				inAir = d.isPlayerInAir();
			}
		}
		
		// Check for freefalling player, activate if true
		if(!d.isChuteActive() && d.isUseChuteHelmet()) {
			// Freefall is only checked when the block position changed, so the altitude is tracked
			// per block rather than per move event.
			if(d.updatePlayerLocation()) {
				if(d.isPlayerFreefalling()) {
					d.activateChute();
				}
			}
		}
		
		// Check if player is in air, and should glide
		if(inAir) {
			Vector vel = player.getVelocity();
			Vector dir = player.getLocation().getDirection();
			// Horizontal speed follows the look direction times wind, and vertical speed is scaled
			// by fallSpeedMul. Example: wind 0.5 facing +X, y -1.0, fallSpeedMul 0.4 gives (0.5,
			// -0.4, 0).
			player.setVelocity(new Vector(dir.getX()*plugin.settings.getWindMul(), vel.getY()*plugin.settings.getFallSpeedMul(), dir.getZ()*plugin.settings.getWindMul()));
		}
	}
	
	// PlayerToggleSneakEvent
	/** sneaking releases an active parachute
	  */
	@EventHandler (priority = EventPriority.MONITOR)
	public void onPlayerToggleSneak(final PlayerToggleSneakEvent event) {
		Player player = event.getPlayer();
		//Get player data
		ParachutePlayerData d = plugin.getPlayerData(player);
		if(d == null) {
			return;
		}
		// If the chute is active disable it
		if(d.isChuteActive()) {
			// Stops the gliding by removing it and stopping other things
			d.stopGliding();
			// Destroy all remaining parachute entities
			if(!player.isEmpty()) {
				// The glide is stopped first, then the passenger entity is removed or burned.
				d.destroyChuteEntity(player.getPassenger());
			}
		}
	}
}
