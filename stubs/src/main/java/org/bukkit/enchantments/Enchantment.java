// Stand-in for the Minecraft server's Enchantment: the enchantments that the plugins' content names.
package org.bukkit.enchantments;

public enum Enchantment {
    DAMAGE_ALL;

    /** The enchantment of that name, or null. */
    public static Enchantment getByName(String name) {
        for (Enchantment enchantment : values())
            if (enchantment.name().equals(name))
                return enchantment;
        return null;
    }
}
