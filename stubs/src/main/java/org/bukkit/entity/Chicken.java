// Stand-in for the Bukkit API: a chicken, which can throw an egg.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;

public class Chicken extends Entity {
    public Chicken(World world, Location location) { super(world, EntityType.CHICKEN, location); }

    /** Spawns an egg where the chicken is, flying the way the chicken faces. */
    public Entity throwEgg() {
        Entity egg = getWorld().spawnCreature(getLocation(), EntityType.EGG);
        egg.setVelocity(getLocation().getDirection().multiply(1.5));
        return egg;
    }
}
