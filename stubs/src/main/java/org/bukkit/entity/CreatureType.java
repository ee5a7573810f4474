// Stand-in for the Bukkit API: the old creature types, spawned as the entity type of the same name.
package org.bukkit.entity;

public enum CreatureType {
    CHICKEN, SILVERFISH
}
