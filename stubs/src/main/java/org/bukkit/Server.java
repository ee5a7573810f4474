// Stand-in for the Bukkit API's Server and for the Minecraft server behind it: the flat world, the
// online players, the plug-in manager, the scheduler with its clock, the console, and what players
// do, each firing the event a server fires for it. Its log lines go to the "Minecraft" logger,
// which prints them and keeps them for reading.
package org.bukkit;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.util.Vector;

public class Server {
    private static final Logger LOG = Logger.getLogger("Minecraft");

    private final File root;
    private final World world = new World(this);
    private final PluginManager pluginManager = new PluginManager(this);
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<String, Player> online = new LinkedHashMap<>();
    private final Map<String, PlayerInventory> inventories = new HashMap<>();
    private final List<String> log = new ArrayList<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) { print("console <- " + message); }

        @Override
        public boolean hasPermission(String permission) { return true; }
    };

    /** A server whose plug-ins keep their data under root/plugins/. */
    public Server(File root) {
        this.root = root;
        LOG.setUseParentHandlers(false);
        for (Handler handler : LOG.getHandlers()) LOG.removeHandler(handler);
        LOG.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                String line = (record.getLevel() == Level.INFO ? "" : record.getLevel() + ": ") + record.getMessage();
                log.add(line);
                System.out.println(line);
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
    }

    public File getRoot() { return root; }
    public World getWorld() { return world; }
    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public CommandSender getConsoleSender() { return console; }
    public List<String> getLog() { return log; }
    public Player[] getOnlinePlayers() { return online.values().toArray(new Player[0]); }
    public Player getPlayer(String name) { return online.get(name); }

    public void print(String line) { LOG.info(line); }

    /** A new player object on the ground at (0.5, 64, 0.5), with the inventory this name left with. */
    public Player join(String name, String... permissions) {
        if (online.containsKey(name)) throw new IllegalArgumentException(name + " is online already");
        PlayerInventory inventory = inventories.computeIfAbsent(name, key -> new PlayerInventory());
        Player player = new Player(world, name, inventory, new Location(0.5, 64, 0.5, 0, 0), Set.of(permissions));
        online.put(name, player);
        print(name + " joined");
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(Player player) {
        online.remove(player.getName());
        print(player + " left");
        pluginManager.callEvent(new PlayerQuitEvent(player));
    }

    public void kick(Player player) {
        pluginManager.callEvent(new PlayerKickEvent(player));
        quit(player);
    }

    public void click(Player player, boolean left) {
        pluginManager.callEvent(new PlayerInteractEvent(player, left ? Action.LEFT_CLICK_AIR : Action.RIGHT_CLICK_AIR));
    }

    /** Puts the player at the new place, with the displacement as velocity, then fires the move. */
    public void move(Player player, Location to) {
        Location from = player.getLocation();
        player.setVelocity(new Vector(to.getX() - from.getX(), to.getY() - from.getY(), to.getZ() - from.getZ()));
        player.teleport(to);
        pluginManager.callEvent(new PlayerMoveEvent(player));
    }

    public void sneak(Player player) { pluginManager.callEvent(new PlayerToggleSneakEvent(player)); }

    public void damage(Player player, EntityDamageEvent.DamageCause cause, int amount) {
        EntityDamageEvent event = new EntityDamageEvent(player, cause);
        pluginManager.callEvent(event);
        if (event.isCancelled()) {
            print(cause + " damage to " + player + " cancelled");
        } else {
            player.setHealth(player.getHealth() - amount);
            print(player + " takes " + amount + " " + cause + " damage, health " + player.getHealth());
        }
    }

    /** Fires the click on a raw slot of the player's own inventory view; unless cancelled, the cursor and the slot swap. */
    public void inventoryClick(Player player, int rawSlot) {
        int slot = PlayerInventory.slotOfRaw(rawSlot);
        InventoryClickEvent event = new InventoryClickEvent(player, rawSlot);
        pluginManager.callEvent(event);
        if (!event.isCancelled()) {
            PlayerInventory inventory = player.getInventory();
            ItemStack item = inventory.getItem(slot);
            inventory.setItem(slot, inventory.getCursor());
            inventory.setCursor(item);
        }
    }

    public void tick(int ticks) { scheduler.tick(ticks); }

    /** Runs a command line such as "parachute reload"; when its executor returns false, the sender gets the usage. */
    public void dispatch(CommandSender sender, String line) {
        String[] words = line.trim().split("\\s+");
        Command command = pluginManager.getCommand(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command: " + words[0]);
        } else if (!command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length))) {
            sender.sendMessage(command.getUsage().replace("<command>", words[0]));
        }
    }

    public void reload() throws Exception { pluginManager.reload(); }
}
