// Stand-in for the Minecraft server's Listener: a holder of @EventHandler methods.
package org.bukkit.event;

public interface Listener {
}
