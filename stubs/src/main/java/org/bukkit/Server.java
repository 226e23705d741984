// Stand-in for a Minecraft server: loads a plugin jar by its plugin.yml, holds the chests and players,
// runs commands, fires events and runs scheduled tasks, driven by the console lines that the README
// lists, read from standard input.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
    final Map<String, Player> players = new LinkedHashMap<String, Player>();
    final Map<String, Material> blocks = new HashMap<String, Material>();
    final PluginManager pluginManager = new PluginManager();
    final BukkitScheduler scheduler = new BukkitScheduler();
    final CommandSender console = new CommandSender() {
        public void sendMessage(String message) {
            show("[to console] " + message);
        }

        public boolean isOp() {
            return true;
        }

        public boolean hasPermission(String node) {
            return true;
        }

        public String getName() {
            return "CONSOLE";
        }
    };
    private final Map<String, JavaPlugin> commands = new HashMap<String, JavaPlugin>();
    private final File folder;
    private final PrintStream out;

    /** A server whose plugins keep their data under folder/plugins, showing what happens on out. */
    public Server(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        Bukkit.server = this;
    }

    /** Starts the server in the current folder with the plugin jar named, and reads console lines until input ends. */
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."), new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
        server.load(new File(args[0]));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null;)
            server.step(line);
    }

    /** Loads a plugin jar by its plugin.yml, registers its commands and enables it. */
    public JavaPlugin load(File jar) throws Exception {
        JavaPlugin plugin = JavaPlugin.load(jar, new File(folder, "plugins"));
        for (String label : plugin.getCommands())
            commands.put(label, plugin);
        plugin.onEnable();
        show("Enabled " + plugin.getName());
        return plugin;
    }

    public void show(String line) {
        out.println(line);
    }

    /** Runs one console line. */
    public void step(String line) {
        if (line.trim().isEmpty())
            return;
        String[] words = line.trim().split(" +");
        try {
            if (words[0].equals("chest")) {
                blocks.put(location(words, 1).key(), Material.CHEST);
                return;
            }
            if (words[0].equals("join")) {
                // Joining only adds the player to the map; no PlayerJoinEvent is fired, unlike a
                // real server, which fires one on every join.
                players.put(words[1], new Player(this, words[1], location(words, 2), words.length > 5 && words[5].equals("op")));
                return;
            }
            if (words[0].equals("wait")) {
                scheduler.advance(Long.parseLong(words[1]));
                return;
            }
            if (words[1].startsWith("/")) {
                CommandSender sender = words[0].equals("console") ? console : players.get(words[0]);
                if (sender != null) {
                    command(sender, line.substring(line.indexOf('/') + 1).trim());
                    return;
                }
            }
            Player player = players.get(words[0]);
            if (player != null && step(player, words))
                return;
        } catch (RuntimeException e) {
            // a number or a word is missing or wrong: the line is unknown
        }
        show("Unknown line: " + line);
    }

    private boolean step(Player player, String[] words) {
        switch (words[1]) {
        case "look":
            player.look(location(words, 2));
            return true;
        case "perm":
            player.grant(words[2]);
            return true;
        case "left":
        case "right":
            Action action = words[1].equals("left") ? Action.LEFT_CLICK_BLOCK : Action.RIGHT_CLICK_BLOCK;
            fire(new PlayerInteractEvent(player, action, player.getTargetBlock(null, 10)));
            return true;
        case "click":
            if (player.getOpenInventory() == null)
                show(player.getName() + " has no inventory open");
            else
                fire(new InventoryClickEvent(player.getOpenInventory()));
            return true;
        case "hurt":
            fire(new EntityDamageEvent(player));
            return true;
        case "inv":
            show(player.getName() + " carries " + player.getInventory());
            return true;
        default:
            return false;
        }
    }

    /** Runs a plugin command line as typed by the sender. */
    void command(CommandSender sender, String line) {
        String[] words = line.split(" +");
        JavaPlugin plugin = commands.get(words[0].toLowerCase());
        if (plugin == null) {
            sender.sendMessage("Unknown command: " + words[0]);
            return;
        }
        try {
            // The boolean onCommand returns is ignored and a new empty Command is passed; a real
            // server hands over the registered command and, when onCommand returns false, sends
            // the sender the usage from plugin.yml.
            plugin.onCommand(sender, new Command(), words[0], Arrays.copyOfRange(words, 1, words.length));
        } catch (RuntimeException e) {
            show("Command /" + line + " threw " + e);
        }
    }

    private void fire(Event event) {
        try {
            pluginManager.callEvent(event);
        } catch (Throwable e) {
            show(event.getClass().getSimpleName() + " handler threw " + e);
        }
        show(event.toString());
    }

    private static Location location(String[] words, int from) {
        return new Location(Double.parseDouble(words[from]), Double.parseDouble(words[from + 1]), Double.parseDouble(words[from + 2]));
    }
}
