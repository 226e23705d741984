// Stand-in for the Minecraft server's Inventory: numbered slots under a title.
package org.bukkit.inventory;

public class Inventory {
    private final String title;
    protected final ItemStack[] items;

    public Inventory(int size, String title) {
        this.title = title;
        this.items = new ItemStack[size];
    }

    /** Joins each item to a stack of the same item, else puts it in the first empty slot. */
    public void addItem(ItemStack... add) {
        // Unlike Bukkit, stacks grow past 64, and what does not fit is dropped, not returned.
        for (ItemStack item : add) {
            ItemStack same = null;
            int empty = -1;
            for (int slot = items.length - 1; slot >= 0; slot--) {
                if (items[slot] == null)
                    empty = slot;
                else if (items[slot].kind().equals(item.kind()))
                    same = items[slot];
            }
            if (same != null)
                same.setAmount(same.getAmount() + item.getAmount());
            else if (empty >= 0)
                items[empty] = item;
        }
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    /** The title it was made with. */
    public String getName() {
        return title;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(title);
        for (int slot = 0; slot < items.length; slot++)
            if (items[slot] != null)
                text.append("\n  slot ").append(slot).append(": ").append(items[slot]);
        return text.toString();
    }
}
