package me.LorleRo.parachute;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * Handles putting the chute helmet on and taking it off through the player's own inventory.
 */
public class ParachuteInventoryListener implements Listener {
	public static Parachute plugin;
	
	public ParachuteInventoryListener(Parachute instance) {
		plugin = instance;
	}
	
	/** the plugin will add the configurable parachute method to the players helmet
	  *	the 'chute mat will be used as parachute helmet ingame. wear the helmet to
	  * activate!
	  */
	@EventHandler (priority = EventPriority.HIGH)
	public void onInventoryClick(InventoryClickEvent event) {
		HumanEntity e = event.getWhoClicked();
		// Check if a player clicked in his own (crafting) inventory
		if(event.getInventory().getType().equals(InventoryType.CRAFTING) && e instanceof Player) {
			Player p = (Player) e;
			// Check the permissions of the player
			if(p.hasPermission("parachute.enable") && p.hasPermission("parachute.freefallHelmet")) {
				PlayerInventory pI = p.getInventory();
				ItemStack itemInSlot = event.getCurrentItem();
				ItemStack itemInCursor = event.getCursor();
				ParachutePlayerData d = plugin.getPlayerData(p);
				// A missing slot item, cursor item or player data means there is nothing to
				// handle.
				if(itemInSlot == null || itemInCursor == null || d == null) {
					return;
				}
				Material slotType = itemInSlot.getType();
				Material cursorType = itemInCursor.getType();
				// Raw slot 5 in the player's own inventory view is the helmet slot.
				int slot = event.getRawSlot();
				Material chuteMat = plugin.settings.getChuteMat();
				// Checks if what the player wants to put on his helmet slot is the mat of the chute
				if(cursorType.equals(chuteMat) && !slotType.equals(chuteMat) && slot == 5) {
					// Take one item from the cursor stack
					if(itemInCursor.getAmount() > 1) {
						// setHelmet always puts exactly one item on the head, so only one is taken
						// from the cursor, and a single item leaves the cursor empty.
						itemInCursor.setAmount(itemInCursor.getAmount()-1);
					}
					else {
						event.setCursor(new ItemStack(Material.AIR));
						itemInCursor.setAmount(0);
					}
					
					// Example: 3 chute items on the cursor over an iron helmet. One becomes the
					// helmet, 2 go to the first free slot (or drop at the feet when firstEmpty is
					// -1), and the iron helmet ends up on the cursor. A single item leaves none to move.
					if(!slotType.equals(Material.AIR)) {
						// Move the cursor items to the inventory (or drop them) and put the old helmet on the cursor
						int firstEmpty = pI.firstEmpty();
						if(itemInCursor.getAmount() > 0) {
							if(firstEmpty != -1) {
								pI.setItem(firstEmpty, new ItemStack(cursorType, itemInCursor.getAmount()));
							}
							else {
								p.getWorld().dropItem(p.getLocation(), new ItemStack(cursorType, itemInCursor.getAmount()));
							}
						}
						event.setCursor(itemInSlot);
					}
					// The helmet is set here, which is why the click is cancelled below.
					d.setHelmet();
					// Enable activating the chute via the helmet
					d.useChuteHelmet(true);
					if(!plugin.settings.getMsg3().isEmpty()) {
						p.sendMessage(plugin.settings.getMsg3());
					}
					
					// Cancel the event since the helmet has already been set
					event.setCancelled(true);
				}
				else if(slot == 5 && slotType.equals(chuteMat)) {
					// Taking the chute item off the helmet slot disarms helmet activation. The
					// click is not cancelled, so the normal pickup goes ahead.
					d.useChuteHelmet(false);
					if(!plugin.settings.getMsg4().isEmpty()) {
						p.sendMessage(plugin.settings.getMsg4());
					}
				}
			}
		}
	}
}
