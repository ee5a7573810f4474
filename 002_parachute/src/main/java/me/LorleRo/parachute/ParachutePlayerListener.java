package me.LorleRo.parachute;

import java.util.Random;

import org.bukkit.Material;
import org.bukkit.entity.Chicken;
import org.bukkit.entity.CreatureType;
import org.bukkit.entity.Entity;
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

public class ParachutePlayerListener implements Listener {
    /**
     * Static, so every new listener instance overwrites the plugin reference shared by all of
     * them.
     */
    public static Parachute plugin;
    private static Random rndGen = new Random();
    
	public ParachutePlayerListener(Parachute instance)
	{
        plugin = instance;
	}

	@EventHandler(priority=EventPriority.MONITOR)
	public void onPlayerQuit(PlayerQuitEvent event)
	{
		plugin.removePlayerTrackers(event.getPlayer());
	}

	@EventHandler(priority=EventPriority.MONITOR)
	public void onPlayerJoin(PlayerJoinEvent event)
	{
		Player player = event.getPlayer();
		// Players without permission are explicitly marked disabled, not left unset.
		if(!player.hasPermission("parachute.enable"))
		{
			plugin.enableChute(player, false);
			return;
		}

		PlayerInventory inventory = player.getInventory();

		if(inventory.getHelmet().getType().equals(Material.EGG))
		{
			plugin.enableChute(player, true);
			plugin.addPlayerLocation(player);
			player.sendMessage("ChuteHelmet is on!");
		}
	}

	@EventHandler(priority=EventPriority.MONITOR)
	public void onPlayerKick(PlayerKickEvent event)
	{
		plugin.removePlayerTrackers(event.getPlayer());
	}
	
	public boolean getChuteFailure()
	{
		double failChance = plugin.getFailPossibility();
		
		// nextDouble is in [0, 1), so a chance of 1 always fails. With 0, a failure happens only
		// when exactly 0.0 is drawn.
		if(rndGen.nextDouble() <= failChance)
			return true;

		return false;
	}
	
	public void stopGliding(final Player player)
	{
		//Check if there is a active task
		int taskId = plugin.getPlayerTaskId(player);
		if(taskId != -1)
			plugin.getServer().getScheduler().cancelTask(taskId);

		plugin.toggleChute(player, false);
		plugin.removePlayerLocation(player);
		plugin.setPlayerInAir(player, false);
		plugin.removePlayerTaskId(player);
	}
	
	/**
	 * On failure a silverfish is launched against the player, no passenger is attached, the chute
	 * stays inactive and the task id is -1. On success a chicken rides the player. In both cases
	 * an egg helmet is used up.
	 */
	public void activateChute(final Player player)
	{
		boolean failure = getChuteFailure();
		CreatureType cType;
		if(failure)
			cType = CreatureType.SILVERFISH;
		else
			cType = CreatureType.CHICKEN;

		Entity ent = player.getWorld().spawnCreature(player.getLocation(), cType);

		if(failure)
		{
			//The parachute will fail and the silverfish rams player, moving player the ~opposite dir of movement					
			ent.setVelocity(player.getVelocity().multiply(-1.0));
		}
		else
		{
			player.setPassenger(ent);
			plugin.toggleChute(player, true);
		}
		
		PlayerInventory inventory = player.getInventory();
		
		if(inventory.getHelmet().getType().equals(Material.EGG))
		{
			inventory.setHelmet(null);
			plugin.enableChute(player, false);
		}

		int taskId = -1;

		// Delays are in ticks at 20 per second. With an activeTime of 10, the warning runs at tick
		// 160 and the chute ends at tick 200.
		if(!failure)
		{
			//When the chute time is over the chicken throws an egg
			
			//Warns chicken is getting tired
			plugin.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
				public void run()
				{
					//Checks that the chute is still active, if so warns chicken is getting tired
					if((!player.isEmpty())&&(player.getPassenger() == ent))
						player.sendMessage("Your chicken is getting tired!");
				}
			}, (plugin.getActiveTime()-2)*20); //2 seconds (20 ticks each) before chicken can't fly anymore

