/*
 * Loads the plugin's tuning values from the config file into fields that the listeners and player
 * data read through getters. The constructor writes the instruction header and defaults to the
 * saved file before the first load, and reloadConfig rereads the file and runs the same load.
 * Numbers are clamped into range, and material and entity entries accept a numeric id or a name; a
 * name or id that matches nothing is logged, the plugin is disabled and the field becomes null.
 */
package me.LorleRo.parachute;

import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.EntityType;

public class ParachuteSettings {
	// Main
	Parachute plugin;
	// Variables
	private double fallspeedmul;
	private double windmul;
	private double failPossibility;
	private int activeTime;
	private int helmTriggerAlt;
	private String msg1, msg2, msg3, msg4;
	private Material chuteMat;
	private boolean destroyAfterUse;
	private EntityType spawnEntity;
	private EntityType spawnOnFailure;
	
	protected ParachuteSettings(Parachute instance) {
		plugin = instance;
		// Config header and defaults
		plugin.getConfig().options().copyHeader(true);
		plugin.getConfig().options().header("INSTRUCTIONS\n"
			+ "fallSpeedMul: Affects the fall speed of parachute. e.g if value is 0.4, the speed is 40% of normal falling speed\n"
			+ "wind: Speed of the wind aka the horizontal speed of the parachute.\n"
			+ "activeTime: Indicates how long time the parachute is active. Set to 0 if you want an unlimited active time.\n"
			+ "failPossibility: Indicates how possible a parachute malfunction is. (Values: 0.0 to 1.0) e.g value 0.3 is 30% chance\n"
			+ "helmetTriggerAltitude: The number of blocks a player has to fall before the helmet activates the parachute.\n"
			+ "material: The material used for the parachute. (You can use material ID:s or proper entity names)\n"
			+ "spawn: The parachute animal that is spawned when the parachute activates. (You can use entity ID:s or proper entity names)\n"
			+ "spawnOnFailure: The entity that is spawned if the chute fails (You can use entity ID:s or proper entity names) (the failPossibility has to be larger than 0.0)\n"
			+ "destroyAfterUse: Removes the parachute entity after usage to avoid flooding bigger servers with living entities.\n"
			+ "msg1: This message is shown when the parachute active time is almost over.\n"
			+ "msg2: Shown when the parachute activates.\n"
			+ "msg3: Shown when player puts his chute helmet on.\n"
			+ "msg4: Shown when the player takes his chute helmet off.\n"
			+ "NOTE: All above messages can be left empty, if you do not want them to be displayed, by writing '' instead.\n");
		// Copying defaults fills keys absent from the file, and saveConfig writes them out with
		// the header.
		plugin.getConfig().options().copyDefaults(true);
		plugin.saveConfig();
		// Load settings
		loadGlobalSettings();
	}
	
	/**
	 * EntityType.valueOf needs the exact constant name, so a differently cased name fails like an
	 * unknown one; both failures log, disable the plugin and fall through to return null.
	 */
	public EntityType checkEntity(String name) {
		try {
			return EntityType.valueOf(name);
		}
		catch(IllegalArgumentException e) {
			plugin.getLogger().info("Error in config-file: There are no entities with name: "+name);
			plugin.getPluginLoader().disablePlugin(plugin);
		}
		catch(NullPointerException e) {
			plugin.getLogger().info("Error in config-file: You entered an empty name for an entity.");
			plugin.getPluginLoader().disablePlugin(plugin);
		}
		return null;
	}
	
	public EntityType checkEntity(int id) {
		try {
			// A negative id, or one that fromId cannot map, is turned into the same exception so
			// it takes the logging and disable path.
			if(id < 0) {
				throw new IllegalArgumentException();
			}
			EntityType ent = EntityType.fromId(id);
			if(ent == null) {
				throw new IllegalArgumentException();
			}
			return ent;
		}
		catch(IllegalArgumentException e) {
			plugin.getLogger().info("Error in config-file: There are no entities with id: "+id);
			plugin.getPluginLoader().disablePlugin(plugin);
		}
		catch(NullPointerException e) {
			plugin.getLogger().info("Error in config-file: You entered an empty name for an entity.");
			plugin.getPluginLoader().disablePlugin(plugin);
		}
		return null;
	}
	
