/*
 * Plugin entry point: on enable it registers the command executor, loads settings, then registers
 * the three listeners and creates per-player data for players already online. Listeners share
 * per-player state through one static map keyed by Player, reached via the add, get and remove
 * methods.
 */
package me.LorleRo.parachute;

import java.util.HashMap;
import java.util.logging.Logger;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Parachute extends JavaPlugin {
	// Main vars
	public ParachuteSettings settings;
	
	private static HashMap<Player, ParachutePlayerData> playerData = new HashMap<Player, ParachutePlayerData>();
	
	// Listeners
	
	private final ParachutePlayerListener playerListener = new ParachutePlayerListener(this);
	private final ParachuteEntityListener entityListener = new ParachuteEntityListener(this);
	private final ParachuteInventoryListener inventoryListener = new ParachuteInventoryListener(this);
	
	// Loggers
	Logger log = Logger.getLogger("Minecraft");
	
	@Override
	public void onDisable() {
		log.info(getDescription().getFullName()+" disabled.");
	}
	@Override
	public void onEnable() {
		// Settings come first because loading them can disable the plugin on a bad config entry,
		// and the player data constructor reads them.
		PluginManager pm = getServer().getPluginManager();
		// Commands
		getCommand("parachute").setExecutor(new ParachuteCommandManager(this));
		// Config
		settings = new ParachuteSettings(this);
		// If enabled
		if(this.isEnabled()) {
			// Listeners
			pm.registerEvents(this.playerListener, this);
			pm.registerEvents(this.entityListener, this);
			pm.registerEvents(this.inventoryListener, this);
			// Add online players to the playerData map
			Player players[] = getServer().getOnlinePlayers();
			for(int i = 0; i < players.length; i++) {
				// Players already online at enable, such as after a reload, get no join event, so
				// their data is created here.
				addPlayerData(players[i], new ParachutePlayerData(players[i], this));
			}
			log.info(getDescription().getFullName()+" - Plugin Enabled.");
		}
		else {
			return;
		}
	}
	
	protected void addPlayerData(Player player, ParachutePlayerData data) {
		// An existing entry is kept, so a repeat call leaves the first data object in place.
		if(!playerData.containsKey(player)) {
			playerData.put(player, data);
		}
	}
	
	protected ParachutePlayerData getPlayerData(Player player) {
		if(playerData.containsKey(player)) {
			return playerData.get(player);
		}
		return null;
	}
	
	protected void removePlayerData(Player player) {
		if(playerData.containsKey(player)) {
			// Stopping the glide cancels any pending chute removal task before the entry is
			// dropped.
			playerData.get(player).stopGliding();
			playerData.remove(player);
		}
	}
}
