// Stand-in for the Minecraft server's InventoryClickEvent: a click on a slot of an open inventory.
package org.bukkit.event.inventory;

import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;

/**
 * Unlike Bukkit's, there is no slot, item or getResult.
 */
public class InventoryClickEvent extends Event {
    private final Inventory inventory;
    private Result result = Result.DEFAULT;

    public InventoryClickEvent(Inventory inventory) {
        this.inventory = inventory;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return super.toString() + ", result " + result;
    }
}
