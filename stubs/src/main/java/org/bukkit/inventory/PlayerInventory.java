// Stand-in for the Minecraft server's PlayerInventory: what a player carries; slot 0 is the hand.
package org.bukkit.inventory;

public class PlayerInventory extends Inventory {
    public PlayerInventory() {
        super(36, "Inventory");
    }

    public void clear(int slot) {
        items[slot] = null;
    }

    public int getHeldItemSlot() {
        // Always 0; Bukkit gives the selected hotbar slot.
        return 0;
    }
}
