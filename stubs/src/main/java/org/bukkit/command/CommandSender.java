// Stand-in for the Minecraft server's CommandSender: a player or the console.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    boolean isOp();

    /** True for the nodes granted to this sender. */
    boolean hasPermission(String node);

    String getName();
}
