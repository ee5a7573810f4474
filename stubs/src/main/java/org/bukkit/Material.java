// Stand-in for the Bukkit API: the materials the parts and the console use, with their numeric ids.
package org.bukkit;

public enum Material {
    AIR(0), STONE(1), DIRT(3), FEATHER(288), IRON_HELMET(306), EGG(344);

    private final int id;

    Material(int id) { this.id = id; }

    /** The material with this id, or null. */
    public static Material getMaterial(int id) {
        for (Material m : values()) {
            if (m.id == id) return m;
        }
        return null;
    }

    /** The material with this name; an unknown name raises IllegalArgumentException. */
    public static Material getMaterial(String name) { return valueOf(name); }
}
