// Stand-in for the Minecraft server's Location: a point in the one world of the stand-in Server.
package org.bukkit;

import org.bukkit.block.Block;
import org.bukkit.util.Vector;

public class Location {
    private final double x, y, z;

    /**
     * There is no world here; every Bukkit Location constructor takes one.
     */
    public Location(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getBlockX() {
        return (int) Math.floor(x);
    }

    public int getBlockY() {
        return (int) Math.floor(y);
    }

    public int getBlockZ() {
        return (int) Math.floor(z);
    }

    /** The block at this point: what the server holds there, else AIR. */
    public Block getBlock() {
        return new Block(new Location(getBlockX(), getBlockY(), getBlockZ()), Bukkit.server.blocks.getOrDefault(key(), Material.AIR));
    }

    public Vector toVector() {
        return new Vector(x, y, z);
    }

    public double distance(Location other) {
        return Math.sqrt((x - other.x) * (x - other.x) + (y - other.y) * (y - other.y) + (z - other.z) * (z - other.z));
    }

    String key() {
        return getBlockX() + "," + getBlockY() + "," + getBlockZ();
    }
}
