// Stand-in for the Bukkit API's Entity: an entity of the world with its type, place, velocity and
// fire ticks, which may carry one passenger; a passenger is where its vehicle is, and a removed
// passenger leaves its vehicle empty.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.util.Vector;

public class Entity {
    private static int lastId;

    private final World world;
    private final EntityType type;
    private final int id = ++lastId;
    private Location location;
    private Vector velocity = new Vector(0, 0, 0);
    private int fireTicks;
    private Entity passenger, vehicle;

    public Entity(World world, EntityType type, Location location) {
        this.world = world;
        this.type = type;
        this.location = location.clone();
    }

    public World getWorld() { return world; }
    public EntityType getType() { return type; }
    public Vector getVelocity() { return velocity.clone(); }
    public void setVelocity(Vector velocity) { this.velocity = velocity.clone(); }
    public int getFireTicks() { return fireTicks; }
    public void setFireTicks(int ticks) { fireTicks = ticks; }

    /** A copy of the place: changing it moves nothing. */
    public Location getLocation() { return vehicle != null ? vehicle.getLocation() : location.clone(); }

    public void teleport(Location to) { location = to.clone(); }

    public Entity getPassenger() { return passenger; }
    public boolean isEmpty() { return passenger == null; }

    public boolean setPassenger(Entity entity) {
        eject();
        if (entity.vehicle != null) entity.vehicle.eject();
        passenger = entity;
        entity.vehicle = this;
        return true;
    }

    /** Drops the passenger where this entity is, moving as it moves; false when there was none. */
    public boolean eject() {
        if (passenger == null) return false;
        passenger.location = getLocation();
        passenger.velocity = getVelocity();
        passenger.vehicle = null;
        passenger = null;
        return true;
    }

    public void remove() {
        if (vehicle != null) vehicle.eject();
        world.getEntities().remove(this);
        world.getServer().print("removed " + this);
    }

    @Override
    public String toString() { return type + " #" + id; }
}