			taskId = plugin.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
				public void run()
				{
					plugin.toggleChute(player, false);

					//Eject upon done, the chicken throws an egg and flies off opposite to it
					if(!player.isEmpty())
					{
						Entity c = player.getPassenger();
						player.eject();
						Entity egg = ((Chicken)c).throwEgg();
						// Multiplies component-wise: X and Z reverse at 70% and Y is kept, so the
						// chicken flies away from the thrown egg.
						c.setVelocity(egg.getVelocity().multiply(new Vector(-0.7,1,-0.7)));
						c.setFireTicks(40); //Fiery chicken caramba!!
					}

					plugin.removePlayerLocation(player);
					plugin.setPlayerInAir(player, false);
					plugin.removePlayerTaskId(player);
				}
			}, plugin.getActiveTime()*20); //X amount of seconds (20 ticks)
		}

		// A stored -1 makes stopGliding skip cancelTask.
		plugin.setPlayerTaskId(player, taskId);
	}

	@EventHandler(priority=EventPriority.MONITOR)
	public void onPlayerInteract(PlayerInteractEvent event)
	{
		Player player = event.getPlayer();
		if(!player.hasPermission("parachute.enable"))
			return;

		PlayerInventory inventory = player.getInventory();
		ItemStack stack = inventory.getItemInHand();

		if(stack.getAmount() > 0)
		{
			Material type = stack.getType();
			Action action = event.getAction();
			
			// Eggs are ignored while a chute is active, so a second chute can't be started
			// mid-glide.
			if(type.equals(Material.EGG) && (!plugin.isChuteActive(player)))
			{
				if(action == Action.LEFT_CLICK_BLOCK || action == Action.LEFT_CLICK_AIR)
				{
					//Whether an egg was used and must be taken from the hand
					boolean reduce = false;
					
					if(!plugin.isHelmetActive())
					{
						activateChute(player);
						reduce = true;
					}
					else
					{
						//Only put the egg into an empty helmet slot
						if(inventory.getHelmet().getAmount() < 1)
						{
							//Sets helmet slot to egg and pref values
							inventory.setHelmet(new ItemStack(Material.EGG, 1));
							plugin.enableChute(player,true);
							reduce = true;
							player.sendMessage("ChuteHelmet on!");
						}
					}

					if(reduce)
					{
						// Starts height tracking. Without it, updatePlayerLocation never reports a
						// change for the helmet.
						plugin.addPlayerLocation(player);
						
						// The last egg empties the hand instead of leaving an amount of 0.
						if(stack.getAmount() > 1)
							stack.setAmount(stack.getAmount() - 1);
						else
							inventory.setItemInHand(null);
					}

					// Resends the inventory so the client shows the changed helmet and hand.
					player.updateInventory();
				}
			}
		}
	}
	
	@EventHandler(priority=EventPriority.HIGH)
	public void onPlayerMove(PlayerMoveEvent event)
	{
		Player player = event.getPlayer();
		// The stored flag is used by default. It is re-read from the world only while a chute is
		// active.
		boolean inAir = plugin.getPlayerInAir(player);
		
		if(plugin.isChuteActive(player))
		{
			//If the player no longer carries a passenger, stop gliding
			if(player.isEmpty())
			{
				//Stops the gliding
				stopGliding(player);
				
				// Returning here skips the velocity change below, so a player whose chicken is
				// gone falls normally.
				return;
			}
			
			//if parachute is active we check if player on ground
			inAir = plugin.isPlayerInAir(player);
		}
		
		//If the helmet is on and the player's height changed
		if(plugin.isChuteEnabled(player) && plugin.updatePlayerLocation(player))
		{
			//Checks if player has fallen far enough
			if(plugin.isPlayerFreefalling(player))
			{
				activateChute(player); //Auto
				player.sendMessage("Parachute activated!");
			}
		}

		//Glide only while the player is in the air
		if(inAir)
		{
			// Horizontal speed follows the facing direction times wind, and vertical speed is
			// scaled. For example, -0.8 with a fallSpeedMul of 0.4 becomes -0.32. Each move event
			// scales the current speed again.
			Vector vel = player.getVelocity();
			Vector dir = player.getLocation().getDirection();

			//Slows down falling
			player.setVelocity(new Vector(dir.getX()*plugin.getWindMul(),vel.getY()*plugin.getFallSpeedMul(),dir.getZ()*plugin.getWindMul()));
		}
	}

	@EventHandler(priority=EventPriority.MONITOR)
	public void onPlayerToggleSneak(PlayerToggleSneakEvent event)
	{
		//Sneaking stops gliding
		Player player = event.getPlayer();
		
		// Only a chicken passenger ends the glide on sneak. Other passengers are left alone.
		if((!player.isEmpty())&&(player.getPassenger() instanceof Chicken))
		{
			//Stops the gliding
			stopGliding(player);
			
			// stopGliding does not eject, so the chicken is dropped here.
			player.eject();
		}
	}
}
