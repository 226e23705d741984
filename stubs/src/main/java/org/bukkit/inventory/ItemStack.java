// Stand-in for the Minecraft server's ItemStack: an amount of one item, with its meta and enchantments.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
    private final Material type;
    private int amount = 1;
    private short durability;
    private final Map<Enchantment, Integer> enchantments = new LinkedHashMap<Enchantment, Integer>();
    private ItemMeta meta;

    public ItemStack(Material type) {
        this.type = type;
    }

    public ItemStack(int id) {
        this(Material.getMaterial(id));
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setDurability(short durability) {
        this.durability = durability;
    }

    public void addUnsafeEnchantment(Enchantment enchantment, int level) {
        enchantments.put(enchantment, level);
    }

    public boolean hasItemMeta() {
        return meta != null;
    }

    /**
     * Gives back the stored meta itself, so edits show without setItemMeta, unlike Bukkit, which
     * returns a copy; with no meta, a fresh one that is not stored.
     */
    public ItemMeta getItemMeta() {
        return meta == null ? new ItemMeta() : meta;
    }

    public void setItemMeta(ItemMeta meta) {
        this.meta = meta;
    }

    /** All but the amount: stacks of the same kind join. */
    String kind() {
        return type + ":" + durability + (meta == null ? "" : " " + meta) + (enchantments.isEmpty() ? "" : " " + enchantments);
    }

    @Override
    public String toString() {
        return amount + " " + kind();
    }
}
