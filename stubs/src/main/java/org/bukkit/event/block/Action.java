// Stand-in for the Minecraft server's Action: which button a player clicked a block with.
package org.bukkit.event.block;

public enum Action {
    /**
     * Bukkit's also has the air clicks and PHYSICAL.
     */
    LEFT_CLICK_BLOCK, RIGHT_CLICK_BLOCK
}
