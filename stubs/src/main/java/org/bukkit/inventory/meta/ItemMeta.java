// Stand-in for the Minecraft server's ItemMeta: an item's display name and lore.
package org.bukkit.inventory.meta;

import java.util.List;

/**
 * A plain class here, unlike Bukkit, where ItemMeta is an interface.
 */
public class ItemMeta {
    private String displayName;
    private List<String> lore;

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setLore(List<String> lore) {
        this.lore = lore;
    }

    public boolean hasLore() {
        return lore != null && !lore.isEmpty();
    }

    public List<String> getLore() {
        return lore;
    }

    @Override
    public String toString() {
        return "\"" + displayName + "\"" + (lore == null ? "" : " lore " + lore);
    }
}
