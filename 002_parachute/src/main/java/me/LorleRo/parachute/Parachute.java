/*
 * Main plugin class: on enable it registers the "parachute" command executor and both listeners,
 * and reads clamped config values into fields. Per-player state lives in static maps keyed by
 * Player: the last block height, an in-air flag, a scheduled task id, the highest altitude seen,
 * and whether the chute helmet is enabled or the chute is active. Lookups return false, 0 or -1
 * for players with no entry. removePlayerTrackers drops every entry and cancels any pending task,
 * so it must run when a player leaves.
 */
package me.LorleRo.parachute;

import java.util.HashMap;
import java.util.logging.Logger;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Parachute extends JavaPlugin
{
	//To avoid calculations, they are stored once the config is read
	private double fallspeedmul, windmul;
	/**
	 * Held in seconds; the listener multiplies it by 20 to get scheduler ticks.
	 */
	private int activeTime;
	private boolean automatic;
	private int triggerAlt;
	/**
	 * Kept within 0 to 1 by loadConfig and compared against a random double in the listener.
	 */
	private double failPossibility;
	
	/**
	 * The maps are static, so they are shared by every instance and outlive a single enable cycle
	 * unless entries are removed.
	 */
	private static HashMap<Player,ParachuteBlockCoord> playerLocation = new HashMap<Player,ParachuteBlockCoord>();
	private static HashMap<Player,Boolean> playerInAir = new HashMap<Player,Boolean>();
	/**
	 * A value of -1 from getPlayerTaskId means no scheduled task is stored.
	 */
	private static HashMap<Player,Integer> playerTaskId = new HashMap<Player,Integer>();
	private static HashMap<Player,Integer> highestAltitude = new HashMap<Player,Integer>();
	private static HashMap<Player,Boolean> chuteEnabled = new HashMap<Player,Boolean>();
	private static HashMap<Player,Boolean> chuteActive = new HashMap<Player,Boolean>();
	
	private final ParachutePlayerListener playerListener = new ParachutePlayerListener(this);
	private final ParachuteEntityListener entityListener = new ParachuteEntityListener(this);
    Logger log = Logger.getLogger("Minecraft");
	
    @Override
    public void onDisable()
    {
        log.info(this.getDescription().getFullName() + " disabled.");
    }
    
    @Override
    public void onEnable()
    {
        PluginManager pm = this.getServer().getPluginManager();
        
        getCommand("parachute").setExecutor(new ParachuteCommandManager(this));

        // The config is read before the listeners are registered, so the fields hold configured
        // values before any event handler reads them.
        loadConfig(false);

        pm.registerEvents(this.playerListener, this);
        pm.registerEvents(this.entityListener, this);
        
        log.info(this.getDescription().getFullName() + " - Plugin Enabled.");
    }
	
    protected void loadConfig(boolean reload)
    {
		//Read the config
        if(reload)
        {
        	this.reloadConfig();
        }
        // Header and copyDefaults are set before saveConfig, so the written file carries the
        // instructions and any missing keys with their defaults.
        this.getConfig().options().copyHeader(true);
        this.getConfig().options().header("INSTRUCTIONS\nfallSpeedMul: Affects the fall speed of parachute. e.g if value is 0.4, the speed is 40% of normal falling speed\nwind: Speed of the wind aka the horizontal speed of the parachute.\nactiveTime: Indicates how long time the parachute is active.\nfailPossibility: Indicates how possible a parachute malfunction is. (Values: 0.0 to 1.0) e.g value 0.3 is 30% chance\nfreefallHelmet: If active, the egg is placed in an empty helmet slot and the parachute is activated automatically if player falls.\nhelmetTriggerAltitude: The number of blocks a player has to fall before the helmet activates. (Active if freefallHelmet is active)\n");
        this.getConfig().options().copyDefaults(true);
        // Negative settings are clamped to 0, so -0.5 becomes 0 rather than reversing the motion.
        fallspeedmul = Math.max(0,this.getConfig().getDouble("fallSpeedMul"));
        windmul = Math.max(0,this.getConfig().getDouble("wind"));
        activeTime = Math.max(0,this.getConfig().getInt("activeTime"));
        automatic = this.getConfig().getBoolean("freefallHelmet");
        triggerAlt = Math.max(0,this.getConfig().getInt("helmetTriggerAltitude"));
        // Clamped to the range 0 to 1: 1.4 becomes 1 and -0.2 becomes 0.
        failPossibility = Math.min(Math.max(0,this.getConfig().getDouble("failPossibility")),1);
        this.saveConfig();
    }
    
    protected int getActiveTime()
    {
    	return activeTime;
    }
    
    protected double getFallSpeedMul()
    {
    	return fallspeedmul;
    }
    
    protected double getWindMul()
    {
    	return windmul;
    }
    
    protected int getHelmetTriggerAlt()
    {
    	return triggerAlt;
    }
    
    protected double getFailPossibility()
    {
    	return failPossibility;
    }
    
    protected boolean isHelmetActive()
    {
    	return automatic;
    }
    
    protected void enableChute(Player player, boolean enabled)
    {
    	chuteEnabled.put(player, enabled);
    }
    
    protected void toggleChute(Player player, boolean active)
    {
    	chuteActive.put(player, active);
    }
    
    protected boolean isChuteEnabled(Player player)
    {
    	if(chuteEnabled.containsKey(player))
    		return chuteEnabled.get(player);
    	
    	return false;
    }
    
    protected boolean isChuteActive(Player player)
    {
    	if(chuteActive.containsKey(player))
    		return chuteActive.get(player);

    	return false;
    }
    
    protected boolean isPlayerInAir(Player player)
    {
		Location loc = player.getLocation();
		// Tests the block one below the player's block Y. Only AIR counts as airborne, so water or
		// any other block type counts as ground.
		loc.setY(loc.getBlockY()-1);
		Material mat = player.getWorld().getBlockAt(loc).getType();

		if(mat.equals(Material.AIR))
			return true;

		return false;
    }
    
    protected void setPlayerInAir(Player player, boolean inAir)
    {
    	playerInAir.put(player, inAir);
    }
    
    protected boolean getPlayerInAir(Player player)
    {
    	if(playerInAir.containsKey(player))
    		return playerInAir.get(player);

		return false;
    }
    
    protected int getHighestAlt(Player player)
    {
    	if(highestAltitude.containsKey(player))
    		return highestAltitude.get(player);

		return 0;
    }
    
    protected void setHighestAlt(Player player)
    {
    	// The record only rises. Because a missing entry reads as 0, the first positive height
    	// seen is stored.
    	if(player.getLocation().getBlockY() > getHighestAlt(player))
    		highestAltitude.put(player, player.getLocation().getBlockY());
    }
    
    protected void removeHighestAlt(Player player)
    {
    	if(highestAltitude.containsKey(player))
    		highestAltitude.remove(player);
    }
    
    protected void setPlayerTaskId(Player player, int id)
    {
    	playerTaskId.put(player, id);
    }
    
    protected int getPlayerTaskId(Player player)
    {
    	if(playerTaskId.containsKey(player))
    		return playerTaskId.get(player);

    	return -1;
    }
    
    protected void removePlayerTaskId(Player player)
    {
    	if(playerTaskId.containsKey(player))
    		playerTaskId.remove(player);
    }
    
    protected boolean isPlayerFreefalling(Player player)
    {
    	if(isPlayerInAir(player))
    	{
    		setHighestAlt(player);

    		// With a peak of 80, a current height of 72 and a trigger of 5, 8 >= 5 fires. Clearing
    		// the record makes the next fall measure from a fresh peak. A trigger of 0 fires on
    		// any airborne call.
    		if(getHighestAlt(player)-player.getLocation().getBlockY() >= getHelmetTriggerAlt())
    		{
    			removeHighestAlt(player);
    			return true;
    		}
    	}
    	else
    		removeHighestAlt(player);
    	
    	return false;
    }
    
    protected void removePlayerTrackers(Player player)
    {
    	if(chuteActive.containsKey(player))
    		chuteActive.remove(player);

    	if(chuteEnabled.containsKey(player))
    		chuteEnabled.remove(player);

    	if(playerLocation.containsKey(player))
    		playerLocation.remove(player);
    	
    	if(playerInAir.containsKey(player))
			playerInAir.remove(player);

		if(highestAltitude.containsKey(player))
			highestAltitude.remove(player);

		// Any pending task is cancelled before its id is dropped; otherwise it could still run for
		// a player who has left.
		if(getPlayerTaskId(player) != -1)
			getServer().getScheduler().cancelTask(getPlayerTaskId(player));
		removePlayerTaskId(player);
    }
    
    protected void addPlayerLocation(Player player)
    {
		Location l = player.getLocation();
		// Only the block Y is kept, because updatePlayerLocation compares heights alone.
		playerLocation.put(player, new ParachuteBlockCoord(l.getBlockY()));
    }
    
    protected void removePlayerLocation(Player player)
    {
    	if(playerLocation.containsKey(player))
    		playerLocation.remove(player);
    }
    
    /**
     * Stores the player's current block height.
     * @return true if the height changed since the last update
     */
    protected boolean updatePlayerLocation(Player player)
    {
    	Location l = player.getLocation();
    	ParachuteBlockCoord playerLoc = playerLocation.get(player);
    	// A player never registered through addPlayerLocation always reports no change, so the
    	// helmet's freefall check never runs for them.
    	if(playerLoc == null)
    	{
    		return false;
    	}
    	else
    	{
    		if(playerLoc.equals(l))
    		{
    			return false;
    		}
    		else
    		{
    			// The stored height is updated so the next call compares against it. For example,
    			// a stored 70 with a current 69 returns true, and 69 becomes the stored height.
    			playerLoc.set(l);
    		}
    	}
    	
    	return true;
    }
}
