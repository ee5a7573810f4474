// Stand-in for the Bukkit API: CRAFTING is the top of a player's own inventory view.
package org.bukkit.event.inventory;

public enum InventoryType {
    CRAFTING
}
