// Stand-in for the Bukkit API's PlayerInventory: 36 slots (0 to 8 the hotbar, slot 0 in the hand),
// the helmet and the cursor. An empty slot reads as AIR with amount 0, and the stacks are live.
package org.bukkit.inventory;

import java.util.Arrays;

import org.bukkit.Material;

public class PlayerInventory {
    private static final int HELMET = 36;

    private final ItemStack[] slots = new ItemStack[37];
    private ItemStack cursor = orEmpty(null);

    public PlayerInventory() {
        Arrays.setAll(slots, i -> orEmpty(null));
    }

    private static ItemStack orEmpty(ItemStack item) { return item == null ? new ItemStack(Material.AIR, 0) : item; }

    public ItemStack getItem(int slot) { return slots[slot]; }
    public void setItem(int slot, ItemStack item) { slots[slot] = orEmpty(item); }
    public ItemStack getItemInHand() { return slots[0]; }
    public void setItemInHand(ItemStack item) { setItem(0, item); }
    public ItemStack getHelmet() { return slots[HELMET]; }
    public void setHelmet(ItemStack item) { setItem(HELMET, item); }
    public ItemStack getCursor() { return cursor; }
    public void setCursor(ItemStack item) { cursor = orEmpty(item); }

    /** The first of the 36 slots that is empty, or -1. */
    public int firstEmpty() {
        for (int i = 0; i < HELMET; i++) {
            if (slots[i].getType() == Material.AIR) return i;
        }
        return -1;
    }

    /** The slot that a raw slot of the player's own inventory view shows: 5 the helmet, 9 to 35 the storage, 36 to 44 the hotbar. */
    public static int slotOfRaw(int rawSlot) {
        if (rawSlot == 5) return HELMET;
        if (rawSlot >= 9 && rawSlot <= 35) return rawSlot;
        if (rawSlot >= 36 && rawSlot <= 44) return rawSlot - 36;
        throw new IllegalArgumentException("raw slot " + rawSlot + " is not the helmet or a storage slot");
    }
}
