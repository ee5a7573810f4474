package me.LorleRo.parachute;

import java.util.Random;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.util.Vector;

/**
 * Per-player chute state: whether the chute is active, whether helmet activation is armed, the
 * highest altitude for freefall detection, and the id of the scheduled removal task.
 */
class ParachutePlayerData {
	// Player
	private final Player player;
	
	// Settings
	private ParachuteSettings s;
	private ParachuteBlockCoord playerLocation;
	private boolean playerInAir;
	private boolean useChuteHelmet;
	private boolean chuteActive;
	private int highestAltitude;
	private int playerTaskId;
	
	// Plugin
	Parachute plugin;
	
	// Random generator
	private static Random rndGen = new Random();
	
	protected ParachutePlayerData(Player p, Parachute instance) {
		plugin = instance;
		player = p;
		s = plugin.settings;
		playerLocation = new ParachuteBlockCoord(p.getLocation().getBlockY());
		// -1 means no removal task is scheduled.
		playerTaskId = -1;
		useChuteHelmet = false; // default
		// Check if player has the proper permissions, user can't use chute helmet without permission
		if(player.hasPermission("parachute.enable") && player.hasPermission("parachute.freefallHelmet")) {
			// get the helmet stack object
			ItemStack helmet = player.getInventory().getHelmet();
			// check if we have a null helmet stack
			if(helmet == null) {
				// No helmet means helmet activation stays off.
				return;
			}
			// enable the chute helmet if player is wearing parachute helmet.
			if(helmet.getType().equals(plugin.settings.getChuteMat())) {
				useChuteHelmet(true);
				if(!plugin.settings.getMsg3().isEmpty()) {
					player.sendMessage(plugin.settings.getMsg3());
				}
			}
		}
		
	}
	
	protected void useChuteHelmet(boolean use) {
		useChuteHelmet = use;
	}
	
	protected void toggleChute(boolean active) {
		chuteActive = active;
	}
	
	protected boolean isUseChuteHelmet() {
		return useChuteHelmet;
	}
	
	protected boolean isChuteActive() {
		return chuteActive;
	}
	
	protected boolean isPlayerInAir() {
		Location loc = player.getLocation();
		// Checks the block below the feet block. Only AIR counts as in air, so water or any other
		// block below counts as ground.
		loc.setY(loc.getBlockY()-1);

		if(player.getWorld().getBlockAt(loc).getType().equals(Material.AIR)) {
			return true;
		}
		return false;
	}
	
	protected void setPlayerInAir(boolean inAir) {
		playerInAir = inAir;
	}
	
	protected boolean getPlayerInAir() {
		return playerInAir;
	}
	
	protected int getHighestAlt() {
		return highestAltitude;
	}
	
	/** records the highest altitude reached by the player
	  */
	protected void setHighestAlt() {
		// Only ever raises the value. isPlayerFreefalling sets it back to 0.
		if(player.getLocation().getBlockY() > getHighestAlt()) {
			highestAltitude = player.getLocation().getBlockY();
		}
	}
	
	protected void setPlayerTaskId(int id) {
		playerTaskId = id;
	}
	
	protected int getPlayerTaskId() {
		// Both 0 and -1 come back as -1, so callers only test for -1.
		if(playerTaskId != 0) {
			return playerTaskId;
		}
		return -1;
	}
	
	/** method for checking if player is free falling!
	  */
	protected boolean isPlayerFreefalling() {
		// check if player is in air
		if(isPlayerInAir()) {
			// check if player has fallen at least the trigger altitude amount of blocks
			setHighestAlt();
			// Example: trigger 10, highest 80, now 70, so 80 - 70 >= 10 is true. The altitude is
			// reset so the next fall is measured from scratch.
			if((getHighestAlt() - player.getLocation().getBlockY()) >= s.getHelmTriggerAlt()) {
				highestAltitude = 0;
				return true;
			}
			// player has not fallen far enough yet
			return false;
		}
		// reset highest altitude
		highestAltitude = 0;
		// Standing on a block clears the recorded height.
		return false;
	}
	
	protected boolean updatePlayerLocation() {
		Location l = player.getLocation();
		// Returns true only when playerLocation reports a different position, and then stores the
		// new one.
		if(playerLocation == null) {
			return false;
		}
		if(playerLocation.equals(l)) {
			return false;
		}
		playerLocation.set(l);
		return true;
	}
	
