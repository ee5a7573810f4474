/*
 * Runs a parachute feature for players: onEnable sets the "parachute" command executor, loads
 * settings and registers the two listeners. loadConfig reads six tuning values with defaults,
 * saves the file on first load, then clamps them in memory. Per-player state lives in static maps
 * keyed by Player, covering chute enabled, chute active, an in-air flag, last block height,
 * highest altitude and a scheduled task id. The listeners read and write these maps through small
 * accessors, where a missing key reads as false, 0 or -1. isPlayerFreefalling combines the
 * block-below check with the altitude record to decide when an auto helmet fires.
 */
package me.LorleRo.parachute;

import java.util.HashMap;
import java.util.logging.Logger;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.config.Configuration;

/**
 * Main class.
 */
public class Parachute extends JavaPlugin {
    /**
     * Used only in the enable and disable log messages.
     */
    private String version = "0.1.1";
    public Configuration config;

    private double fallspeedmul;
    private double windmul;
    private int activeTime;

    private boolean freefallHelmet;
    private int helmTriggerAlt;

    private double failPossibility;

    /**
     * These maps are static, so their entries are shared by every Parachute instance and keep the
     * Player objects they were given as keys.
     */
    private static HashMap<Player, ParachuteBlockCoord> playerLocation = new HashMap<Player, ParachuteBlockCoord>();
    private static HashMap<Player, Boolean> playerInAir = new HashMap<Player, Boolean>();
    /**
     * Holds the scheduler id of the pending task that ends a chute, with -1 read back when there
     * is none.
     */
    private static HashMap<Player, Integer> playerTaskId = new HashMap<Player, Integer>();

    /* Player is chute enabled ONLY if they have an egg in their helmet slot. */
    private static HashMap<Player, Integer> highestAltitude = new HashMap<Player, Integer>();
    private static HashMap<Player, Boolean> chuteEnabled = new HashMap<Player, Boolean>();
    private static HashMap<Player, Boolean> chuteActive = new HashMap<Player, Boolean>();

    /**
     * Both listeners are built during field initialisation with this instance, before onEnable
     * runs.
     */
    private final ParachutePlayerListener playerListener = new ParachutePlayerListener(this);
    private final ParachuteEntityListener entityListener = new ParachuteEntityListener(this);

    Logger log = Logger.getLogger("Minecraft");

    public void onDisable() {
        log.info("Parachute v" + this.version + " disabled.");
    }

    public void onEnable() {
        // Get PluginManager to register events
        PluginManager pm = this.getServer().getPluginManager();

        this.getCommand("parachute").setExecutor(new ParachuteCommandManager(this));
        loadConfig(false);

        // Bukkit's convention reserves Monitor for listeners that only observe, so the move
        // handler, which sets velocity, and the damage listener are registered at High.
        pm.registerEvent(Event.Type.ENTITY_DAMAGE, this.entityListener, Event.Priority.High, this);
        pm.registerEvent(Event.Type.PLAYER_INTERACT, this.playerListener, Event.Priority.Monitor, this);
        pm.registerEvent(Event.Type.PLAYER_MOVE, this.playerListener, Event.Priority.High, this);
        pm.registerEvent(Event.Type.PLAYER_TOGGLE_SNEAK, this.playerListener, Event.Priority.Monitor, this);
        pm.registerEvent(Event.Type.PLAYER_JOIN, this.playerListener, Event.Priority.Monitor, this);
        pm.registerEvent(Event.Type.PLAYER_QUIT, this.playerListener, Event.Priority.Monitor, this);
        pm.registerEvent(Event.Type.PLAYER_KICK, this.playerListener, Event.Priority.Monitor, this);

        log.info("Parachute v" + this.version + " - Plugin Enabled.");
    }

    /**
     * With reload true the file is re-read from disk first and not saved afterwards; on the first
     * load the values come from the configuration the plugin already holds, and save writes it
     * back to file.
     */
    protected void loadConfig(boolean reload) {
        this.config = getConfiguration();
        if(reload)
            this.config.load();

        // A header is written only when none is set, so an edited header survives.
        if(this.config.getHeader() == null) {
            this.config.setHeader("##INSTRUCTIONS##\n"+
                    "#fallSpeedMul: Affects the fall speed of parachute. e.g if value is 0.4, the speed is 40% of normal falling speed\n"+
                    "#wind: Speed of the wind aka the vertical speed of parachute.\n"+
                    "#activeTime: Indicates how long time the parachute is active.\n"+
                    "#failPossibility: Indicates how possible a parachute malfunction is. (Values: 0.0 to 1.0) e.g value 0.3 is 30% chance\n"+
                    "#freefallHelmet: If active, the egg is placed in an empty helmet slot and the parachute is activated automatically if player falls.\n"+
                    "#helmetTriggerAltitude: The number of blocks a player has to fall before the helmet activates. (Active if freefallHelmet is active)\n");

        }

        this.fallspeedmul = config.getDouble("fallSpeedMul", 0.4);
        this.windmul = config.getDouble("wind", 0.3);
        this.activeTime = config.getInt("activeTime", 6);
        this.freefallHelmet = config.getBoolean("freefallHelmet", false);
        this.helmTriggerAlt = config.getInt("helmetTriggerAltitude", 3);
        this.failPossibility = config.getDouble("failPossibility", 0.0);
        if(!reload)
            this.config.save();

        // Clamping happens after the save, so an out-of-range value stays in the file as written
        // while memory holds the clamped one, e.g. failPossibility 1.5 becomes 1.0 and -0.2
        // becomes 0.0.
        this.fallspeedmul = Math.max(0.0, this.fallspeedmul);
        this.windmul = Math.max(0.0, this.windmul);
        this.activeTime = Math.max(0, this.activeTime);
        this.helmTriggerAlt = Math.max(0, this.helmTriggerAlt);
        this.failPossibility = Math.min(Math.max(0.0, this.failPossibility), 1.0);
    }

