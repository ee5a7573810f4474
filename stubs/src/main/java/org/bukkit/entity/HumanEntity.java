// Stand-in for the Bukkit API: a human, with a name and an inventory.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.inventory.PlayerInventory;

public class HumanEntity extends Entity {
    private final String name;
    private final PlayerInventory inventory;

    public HumanEntity(World world, String name, PlayerInventory inventory, Location location) {
        super(world, EntityType.PLAYER, location);
        this.name = name;
        this.inventory = inventory;
    }

    public String getName() { return name; }
    public PlayerInventory getInventory() { return inventory; }

    @Override
    public String toString() { return name; }
}
