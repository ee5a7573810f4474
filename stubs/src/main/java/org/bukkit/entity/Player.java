// Stand-in for the Bukkit API's Player: the permissions granted at join, the messages received
// (printed, and kept for reading) and the health that damage takes.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public class Player extends HumanEntity implements CommandSender {
    private final Set<String> permissions;
    private final List<String> messages = new ArrayList<>();
    private int health = 20;

    public Player(World world, String name, PlayerInventory inventory, Location location, Set<String> permissions) {
        super(world, name, inventory, location);
        this.permissions = permissions;
    }

    @Override
    public boolean hasPermission(String permission) { return permissions.contains(permission); }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        getWorld().getServer().print(getName() + " <- " + message);
    }

    public List<String> getMessages() { return messages; }

    /** The client would be sent the inventory again; the console shows it with `show`. */
    public void updateInventory() {
    }

    public int getHealth() { return health; }
    public void setHealth(int health) { this.health = health; }
}
