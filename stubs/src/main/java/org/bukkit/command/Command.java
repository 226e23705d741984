// Stand-in for the Minecraft server's Command: a plugin command, handed to onCommand.
package org.bukkit.command;

/**
 * Empty here; Bukkit's Command is abstract and carries a name and usage.
 */
public class Command {
}
