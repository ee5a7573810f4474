// Stand-in for the Bukkit API: entity types with their ids.
package org.bukkit.entity;

public enum EntityType {
    DROPPED_ITEM(1), EGG(7), SILVERFISH(60), PIG(90), SHEEP(91), COW(92), CHICKEN(93), PLAYER(-1);

    private final int id;

    EntityType(int id) { this.id = id; }

    /** The type with this id, or null. */
    public static EntityType fromId(int id) {
        for (EntityType type : values()) {
            if (type.id == id) return type;
        }
        return null;
    }
}
