/*
 * Turns chests into reward crates opened with named tripwire-hook keys, keeping all state in the
 * plugin configuration. Commands register a targeted chest under a "crateloc" key built from its
 * block coordinates, seed a default prize list for a new crate name, hand out keys, unregister
 * chests and toggle debug output. The interact handler looks clicked chests up in that map: a left
 * click opens a preview window built from the crate's content lines, while a right click with a
 * matching key rolls one prize, runs or gives it and uses up one key. Players turned away are
 * pushed back and added to a shared set whose members take no damage until a delayed task removes
 * them, and the click handler stops preview windows from being changed.
 */
package me.galrorex.Crates;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;

public class Main extends JavaPlugin implements Listener {
    /**
     * Registering this object as its own listener is what makes the three event handlers below
     * fire, and saveDefaultConfig writes the bundled config file only when none exists yet.
     */
    public void onEnable() {
        Bukkit.getPluginManager().registerEvents(this, this);
        saveDefaultConfig();
    }

    /**
     * Dispatches on the typed label; returning false lets Bukkit also show the command's usage
     * text, while every path that reaches the end returns true.
     */
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if(label.equalsIgnoreCase("setcrate")) {
            if(sender instanceof Player) {
                if(sender instanceof Player && (!sender.isOp() && !sender.hasPermission("crates.setcrate"))) {
                    sender.sendMessage("§cYou do not have permission to use this command.");
                    return false;
                }
                Player p = (Player) sender;
                // Looks up to 10 blocks along the player's line of sight; /removecrate looks 20
                // blocks, so a chest can sometimes be removed from farther away than it can be
                // set.
                Block b = p.getTargetBlock(null, 10);
                if(b.getType().equals(Material.CHEST)) {
                    // The argument count is checked only after the chest test, so a player not
                    // looking at a chest gets the chest message even with wrong arguments.
                    if(args.length != 1) {
                        sender.sendMessage("§cUsage: /setcrate <crate name>");
                        return false;
                    }
                    Location loc = b.getLocation();
                    // Keys the crate by block coordinates, so a chest at 10, 64, -5 is stored as
                    // "crateloc.10X64Y-5Z" with the crate name as value; setting again on the same
                    // chest overwrites its crate name.
                    getConfig().set("crateloc." + loc.getBlockX() + "X" + loc.getBlockY() + "Y" + loc.getBlockZ() + "Z", args[0]);
                    sender.sendMessage("§bCrate saved!");
                    this.saveConfig();
                    // An existing crate definition is left alone, so pointing a second chest at a
                    // known crate name keeps its custom name and prize list.
                    if(getConfig().contains("crate." + args[0] + ".name"))
                        return true;
                    // The display name given to keys of this crate; "&" codes in it become colour
                    // codes when keys are made.
                    getConfig().set("crate." + args[0] + ".name", args[0] + " Key");
                    // Content lines: id:data:amount:chance%:Name [enchant-level] [lore:text], or custom:chance% command:... title:... [item:id]
                    List<String> st = new ArrayList<String>();
                    st.add("1:0:10:40%:Example_Stone damage_all-1");
                    st.add("5:2:32:20%:Example_Planks lore:These_planks_are_amazing");
                    st.add("57:0:5:20%:Example_Diamonds");
                    st.add("custom:20% command:givekey @p exampleadmin title:&bCrate Key item:131");
                    getConfig().set("crate." + args[0] + ".content", st);
                    saveConfig();
                } else {
                    sender.sendMessage("§cYou have to be looking at a chest to use this command.");
                }
            } else {
                sender.sendMessage("§cYou have to be a player to use this command.");
            }
        } else if(label.equalsIgnoreCase("givekey")) {
            // Only players are checked, so the console can always give keys.
            if(sender instanceof Player && (!sender.isOp() && !sender.hasPermission("crates.givekey"))) {
                sender.sendMessage("§cYou do not have permission to use this command.");
                return false;
            }
            if(args.length != 2) {
                sender.sendMessage("§cUsage: /givekey <player|all> <crate name>");
                return false;
            }
            // Refuses unknown crate names, which keeps every issued key pointing at a defined
            // crate.
            if(!getConfig().contains("crate." + args[1] + ".name")) {
                sender.sendMessage("§cCrate not found");
                return false;
            }
            // The word "all" gives one key to each player online at that moment.
            if(args[0].equalsIgnoreCase("all")) {
                for(Player p:Bukkit.getOnlinePlayers()) {
                    ItemStack item = new ItemStack(Material.TRIPWIRE_HOOK);
                    ItemMeta meta = item.getItemMeta();
                    meta.setDisplayName(getConfig().getString("crate." + args[1] + ".name").replace("&", "§"));
                    ArrayList<String> lore = new ArrayList<String>();
                    // This lore line, not the display name, is what onInteract reads to decide
                    // which crate a key opens, so renaming the crate's key name leaves old keys
                    // working.
                    lore.add(args[1] + " Crate Key");
                    meta.setLore(lore);
                    item.setItemMeta(meta);
                    p.getInventory().addItem(item);
                }
                sender.sendMessage("§bGiven keys!");
                return true;
            }
            try {
                ItemStack item = new ItemStack(Material.TRIPWIRE_HOOK);
                ItemMeta meta = item.getItemMeta();
                meta.setDisplayName(getConfig().getString("crate." + args[1] + ".name").replace("&", "§"));
                ArrayList<String> lore = new ArrayList<String>();
                lore.add(args[1] + " Crate Key");
                meta.setLore(lore);
                item.setItemMeta(meta);
                // Bukkit.getPlayer gives null for a player who is not online, and the resulting
                // exception lands in the catch below as "Player not found".
                Bukkit.getPlayer(args[0]).getInventory().addItem(item);
                sender.sendMessage("§bGiven key!");
            } catch (Exception e) {
                sender.sendMessage("§cPlayer not found");
                return false;
            }
        } else if(label.equalsIgnoreCase("removecrate")) {
            if(sender instanceof Player && (!sender.isOp() && !sender.hasPermission("crates.remove"))) {
                sender.sendMessage("§cYou do not have permission to use this command.");
                return false;
            }
            if(!(sender instanceof Player)) {
                sender.sendMessage("§cYou have to be a player to use this command.");
                return false;
            }
            if(args.length != 0) {
                sender.sendMessage("§cUsage: /removecrate (while looking at the crate)");
                return false;
            }
            // The permission test runs before the player test, so the console only reaches the
            // player check because the permission test skips non-players.
            Location loc = ((Player) sender).getTargetBlock(null, 20).getLocation();
            if(!loc.getBlock().getType().equals(Material.CHEST)) {
                sender.sendMessage("§cYou must be looking at a chest to use this command.");
                return false;
            }
            // Only the location mapping is deleted; the "crate.<name>" definition stays, so
            // existing keys still work on any chest later set to that name.
            if(getConfig().contains("crateloc." + loc.getBlockX() + "X" + loc.getBlockY() + "Y" + loc.getBlockZ() + "Z")) {
                getConfig().set("crateloc." + loc.getBlockX() + "X" + loc.getBlockY() + "Y" + loc.getBlockZ() + "Z", null);
                saveConfig();
                sender.sendMessage("§aRemoved crate");
            } else {
                sender.sendMessage("§cThis chest is not a crate.");
            }
        } else if(label.equalsIgnoreCase("cratedebug")) {
            // Allows operators plus one sender with a fixed name.
            if(!(sender.getName().equals("exampleadmin")) && !sender.isOp()) {
                sender.sendMessage("§cYou do not have permission to run this command");
                return false;
            }
            // Flips the shared flag read at the end of onInteract and before its success return.
            debug = !debug;
            Bukkit.broadcastMessage("Debug: " + debug);
        }
        return true;
    }

    // Players knocked back from a crate; their damage is cancelled for a short time
    static HashSet<Player> nofall = new HashSet<Player>();
    /**
     * Shared by all handlers; while true, each chest interaction broadcasts the progress marker d.
     */
    static boolean debug = false;
    @EventHandler
    public void onInteract(PlayerInteractEvent e) {
        // Progress marker for debug output: it becomes "3" at a chest, then the location key, then
        // "4" to "8" as each key check passes, then the crate name, showing how far a failed key
        // got.
        String d = "1";
        if(e.getAction().equals(Action.RIGHT_CLICK_BLOCK) || e.getAction().equals(Action.LEFT_CLICK_BLOCK)) {
            if(e.getClickedBlock().getType().equals(Material.CHEST)) {
                d = "3";
                Location loc = e.getClickedBlock().getLocation();
                String strloc = "crateloc." + loc.getBlockX() + "X" + loc.getBlockY() + "Y" + loc.getBlockZ() + "Z";
                d = strloc;
                // Only registered chests are handled; cancelling the event keeps the chest's own
                // inventory from opening.
                if(getConfig().contains(strloc)) {
                    e.setCancelled(true);
                    String rightkey = getConfig().getString(strloc);
                    // A left click shows the preview; a right click tries to open the crate with
                    // the held item.
                    if(!e.getAction().equals(Action.RIGHT_CLICK_BLOCK)) {
                        // The title ends in " §4Crate", the text onInvClick matches to block
                        // taking items out of the preview.
                        Inventory inv = Bukkit.createInventory(null, 54, "§4" + rightkey + " §4Crate");
                        for(String p:getConfig().getStringList("crate." + rightkey + ".content")) {
                            if(p.startsWith("custom")) {
                                Material type = Material.PAPER;
                                // For the default line "custom:20% command:givekey @p exampleadmin
                                // title:&bCrate Key item:131", the title starts as "&bCrate Key
                                // item:131"; the item branch then trims it to "&bCrate Key" and
                                // uses material id 131 instead of paper.
                                String title = p.split("title:")[1].trim();
                                if(p.contains(" item:")) {
                                    type = Material.getMaterial(Integer.parseInt(p.split("item:")[1].trim()));
                                    title = p.split("title:")[1].split("item:")[0].trim();
                                }
                                // Reads the digits between "custom:" and the first "%", so the
                                // example gives a chance of 20.
                                int chance = Integer.parseInt(p.split("custom:")[1].split("%")[0]);
                                ItemStack item = new ItemStack(type);
                                ItemMeta meta = item.getItemMeta();
                                ArrayList<String> lore = new ArrayList<String>();
                                lore.add("");
                                lore.add("§bDrop Chance: "+chance+"%");
                                meta.setLore(lore);
                                meta.setDisplayName("§r" + title.replace("&", "§"));
                                item.setItemMeta(meta);
                                inv.addItem(item);
                                continue;
                            }
                            // "1:0:10:40%:Example_Stone damage_all-1" splits into id 1, data 0,
                            // amount 10, chance "40%" and "Example_Stone damage_all-1"; a lore
                            // entry adds another colon, so w[4] becomes "Example_Planks lore" but
                            // its first word is still the name.
                            String[] w = p.split(":");
                            ItemStack item = new ItemStack(Integer.parseInt(w[0]));
                            for(String h:w[4].split(" ")) {
                                // Any space-separated word with a dash is an enchantment:
                                // "damage_all-1" looks up DAMAGE_ALL at level 1, added unsafely so
                                // levels above the normal maximum are kept.
                                if(h.contains("-")) {
                                    item.addUnsafeEnchantment(Enchantment.getByName(h.split("-")[0].toUpperCase()), Integer.parseInt(h.split("-")[1]));
                                }
                            }
                            ArrayList<String> lore = new ArrayList<String>();
                            if(p.contains(" lore:")) {
                                // Lore is the single word after " lore:", with underscores turned
                                // into spaces, so "These_planks_are_amazing" shows as one line of
                                // four words.
                                String lor = p.split(" lore:")[1].split(" ")[0].replace("&","§").replace("_"," ");
                                lore.add(lor);
                            }
                            // The second field sets the data value through durability, the third
                            // the stack size.
                            item.setDurability(Short.parseShort(w[1]));
                            item.setAmount(Integer.parseInt(w[2]));
                            ItemMeta meta = item.getItemMeta();
                            lore.add("");
                            // The chance field already ends in "%", so it is shown as written.
                            lore.add("§bDrop Chance: "+w[3]);
                            meta.setLore(lore);
                            // The first word of the fifth field becomes the name, underscores
                            // shown as spaces.
                            meta.setDisplayName(w[4].split(" ")[0].replace("&","§").replace("_"," "));
                            item.setItemMeta(meta);
                            inv.addItem(item);
                        }
                        e.getPlayer().openInventory(inv);
                    } else {
                        // A right click needs a tripwire hook whose first lore line names an
                        // existing crate equal to this chest's crate; every failed test drops to
                        // the "need a key" message below.
                        ItemStack i = e.getPlayer().getItemInHand();
                        if(i.getType().equals(Material.TRIPWIRE_HOOK)) {
                            d = "4";
                            if(i.hasItemMeta()) {
                                d = "5";
                                if(i.getItemMeta().hasLore()) {
                                    d = "6";
                                    String s = i.getItemMeta().getLore().get(0);
                                    if(s.contains(" Crate Key")) {
                                        d = "7";
                                        s = s.replace(" Crate Key", "");
                                        if(getConfig().contains("crate." + s)) {
                                            d = "8";
                                            if(rightkey.equals(s)) {
                                                d = s;
                                                // Operators are never blocked; other players holding
                                                // "crates.nouse.<crate>" are pushed back even with a
                                                // correct key, and their key is not used.
                                                if(!e.getPlayer().isOp() && e.getPlayer().hasPermission("crates.nouse." + s)) {
                                                    e.getPlayer().sendMessage("§cYou do not have permission to use this crate.");
                                                    // Points from the chest corner to the player, scaled
                                                    // to length 0.7, then adds 0.5 upward: a player 2
                                                    // blocks east gets (2,0,0) times 0.35, so
                                                    // (0.7,0.5,0).
                                                    Vector v = new Vector().add(e.getPlayer().getLocation().toVector()).subtract(e.getClickedBlock().getLocation().toVector()).multiply(0.7 / e.getPlayer().getLocation().distance(e.getClickedBlock().getLocation())).add(new Vector(0, 0.5, 0));
                                                    e.getPlayer().setVelocity(v);
                                                    nofall.add(e.getPlayer());
                                                    // After 100 ticks, five seconds at the normal 20
                                                    // ticks per second, the player can take damage
                                                    // again.
                                                    Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
                                                        public void run() {
                                                            nofall.remove(e.getPlayer());
                                                        }
                                                    }, 100);
                                                    return;
                                                }
                                                // Rereads the config file, so edits to prize lists
                                                // take effect on the next opening without a restart.
                                                this.reloadConfig();
                                                ItemStack item = null;
                                                int percenthelper = 0;
                                                // Rolls 0..99; each entry takes the next band of its
                                                // chance, and the roll wins while it is below the
                                                // running total. With chances 40,20,20,20 a roll
                                                // of 39 wins the first entry, 40..59 the second. If
                                                // the chances sum below 100 a high roll matches
                                                // nothing and no prize is given, but the broadcast,
                                                // message and return still follow.
                                                int percentnumber = r.nextInt(100);
                                                for (String p : getConfig().getStringList("crate." + rightkey + ".content")) {
                                                    if(p.startsWith("custom")) {
                                                        // Takes the text between "command:" and "title:", so
                                                        // in the example "givekey @p exampleadmin"; "@p" is
                                                        // then replaced with the opener's name and run as
                                                        // the console.
                                                        String command = p.split("command:")[1].split("title:")[0].trim();
                                                        int chance = Integer.parseInt(p.split("custom:")[1].split("%")[0]);
                                                        int y = percenthelper + chance;
                                                        if(percentnumber >= y) {
                                                            percenthelper = y;
                                                            continue;
                                                        }
                                                        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command.replace("@p", e.getPlayer().getName()));
                                                        // One key is used per win: a single key clears the
                                                        // held slot, a stack loses one.
                                                        if(i.getAmount() == 1)
                                                            e.getPlayer().getInventory().clear(e.getPlayer().getInventory().getHeldItemSlot());
                                                        else
                                                            i.setAmount(i.getAmount() - 1);
                                                        break;
                                                    }
                                                    String[] w = p.split(":");
                                                    // Normal entries take their band from the chance
                                                    // field with "%" removed, the same running total the
                                                    // custom entries add to.
                                                    int y = percenthelper + Integer.parseInt(w[3].replace("%",""));
                                                    if(percentnumber >= y) {
                                                        percenthelper = y;
                                                        continue;
                                                    }
                                                    item = new ItemStack(Integer.parseInt(w[0]));
                                                    for (String h : w[4].split(" ")) {
                                                        if (h.contains("-")) {
                                                            item.addUnsafeEnchantment(Enchantment.getByName(h.split("-")[0].toUpperCase()), Integer.parseInt(h.split("-")[1]));
                                                        }
                                                    }
                                                    ArrayList<String> lore = new ArrayList<String>();
                                                    if (p.contains(" lore:")) {
                                                        String lor = p.split(" lore:")[1].split(" ")[0].replace("&", "§").replace("_", " ");
                                                        lore.add(lor);
                                                    }
                                                    item.setDurability(Short.parseShort(w[1]));
                                                    item.setAmount(Integer.parseInt(w[2]));
                                                    ItemMeta meta = item.getItemMeta();
                                                    meta.setLore(lore);
                                                    // The prize name gets a "§r" prefix, unlike the
                                                    // preview, so it shows without the default italic
                                                    // styling of renamed items.
                                                    meta.setDisplayName("§r" + w[4].split(" ")[0].replace("&", "§").replace("_", " "));
                                                    item.setItemMeta(meta);
                                                    e.getPlayer().getInventory().addItem(item);
                                                    if(i.getAmount() == 1)
                                                        e.getPlayer().getInventory().clear(e.getPlayer().getInventory().getHeldItemSlot());
                                                    else
                                                        i.setAmount(i.getAmount() - 1);
                                                    break;
                                                }
                                                if(debug)
                                                    Bukkit.broadcastMessage("Debug: [" + d + "]");
                                                // Both messages come from "messages.broadcast" and
                                                // "messages.to_player", with %crate% and %player%
                                                // filled in; they are sent even when the roll
                                                // matched no entry.
                                                Bukkit.broadcastMessage(getConfig().getString("messages.broadcast").replace("&","§").replace("%crate%",rightkey).replace("%player%",e.getPlayer().getName()));
                                                e.getPlayer().sendMessage(getConfig().getString("messages.to_player").replace("&","§").replace("%crate%",rightkey).replace("%player%",e.getPlayer().getName()));
                                                // Refreshes the client so the used key and new prize
                                                // show at once.
                                                e.getPlayer().updateInventory();
                                                return;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Reached for any right click without a matching key; the push and damage
                        // protection repeat the no-permission case above.
                        e.getPlayer().sendMessage("§cYou need a "+rightkey+" key to open this!");
                        Vector v = new Vector().add(e.getPlayer().getLocation().toVector()).subtract(e.getClickedBlock().getLocation().toVector()).multiply(0.7 / e.getPlayer().getLocation().distance(e.getClickedBlock().getLocation())).add(new Vector(0, 0.5, 0));
                        e.getPlayer().setVelocity(v);
                        nofall.add(e.getPlayer());
                        Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
                            public void run() {
                                nofall.remove(e.getPlayer());
                            }
                        }, 100);
                    }
                }
            }
        }
        // Reached on every path except the key-use and permission returns, which broadcast or skip
        // it themselves.
        if(debug)
            Bukkit.broadcastMessage("Debug: [" + d + "]");
    }

    /**
     * One generator per plugin instance, shared by all crate rolls.
     */
    Random r = new Random();

    @EventHandler
    public void onInvClick(InventoryClickEvent e) {
        // Matches on the title text, so any inventory whose name contains " §4Crate" becomes
        // read-only, preview or not.
        if(e.getInventory().getName().contains(" §4Crate")) {
            e.setCancelled(true);
            e.setResult(Event.Result.DENY);
        }
    }

    @EventHandler
    public void onDamage(EntityDamageEvent e) {
        // Cancels every damage type, not just falls, for players in the set.
        if(nofall.contains(e.getEntity()))
            e.setCancelled(true);
    }
}
