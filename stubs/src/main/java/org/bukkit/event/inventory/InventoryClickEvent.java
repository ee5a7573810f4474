// Stand-in for the Bukkit API: a click on a raw slot of a player's own inventory view. Unless it
// is cancelled, the server then swaps the cursor and the slot.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class InventoryClickEvent extends Event {
    private final HumanEntity who;
    private final int rawSlot;
    private boolean cancelled;

    public InventoryClickEvent(HumanEntity who, int rawSlot) {
        this.who = who;
        this.rawSlot = rawSlot;
    }

    public HumanEntity getWhoClicked() { return who; }
    public Inventory getInventory() { return new Inventory(InventoryType.CRAFTING); }
    public int getRawSlot() { return rawSlot; }
    public ItemStack getCurrentItem() { return who.getInventory().getItem(PlayerInventory.slotOfRaw(rawSlot)); }
    public ItemStack getCursor() { return who.getInventory().getCursor(); }
    public void setCursor(ItemStack item) { who.getInventory().setCursor(item); }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
