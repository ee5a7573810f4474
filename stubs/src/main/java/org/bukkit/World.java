// Stand-in for the Bukkit API's World and the server's world: flat, STONE at y 63 and below and
// AIR above, holding the entities spawned or dropped in it.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.entity.Chicken;
import org.bukkit.entity.CreatureType;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;

/**
 * Each spawn and drop also prints a server log line, unlike Bukkit. A dropped item becomes a plain
 * DROPPED_ITEM entity that keeps no stack, unlike Bukkit's Item.
 */
public class World {
    private final Server server;
    private final List<Entity> entities = new ArrayList<>();

    public World(Server server) { this.server = server; }

    public Server getServer() { return server; }

    public List<Entity> getEntities() { return entities; }

    public Block getBlockAt(Location location) {
        return new Block(location.getBlockY() <= 63 ? Material.STONE : Material.AIR);
    }

    public Entity spawnCreature(Location location, EntityType type) {
        Entity entity = type == EntityType.CHICKEN ? new Chicken(this, location) : new Entity(this, type, location);
        entities.add(entity);
        server.print("spawned " + entity + " at " + location);
        return entity;
    }

    public Entity spawnCreature(Location location, CreatureType type) {
        return spawnCreature(location, EntityType.valueOf(type.name()));
    }

    public Entity dropItem(Location location, ItemStack item) {
        Entity entity = new Entity(this, EntityType.DROPPED_ITEM, location);
        entities.add(entity);
        server.print("dropped " + item + " as " + entity + " at " + location);
        return entity;
    }
}
