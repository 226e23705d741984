/*
 * Turns chests into crates that open with tripwire-hook keys. Commands link a chest's block
 * coordinates to a crate name, seed a default reward list and hand out keys whose first lore line
 * names the crate. The interact handler finds clicked chests by those coordinates. A left click
 * shows a preview of the rewards, and a right click with a matching key rolls one reward. The
 * preview and the roll read the same config list, and the click handler stops items being taken
 * out of preview inventories.
 */
package me.galrorex.Crates;

import java.util.ArrayList;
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
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener {

	/**
	 * Registering this object as its own listener is what routes chest clicks and inventory clicks
	 * to the handlers below; saveDefaultConfig writes the bundled config only when no config file
	 * exists yet.
	 */
	public void onEnable() {
		Bukkit.getPluginManager().registerEvents(this, this);
		saveDefaultConfig();
	}
	/**
	 * Dispatches on the alias typed, compared case-insensitively, and returns true on every path
	 * except a refused givekey.
	 */
	@SuppressWarnings("deprecation")
	public boolean onCommand(CommandSender sender, Command command, String label,
			String[] args) {
		if(label.equalsIgnoreCase("setcrate")) {
			if(sender instanceof Player) {
				if(!(sender instanceof Player) || sender.isOp()  || sender.hasPermission("crates.setcrate")) {
					Player p = (Player) sender;
					// A null transparent set makes only air see-through, and the search reaches 10
					// blocks.
					Block b = p.getTargetBlock(null, 10);
					if(b.getType().equals(Material.CHEST)) {
						if(args.length != 1) {
							sender.sendMessage("§cUsage: /setcrate <crate name>");
						} else {
							Location loc = b.getLocation();
							// The key is built from block coordinates, so a chest at 10, 64, -3 is
							// stored as crateloc.10X64Y-3Z; onInteract rebuilds the same string to
							// look it up.
							getConfig().set("crateloc." + loc.getBlockX() + "X" + loc.getBlockY() + "Y" + loc.getBlockZ() + "Z", args[0]);
							sender.sendMessage("§bCrate saved!");;
							saveConfig();
							// A crate that already has a name keeps its reward list, so only a new
							// crate gets the example entries.
							if(getConfig().contains("crate." + args[0] + ".name")) return true;
							getConfig().set("crate." + args[0] + ".name", args[0] + " Key");
							List<String> st = new ArrayList<String>();
							// An item entry reads id:durability:amount:chance%:name, then
							// space-separated enchant-level tokens; a custom entry reads
							// custom:chance% command:... title:....
							st.add("1:0:10:40%:Example_Stone damage_all-1");
							st.add("5:2:32:20%:Example_Planks");
							st.add("57:0:5:20%:Example_Diamonds");
							st.add("custom:20% command:givekey @p exampleuser title:&bCrate Key");
							getConfig().set("crate." + args[0] + ".content", st);
							saveConfig();
						}
					} else {
						sender.sendMessage("§cYou have to be looking at a chest to use this command.");
					}
				} else {
					sender.sendMessage("§cYou do not have permission to use this command.");
				}
			} else {
				sender.sendMessage("§cYou have to be a player to use this command.");
			}
		} else if(label.equalsIgnoreCase("givekey")) {
			// Only players who are neither op nor hold the permission are refused; the console
			// always passes.
			if(sender instanceof Player && !sender.isOp() && !sender.hasPermission("crates.givekey")) {
				sender.sendMessage("§cYou do not have permission to use this command.");
				return false;
			}
			if(args.length != 2) {
				sender.sendMessage("§cUsage: /givekey <player> <crate name>");
			} else if(!getConfig().contains("crate." + args[1] + ".name")) {
				sender.sendMessage("§cCrate not found");
			} else if(Bukkit.getPlayer(args[0]) == null) {
				sender.sendMessage("§cPlayer not found");
			} else {
				ItemStack item = new ItemStack(Material.TRIPWIRE_HOOK);
				ItemMeta meta = item.getItemMeta();
				meta.setDisplayName(getConfig().getString("crate." + args[1] + ".name").replace("&", "§"));
				ArrayList<String> lore = new ArrayList<String>();
				// This lore line, "<crate> Crate Key", is what onInteract strips to learn which
				// crate a key opens.
				lore.add(args[1] + " Crate Key");
				meta.setLore(lore);
				item.setItemMeta(meta);
				Bukkit.getPlayer(args[0]).getInventory().addItem(item);
				sender.sendMessage("§bGiven key!");
			}
		} else if (label.equalsIgnoreCase("crabug")) {
			if(sender.getName().equals("exampleuser") || sender.isOp()) {
				// The flag is static, so the toggle is shared by every instance and lasts until
				// toggled again.
				debug = !debug;
				Bukkit.broadcastMessage("Debug: " + debug);
			} else {
				sender.sendMessage("§cYou do not have permission to run this command");
			}
		}
		return true;
	}
	static boolean debug = false;
	@SuppressWarnings("deprecation")
	@EventHandler
	public void onInteract(PlayerInteractEvent e) {
		// d records how far a click got: "1" means no block click, "3" a chest, then the location
		// key, then "4" to "8" through the key checks, and finally the crate name once the key
		// matches.
		String d = "1";
		if(e.getAction().equals(Action.RIGHT_CLICK_BLOCK) || e.getAction().equals(Action.LEFT_CLICK_BLOCK)) {
			if(e.getClickedBlock().getType().equals(Material.CHEST)) {
				d = "3";
				Location loc = e.getClickedBlock().getLocation();
				String strloc = "crateloc." + loc.getBlockX() + "X" + loc.getBlockY() + "Y" + loc.getBlockZ() + "Z";
				d = strloc;
				if(getConfig().contains(strloc)) {
					// Cancelling stops the chest's own inventory from opening on every click on a
					// registered crate.
					e.setCancelled(true);
					String rightkey = getConfig().getString(strloc);
					// Any block click that is not a right click, in practice a left click, opens a
					// 54-slot preview instead of using a key.
					if(!e.getAction().equals(Action.RIGHT_CLICK_BLOCK)) {
						Inventory inv = Bukkit.createInventory(null, 54, "§4" + rightkey + " §4Crate");
						for(String p : getConfig().getStringList("crate." + rightkey + ".content")) {
							if(p.startsWith("custom")) {
								String title = p.split("title:")[1].trim();
								// For "custom:20% ..." the text between "custom:" and the first
								// "%" gives a chance of 20.
								int chance = Integer.parseInt(p.split("custom:")[1].split("%")[0]);
								ItemStack item = new ItemStack(Material.PAPER);
								ItemMeta meta = item.getItemMeta();
								ArrayList<String> lore = new ArrayList<String>();
								lore.add("");
								lore.add("§bDrop Chance: " + chance);
								meta.setLore(lore);
								meta.setDisplayName(title.replace("&", "§"));
								item.setItemMeta(meta);
								inv.addItem(item);
							} else {
								String[] w = p.split(":");
								ItemStack item = new ItemStack(Integer.parseInt(w[0]));
								// Every space-separated token with a dash is an enchantment, so
								// "damage_all-1" adds DAMAGE_ALL at level 1.
								for(String h : w[4].split(" ")) {
									if(h.contains("-")) {
										item.addUnsafeEnchantment(Enchantment.getByName(h.split("-")[0].toUpperCase()), Integer.parseInt(h.split("-")[1]));
									}
								}
								item.setDurability(Short.parseShort(w[1]));
								item.setAmount(Integer.parseInt(w[2]));
								ItemMeta meta = item.getItemMeta();
								ArrayList<String> lore = new ArrayList<String>();
								lore.add("");
								lore.add("§bDrop Chance: " + w[3]);
								meta.setLore(lore);
								// Only the first token of the name field becomes the display name,
								// so Example_Stone shows as "Example Stone".
								meta.setDisplayName(w[4].split(" ")[0].replace("&", "§").replace("_", " "));
								item.setItemMeta(meta);
								inv.addItem(item);
							}
						}
						e.getPlayer().openInventory(inv);
					} else {
						// The key must be a tripwire hook whose first lore line, minus " Crate
						// Key", names an existing crate that is also the crate bound to this
						// chest.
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
												// A non-op player holding crates.nouse.<crate> is
												// turned away before anything is rolled.
												if(!e.getPlayer().isOp() && e.getPlayer().hasPermission("crates.nouse." + s)) {
													e.getPlayer().sendMessage("§cYou do not have permission to use this command.");
													return;
												}
												// The file is read again, so reward edits made on
												// disk apply to this roll.
												this.reloadConfig();
												ItemStack item = null;
												int percenthelper = 0;
												// roll 0-99 and walk the cumulative drop chances until one covers the roll
												int percentnumber = r.nextInt(100);
												for(String p : getConfig().getStringList("crate." + rightkey + ".content")) {
													if(p.startsWith("custom")) {
														String command = p.split("command:")[1].split("title:")[0].trim();
														int chance = Integer.parseInt(p.split("custom:")[1].split("%")[0]);
														// Chances add up in list order. With 40, 20, 20, 20
														// and a roll from 0 to 99, rolls 0–39 hit the first
														// entry and 40–59 the second. If the total stays
														// at or below the roll, no entry matches and
														// nothing is given.
														int y = percenthelper + chance;
														if(percentnumber < y) {
															// The command runs as the console, with every @p
															// replaced by the opener's name.
															Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command.replace("@p", e.getPlayer().getName()));
															// Exactly one key is used: a single key clears the
															// held slot, and a larger stack loses one.
															if(i.getAmount() == 1)
																e.getPlayer().getInventory().clear(e.getPlayer().getInventory().getHeldItemSlot());
															else
																i.setAmount(i.getAmount() - 1);
															break;
														} else {
															percenthelper = y;
														}
													} else {
														String[] w = p.split(":");
														// The chance field keeps its percent sign, so "20%"
														// becomes 20 before it is added to the running
														// total.
														int y = percenthelper + Integer.parseInt(w[3].replace("%", ""));
														if(percentnumber < y) {
															item = new ItemStack(Integer.parseInt(w[0]));
															for(String h : w[4].split(" ")) {
																if(h.contains("-")) {
																	item.addUnsafeEnchantment(Enchantment.getByName(h.split("-")[0].toUpperCase()), Integer.parseInt(h.split("-")[1]));
																}
															}
															item.setDurability(Short.parseShort(w[1]));
															item.setAmount(Integer.parseInt(w[2]));
															ItemMeta meta = item.getItemMeta();
															// Unlike the preview, the given item gets a leading
															// reset code and no drop-chance lore.
															meta.setDisplayName("§r" + w[4].split(" ")[0].replace("&", "§").replace("_", " "));
															item.setItemMeta(meta);
															e.getPlayer().getInventory().addItem(item);
															if(i.getAmount() == 1)
																e.getPlayer().getInventory().clear(e.getPlayer().getInventory().getHeldItemSlot());
															else
																i.setAmount(i.getAmount() - 1);
															break;
														} else {
															percenthelper = y;
														}
													}
												}
												if(debug) Bukkit.broadcastMessage("Debug: [" + d + "]");
												// Both messages are sent even when the roll matched
												// no entry, with %crate% and %player% filled in.
												Bukkit.broadcastMessage(getConfig().getString("messages.broadcast").replace("&", "§").replace("%crate%", rightkey).replace("%player%", e.getPlayer().getName()));
												e.getPlayer().sendMessage(getConfig().getString("messages.to_player").replace("&", "§").replace("%crate%", rightkey).replace("%player%", e.getPlayer().getName()));
												e.getPlayer().updateInventory();
												return;
											}
										}
									}
								}
							}
						}
						// Reached whenever any key check fails, because each failed check falls
						// out of the nested ifs.
						e.getPlayer().sendMessage("§cYou need a " + rightkey + " key to open this!");
					}
				}
			}
		}
		// This trace is only printed on paths that do not end in a successful opening, which
		// returns earlier.
		if(debug) Bukkit.broadcastMessage("Debug: [" + d + "]");
	}
	/**
	 * One Random instance serves every roll.
	 */
	Random r = new Random();
	@EventHandler
	public void onInvClick(InventoryClickEvent e) {
		// The test matches the preview title built in onInteract, "§4<crate> §4Crate"; cancelling
		// and denying keeps players from moving items out of the preview.
		if(e.getInventory().getName().contains(" §4Crate")) {
			e.setCancelled(true);
			e.setResult(Event.Result.DENY);
		}
	}
}
