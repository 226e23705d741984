// Stand-in for the Minecraft server's Plugin: what listeners and tasks are registered for.
package org.bukkit.plugin;

public abstract class Plugin {
}
