// Stand-in for the Minecraft server's Bukkit class: each call acts on the one running stand-in Server.
package org.bukkit;

import java.util.Collection;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    static Server server;

    private Bukkit() {
    }

    public static PluginManager getPluginManager() {
        return server.pluginManager;
    }

    public static Collection<Player> getOnlinePlayers() {
        return server.players.values();
    }

    /** The player of that name, or null when nobody of that name is online. */
    public static Player getPlayer(String name) {
        return server.players.get(name);
    }

    public static void broadcastMessage(String message) {
        server.show("[broadcast] " + message);
    }

    /**
     * The holder is ignored here; Bukkit's inventory keeps it.
     */
    public static Inventory createInventory(Object holder, int size, String title) {
        return new Inventory(size, title);
    }

    public static void dispatchCommand(CommandSender sender, String commandLine) {
        server.command(sender, commandLine);
    }

    public static CommandSender getConsoleSender() {
        return server.console;
    }

    public static BukkitScheduler getScheduler() {
        return server.scheduler;
    }
}