    protected int getActiveTime() {
        return this.activeTime;
    }

    protected double getFallSpeedMul() {
        return this.fallspeedmul;
    }

    protected double getWindMul() {
        return this.windmul;
    }

    protected int getHelmetTriggerAlt() {
        return this.helmTriggerAlt;
    }

    protected double getFailPossibility() {
        return this.failPossibility;
    }

    protected boolean isHelmetActive() {
        return this.freefallHelmet;
    }

    protected void enableChute(Player player, boolean b) {
        chuteEnabled.put(player, b);
    }

    protected void toggleChute(Player player, boolean b) {
        chuteActive.put(player, b);
    }

    /**
     * A player never recorded counts as not enabled.
     */
    protected boolean isChuteEnabled(Player player) {
        if(chuteEnabled.containsKey(player))
            return chuteEnabled.get(player);
        else
            return false;
    }

    protected boolean isChuteActive(Player player) {
        if(chuteActive.containsKey(player))
            return chuteActive.get(player);
        else
            return false;
    }

    /**
     * Tests the block one below the player's block position, and only AIR counts: standing at y
     * 70.4 gives block 70, so block 69 is checked, and water or any solid block there means not in
     * air.
     */
    protected boolean isPlayerInAir(Player player) {
        Location loc = player.getLocation();
        loc.setY(loc.getBlockY()-1);
        Material mat = player.getWorld().getBlockAt(loc).getType();
        if(mat.equals(Material.AIR))
            return true;
        else
            return false;
    }

    protected void setPlayerInAir(Player player, boolean b)  {
        playerInAir.put(player, b);
    }

    protected boolean getPlayerInAir(Player player) {
        if(playerInAir.containsKey(player))
            return playerInAir.get(player);
        else
            return false;
    }

    protected int getHighestAlt(Player player) {
        if(highestAltitude.containsKey(player))
            return highestAltitude.get(player);
        else
            return 0;
    }

    /**
     * Only raises the record and never lowers it, so it holds the peak of the current fall.
     */
    protected void setHighestAlt(Player player) {
        if(player.getLocation().getBlockY() > getHighestAlt(player))
            highestAltitude.put(player, player.getLocation().getBlockY());
    }

    protected void removeHighestAlt(Player player) {
        if(highestAltitude.containsKey(player))
            highestAltitude.remove(player);
    }

    protected void setPlayerTaskId(Player player, int id) {
        playerTaskId.put(player, id);
    }

    /**
     * -1 marks that no task is recorded.
     */
    protected int getPlayerTaskId(Player player) {
        if(playerTaskId.containsKey(player))
            return playerTaskId.get(player);
        else
            return -1;
    }

    protected void removePlayerTaskId(Player player) {
        if(playerTaskId.containsKey(player))
            playerTaskId.remove(player);
    }

    /* Simple check to see if a player is falling to uh, their doom. */
    protected boolean isPlayerFreefalling(Player player) {
        // Example with trigger 3: record 80 and now at block 77 gives 80-77=3>=3, so it returns
        // true and clears the record, and the next fall starts from a new peak; touching ground
        // also clears it.
        if(isPlayerInAir(player)) {
            setHighestAlt(player);
            if((getHighestAlt(player) - player.getLocation().getBlockY()) >= getHelmetTriggerAlt()) {
                removeHighestAlt(player);
                return true;
            } else
                return false;
        } else {
            removeHighestAlt(player);
            return false;
        }
    }

    protected boolean getPluginActivity(Player player) {
        // Every feature path checks this permission first.
        return player.hasPermission("parachute.enable");
    }

    /**
     * Also cancels the pending chute-end task when one is recorded, so it cannot fire after the
     * player has left.
     */
    protected void removePlayerTrackers(Player player) {
        if(chuteActive.containsKey(player))
            chuteActive.remove(player);
        if(chuteEnabled.containsKey(player))
            chuteEnabled.remove(player);
        if(playerLocation.containsKey(player))
            playerLocation.remove(player);
        if(playerInAir.containsKey(player))
            playerInAir.remove(player);
        if(getPlayerTaskId(player) != -1)
            getServer().getScheduler().cancelTask(getPlayerTaskId(player));
    }

    /**
     * Stores only the block Y as the starting point for updatePlayerLocation.
     */
    protected void addPlayerLocation(Player player) {
        Location l = player.getLocation();
        playerLocation.put(player, new ParachuteBlockCoord(l.getBlockY()));
    }

    protected void removePlayerLocation(Player player) {
        if(playerLocation.containsKey(player))
            playerLocation.remove(player);
    }

    /* Returns true if player has actually changed block-wise position. */
    protected boolean updatePlayerLocation(Player player) {
        // Without a prior addPlayerLocation this always returns false, so the move handler's auto
        // activation needs that call first; the comparison itself is left to ParachuteBlockCoord,
        // and on a change the stored coordinate is updated.
        Location l = player.getLocation();
        ParachuteBlockCoord playerLoc = playerLocation.get(player);
        if(playerLoc == null) {
            return false;
        } else if(playerLoc.equals(l)) {
            return false;
        } else {
            playerLoc.set(l);
            return true;
        }
    }
}
