// Stand-in for the Minecraft server's Player: stands somewhere, looks at a block, carries an inventory.
package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.util.Vector;

public class Player implements CommandSender {
    private final Server server;
    private final String name;
    private final Location location;
    private final boolean op;
    private final Set<String> permissions = new HashSet<String>();
    private final PlayerInventory inventory = new PlayerInventory();
    private Location target;
    private Inventory openInventory;

    public Player(Server server, String name, Location location, boolean op) {
        this.server = server;
        this.name = name;
        this.location = location;
        this.op = op;
    }

    public void sendMessage(String message) {
        server.show("[to " + name + "] " + message);
    }

    public boolean isOp() {
        return op;
    }

    public boolean hasPermission(String node) {
        // Only granted nodes count and op status plays no part; in Bukkit a node that is not
        // registered defaults to op, so an op has it.
        return permissions.contains(node);
    }

    public String getName() {
        return name;
    }

    /** The block looked at; before any look, the block the player stands in. */
    public Block getTargetBlock(HashSet<Byte> transparent, int maxDistance) {
        // Both arguments are ignored; Bukkit traces the line of sight up to maxDistance.
        return (target == null ? location : target).getBlock();
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    /** The stack in the held slot, or AIR when the hand is empty. */
    public ItemStack getItemInHand() {
        ItemStack item = inventory.getItem(inventory.getHeldItemSlot());
        return item == null ? new ItemStack(Material.AIR) : item;
    }

    public Location getLocation() {
        return location;
    }

    public void setVelocity(Vector velocity) {
        server.show(name + " is pushed " + velocity);
    }

    public void openInventory(Inventory inventory) {
        openInventory = inventory;
        server.show(name + " sees " + inventory);
    }

    public void updateInventory() {
    }

    public void look(Location at) {
        target = at;
    }

    public void grant(String node) {
        permissions.add(node);
    }

    public Inventory getOpenInventory() {
        return openInventory;
    }
}