	public Material checkMaterial(String name) {
		try {
			// Only an exception thrown here triggers the disable path, so an unknown name throws.
			Material m = Material.getMaterial(name);
			if(m == null) {
				throw new IllegalArgumentException();
			}
			return m;
		}
		catch(IllegalArgumentException e) {
			plugin.getLogger().info("Error in config-file: There are no materials with name: "+name);
			plugin.getPluginLoader().disablePlugin(plugin);
		}
		catch(NullPointerException e) {
			plugin.getLogger().info("Error in config-file: You entered an empty name for a material.");
			plugin.getPluginLoader().disablePlugin(plugin);
		}
		return null;
	}
	
	public Material checkMaterial(int id) {
		try {
			if(id < 0) {
				throw new IllegalArgumentException();
			}
			Material m = Material.getMaterial(id);
			if(m == null) {
				throw new IllegalArgumentException();
			}
			return m;
		}
		catch(IllegalArgumentException e) {
			plugin.getLogger().info("Error in config-file: There are no materials with id: "+id);
			plugin.getPluginLoader().disablePlugin(plugin);
		}
		catch(NullPointerException e) {
			plugin.getLogger().info("Error in config-file: You entered an empty name for a material.");
			plugin.getPluginLoader().disablePlugin(plugin);
		}
		return null;
	}
	
	public void loadGlobalSettings() {
		FileConfiguration c = plugin.getConfig();
		// Negative multipliers are raised to zero, for example -0.5 becomes 0.0; nothing caps them
		// from above.
		fallspeedmul = Math.max(0.0, c.getDouble("fallSpeedMul"));
		windmul = Math.max(0.0, c.getDouble("wind"));
		// An activeTime of 0 means the chute is never removed on a timer, since activateChute
		// schedules removal only when it is above 0.
		activeTime = Math.max(0, c.getInt("activeTime"));
		helmTriggerAlt = Math.max(0, c.getInt("helmetTriggerAltitude"));
		// Clamped into 0.0 to 1.0, so 1.7 reads as 1.0 and -0.2 as 0.0.
		failPossibility = Math.min(Math.max(0.0, c.getDouble("failPossibility")),1.0);
		destroyAfterUse = c.getBoolean("destroyAfterUse");
		msg1 = c.getString("msg1");
		msg2 = c.getString("msg2");
		msg3 = c.getString("msg3");
		msg4 = c.getString("msg4");
		// An integer value is tried first; if the key is neither an integer nor a string, chuteMat
		// keeps its previous value.
		if(c.isInt("material")) {
			chuteMat = checkMaterial(c.getInt("material"));
		}
		else if(c.isString("material")) {
			chuteMat = checkMaterial(c.getString("material"));
		}
		
		if(c.isInt("spawn")) {
			spawnEntity = checkEntity(c.getInt("spawn"));
		}
		else if(c.isString("spawn")) {
			spawnEntity = checkEntity(c.getString("spawn"));
		}
		
		if(c.isInt("spawnOnFailure")) {
			spawnOnFailure = checkEntity(c.getInt("spawnOnFailure"));
		}
		else if(c.isString("spawnOnFailure")) {
			spawnOnFailure = checkEntity(c.getString("spawnOnFailure"));
		}
	}
	
	/**
	 * The file is reread before loading so edits on disk take effect without a restart.
	 */
	public void reloadConfig() {
		// Reloads config file
		plugin.reloadConfig();
		// Reloads the settings
		loadGlobalSettings();
	}
	
	// Getters
	
	public double getFallSpeedMul() {
		// Multiplies the player's vertical velocity on each move while gliding, so 0.4 leaves 40%
		// of it.
		return fallspeedmul;
	}
	
	public double getWindMul() {
		return windmul;
	}
	
	public int getActiveTime() {
		// In seconds; activateChute multiplies by 20 ticks, so 10 sends the warning at tick 160
		// and removes the chute at tick 200.
		return activeTime;
	}
	
	public int getHelmTriggerAlt() {
		// Blocks the player must drop below the highest point reached in air before the helmet
		// opens the chute.
		return helmTriggerAlt;
	}
	
	public double getFailPossibility() {
		return failPossibility;
	}
	
	public String getMsg1() {
		// Callers skip sending any message that is an empty string.
		return msg1;
	}
	
	public String getMsg2() {
		return msg2;
	}
	
	public String getMsg3() {
		return msg3;
	}
	
	public String getMsg4() {
		return msg4;
	}
	
	public Material getChuteMat() {
		return chuteMat;
	}
	
	public EntityType getSpawnEntity() {
		return spawnEntity;
	}
	
	public EntityType getSpawnOnFail() {
		return spawnOnFailure;
	}
	
	public boolean isDestroyAfterUse() {
		// True removes the chute entity after use; false ejects the player, sets the entity on
		// fire and reverses its horizontal motion.
		return destroyAfterUse;
	}
}