	public boolean getChuteFailure() {
		double failChance = plugin.settings.getFailPossibility();
		// failChance is clamped to 0.0..1.0 and nextDouble is in [0,1), so 1.0 always fails and
		// 0.3 fails about 30% of the time.
		if(rndGen.nextDouble() <= failChance) {
			return true;
		}
		return false;
	}
	
	/** method for spawning parachute entity, attaching p to it
	  */
	public void activateChute() {
		// Boolean for if the chute malfunctioned, returns true if chute has failed and false if not.
		boolean failure = getChuteFailure();
		// EntityType of the parachute animal
		EntityType cType;
		// Time to see if the chute opened or not
		if(failure) {
			// A failed chute spawns the failure entity and throws it against the player's motion.
			// The player is not attached, and chuteActive stays false.
			cType = plugin.settings.getSpawnOnFail();
		}
		else {
			cType = plugin.settings.getSpawnEntity();
		}
		// Spawn the parachute entity
		Entity ent = player.getWorld().spawnCreature(player.getLocation(), cType);
		// check if chute fails
		if(failure) {
			// apply opposite direction of the free falling player to the parachute
			if(ent != null) {
				ent.setVelocity(player.getVelocity().multiply(-1.0));
			}
		}
		else {
			if(ent != null) {
				// attach player to the entity
				player.setPassenger(ent);
			}
			// Only a successful opening marks the chute active, even if the spawn returned null.
			toggleChute(true);
		}
		
		// get the player inventory
		PlayerInventory inventory = player.getInventory();
		// check if the player is wearing the chute helmet. if so, take it from him
		if(inventory.getHelmet() != null && inventory.getHelmet().getType().equals(plugin.settings.getChuteMat())) {
			// set his helmet slot as empty.
			inventory.setHelmet(null);
			// disable temp. option to activate chute via helmet
			useChuteHelmet(false);
		}
		
		// Add player/chute to disappear after given time.
		int activeTime = plugin.settings.getActiveTime();
		// activeTime 0 means no time limit, and no task is scheduled. A failed chute with a limit
		// stores -1.
		if(activeTime > 0) {
			int taskId = -1;
			if(!failure) {
				plugin.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
					@Override
					public void run() {
						if(!player.isEmpty()) {
							// The warning is only sent while the passenger is still this chute's
							// entity, so a chute opened after sneaking gets no early warning.
							if(player.getPassenger() == ent && !plugin.settings.getMsg1().isEmpty()) {
								player.sendMessage(plugin.settings.getMsg1());
							}
						}
					}
				}, (activeTime-2)*20);
				// Only the removal task id is stored, so stopGliding cancels the removal but not
				// the warning.
				taskId = plugin.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
					@Override
					public void run() {
						toggleChute(false);
						if(!player.isEmpty()) {
							destroyChuteEntity(player.getPassenger());
						}
						setPlayerInAir(false);
						setPlayerTaskId(-1);
					}
				}, activeTime*20);
			}
			setPlayerTaskId(taskId);
		}
		if(!plugin.settings.getMsg2().isEmpty()) {
			player.sendMessage(plugin.settings.getMsg2());
		}
	}
	
	// Glide management
	
	public void stopGliding() {
		// cancel the scheduled chute removal, if any
		int taskId = getPlayerTaskId();
		if(taskId != -1) {
			plugin.getServer().getScheduler().cancelTask(taskId);
		}
		
		// deactivate the chute
		toggleChute(false);
		setPlayerInAir(false);
		setPlayerTaskId(-1);
	}
	
	// Helmet management
	
	public void setHelmet() {
		// get player inventory to put the chute on the helmet slot
		PlayerInventory inventory = player.getInventory();
		// Put one chute item on the helmet slot, it acts as the chute helmet.
		inventory.setHelmet(new ItemStack(plugin.settings.getChuteMat(), 1));
	}
	
	// Method for destroying chute entity
	
	public void destroyChuteEntity(Entity e) {
		// if the plugin is set to destroy the parachute entity after usage the entity will despawn.
		if(plugin.settings.isDestroyAfterUse()) {
			// eject the player from his parachute aka the parachute entity and destroy the now:ejected parachute entity
			player.eject();
			// e must be non-null. Callers pass the passenger only after checking isEmpty.
			e.remove();
		}
		else {
			// eject the player from the parachute animal.
			player.eject();
			// ignite the parachute animal
			e.setFireTicks(60);
			// reverse and dampen the horizontal velocity of the parachute entity
			e.setVelocity(e.getVelocity().multiply(new Vector(-0.7, 1, -0.7)));
		}
	}
}
