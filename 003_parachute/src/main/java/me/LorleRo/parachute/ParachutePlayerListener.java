/*
 * Drives the parachute from player events. Left-clicking with an egg either opens a chute at once
 * or, with the freefall helmet option, puts the egg in the helmet slot, and moving while enabled
 * and falling far enough opens it automatically. activateChute rolls for failure: success seats a
 * chicken on the player, marks the chute active and schedules a warning and an end task, while
 * failure spawns a silverfish pushed against the player's motion. While in air the move handler
 * replaces the player's velocity with wind along the facing direction and a scaled fall speed.
 * Sneaking off the chicken, losing it, quitting or being kicked clears the state through
 * Parachute's accessors.
 */
package me.LorleRo.parachute;

import java.util.Random;

import org.bukkit.Material;
import org.bukkit.entity.Chicken;
import org.bukkit.entity.CreatureType;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerListener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.util.Vector;

/**
 * Parachute player listener
 */
public class ParachutePlayerListener extends PlayerListener {
    /**
     * Static, so the plugin given to the most recently built listener is used by all.
     */
    public static Parachute plugin;
    private static Random rndGen = new Random();

    public ParachutePlayerListener(Parachute instance) {
        plugin = instance;
    }

    public void onPlayerQuit(PlayerQuitEvent event) {
        plugin.removePlayerTrackers(event.getPlayer());
    }

    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // Players without permission only get their chute marked disabled.
        if(!plugin.getPluginActivity(player)) {
            plugin.enableChute(player, false);
            return;
        }
        PlayerInventory inventory = event.getPlayer().getInventory();
        // An egg already in the helmet at join re-arms the auto chute and seeds block tracking,
        // which updatePlayerLocation needs before it reports changes.
        if(inventory.getHelmet().getType().equals(Material.EGG)) {
            plugin.enableChute(player, true);
            plugin.addPlayerLocation(player);
            event.getPlayer().sendMessage("ChuteHelmet is on!");
        }
    }

    public void onPlayerKick(PlayerKickEvent event) {
        plugin.removePlayerTrackers(event.getPlayer());
    }

    public boolean getChuteFailure() {
        double failChance = plugin.getFailPossibility();
        // nextDouble lies in [0,1), so 0.3 fails about 30% of the time and 1.0 always fails.
        if(rndGen.nextDouble() <= failChance)
            return true;
        return false;
    }

    public void stopGliding(Player player) {
        // Cancelling the end task keeps it from running later on this player; ejecting the
        // passenger is left to the caller.
        int taskId = plugin.getPlayerTaskId(player);
        if(taskId != -1)
            plugin.getServer().getScheduler().cancelTask(taskId);
        plugin.toggleChute(player, false);
        plugin.removePlayerLocation(player);
        plugin.setPlayerInAir(player, false);
        plugin.removePlayerTaskId(player);
    }

    public void activateChute(final Player player) {
        CreatureType cType;
        // The roll is made once and decides the creature, its velocity, whether the chute counts
        // as active and whether tasks are scheduled.
        boolean failure = getChuteFailure();
        if(failure)
            cType = CreatureType.SILVERFISH;
        else
            cType = CreatureType.CHICKEN;
        Entity ent = player.getWorld().spawnCreature(player.getLocation(), cType);
        // On failure the silverfish is thrown against the player's velocity and the chute is not
        // marked active, so the player keeps falling.
        if(failure)
            ent.setVelocity(player.getVelocity().multiply(-1.0));
        else {
            player.setPassenger(ent);
            plugin.toggleChute(player, true);
        }
        PlayerInventory inventory = player.getInventory();
        // The helmet egg is used up on both outcomes, which switches auto mode off until another
        // egg is placed.
        if(inventory.getHelmet().getType().equals(Material.EGG)) {
            inventory.setHelmet(null);
            plugin.enableChute(player, false);
        }
        // On failure this stays -1, so the recorded id reads as "no task".
        int taskId = -1;
        if(!failure) {
            // Warns player that chicken is getting tired 2 seconds before parachute stops functioning.
            plugin.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
                public void run() {
                    // The passenger check matters because the player may already have sneaked out,
                    // lost the chicken or opened a new chute with another chicken.
                    if(!player.isEmpty() && player.getPassenger() == ent)
                        player.sendMessage("Your chicken is getting tired!");
                }
            }, (plugin.getActiveTime()-2)*20L);

            // Plays egg throwing animation and ejects the poor bird out of player at time up.
            taskId = plugin.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
                // Runs activeTime*20 ticks later at Bukkit's 20 ticks per second, e.g. 6 seconds
                // gives 120 ticks.
                public void run() {
                    plugin.toggleChute(player, false);
                    if(!player.isEmpty()) {
                        Entity c = player.getPassenger();
                        player.eject();
                        Entity egg = ((Chicken)c).throwEgg();
                        // The thrown egg's velocity gives the push: x and z are flipped and scaled
                        // by 0.7 while y is kept.
                        c.setVelocity(egg.getVelocity().multiply(new Vector(-0.7, 1, -0.7)));
                        // 40 ticks sets the chicken alight for two seconds.
                        c.setFireTicks(40);
                    }
                    plugin.removePlayerLocation(player);
                    plugin.setPlayerInAir(player, false);
                    plugin.removePlayerTaskId(player);
                }
            }, plugin.getActiveTime()*20L);
        }
        plugin.setPlayerTaskId(player, taskId);
    }

    public void onPlayerInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        if(!plugin.getPluginActivity(player))
            return;
        PlayerInventory inventory = player.getInventory();
        ItemStack stack = inventory.getItemInHand();
        // An empty hand has amount 0 and is ignored.
        if(stack.getAmount() > 0) {
            Material type = stack.getType();
            Action action = event.getAction();
            // Only left clicks count, and not while a chute is open.
            if(type.equals(Material.EGG) && !plugin.isChuteActive(player) && (action == Action.LEFT_CLICK_BLOCK || action == Action.LEFT_CLICK_AIR)) {
                boolean reduce = false;
                // If player is NOT using the auto-helmet, they will use the parachute by pressing the left-mouse-button with the egg in hand.
                // If player is using the helmet and the helmet slot has NOT already got an egg, the egg is placed in the helmet slot.
                if(!plugin.isHelmetActive()) {
                    activateChute(player);
                    reduce = true;
                } else if(inventory.getHelmet().getAmount() < 1) {
                    inventory.setHelmet(new ItemStack(Material.EGG, 1));
                    plugin.enableChute(player, true);
                    reduce = true;
                    player.sendMessage("ChuteHelmet on!");
                }
                if(reduce) {
                    // Tracking starts here so that later moves can detect block changes.
                    plugin.addPlayerLocation(player);
                    // Exactly one egg is used; the last one empties the hand.
                    if(stack.getAmount() > 1)
                        stack.setAmount(stack.getAmount()-1);
                    else
                        inventory.setItemInHand(null);
                }
                // Resends the inventory so the client shows the change.
                player.updateInventory();
            }
        }
    }

    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        // Outside an active chute the stored flag is used; while the chute is active the flag is
        // recomputed from the block below.
        boolean inAir = plugin.getPlayerInAir(player);
        if(plugin.isChuteActive(player)) {
            // A chute with no passenger left, for example after the chicken dies, ends the glide.
            if(player.isEmpty()) {
                stopGliding(player);
                return;
            }
            inAir = plugin.isPlayerInAir(player);
        }
        // Short-circuiting keeps the order: block tracking runs only for enabled players, and the
        // freefall check only after a block change.
        if(plugin.isChuteEnabled(player) && plugin.updatePlayerLocation(player) && plugin.isPlayerFreefalling(player)) {
            activateChute(player);
            player.sendMessage("Parachute activated!");
        }
        if(inAir) {
            /* Doesnt make sense but works :3 */
            Vector vel = player.getVelocity();
            Vector dir = player.getLocation().getDirection();
            // Example with wind 0.3, fall 0.4, facing +x and vertical speed -1.0: the new velocity
            // is (0.3, -0.4, 0), so earlier horizontal momentum is replaced by the facing
            // direction.
            player.setVelocity(new Vector(dir.getX()*plugin.getWindMul(), vel.getY()*plugin.getFallSpeedMul(), dir.getZ()*plugin.getWindMul()));
        }
    }

    public void onPlayerToggleSneak(PlayerToggleSneakEvent event) {
        Player player = event.getPlayer();
        // Only a chicken passenger counts; state is cleared before the eject.
        if(!player.isEmpty() && player.getPassenger() instanceof Chicken) {
            stopGliding(player);
            player.eject();
        }
    }
}
