// Stand-in for the Minecraft server's Material: the kinds of block and item the plugins name, by numeric id.
package org.bukkit;

public enum Material {
    AIR(0), STONE(1), WOOD(5), CHEST(54), DIAMOND_BLOCK(57), TRIPWIRE_HOOK(131), PAPER(339);

    private final int id;

    Material(int id) {
        this.id = id;
    }

    /** The material of that id, or null for an id not known here. */
    public static Material getMaterial(int id) {
        for (Material material : values())
            if (material.id == id)
                return material;
        return null;
    }
}
