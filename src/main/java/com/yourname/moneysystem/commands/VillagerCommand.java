/*
 * Runs an admin-only command that spawns shop and quest villagers and removes, lists or locates
 * villagers through the plugin's villager manager. After the player and permission checks, a
 * leading "villager" word is dropped, then the exact two-word forms "shop spawn" and "quest spawn"
 * are matched before the lowercased first word goes to a switch. The remove branch looks within 5
 * blocks of the player and nearest looks within 50. Tab completion suggests first words, then
 * "spawn" after "shop" or "quest".
 */
package com.yourname.moneysystem.commands;

import com.yourname.moneysystem.MoneySystem;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;

public class VillagerCommand implements CommandExecutor, TabCompleter {
    
    /**
     * Gives access to the message util and the villager manager used by every branch.
     */
    private final MoneySystem plugin;
    
    public VillagerCommand(MoneySystem plugin) {
        this.plugin = plugin;
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage("§cThis command is for players only");
            return true;
        }
        
        Player player = (Player) sender;
        
        // The permission check comes before any argument parsing, so players without it never see
        // the help text.
        if (!player.hasPermission("moneysystem.admin.villager")) {
            plugin.getMessageUtil().send(player, "no-permission");
            return true;
        }
        
        // With no arguments the help is shown and nothing is spawned.
        if (args.length == 0) {
            sendHelp(player);
            return true;
        }

        // The help text's "villager" word before remove, list and nearest is skipped
        if (args.length > 1 && args[0].equalsIgnoreCase("villager")) args = Arrays.copyOfRange(args, 1, args.length);

        // Detect two-word commands: "shop spawn" or "quest spawn"
        if (args.length == 2 && args[0].equalsIgnoreCase("shop") && args[1].equalsIgnoreCase("spawn")) {
            // The shop form always uses this fixed decorated name, unlike the one-word "spawn"
            // case, which accepts a custom name.
            plugin.getVillagerManager().spawnShopVillager(player.getLocation(), "§6§l✦ §e§lSHOP §6§l✦");
            player.sendMessage("§aShop villager spawned!");
            return true;
        }

        // Both two-word checks need exactly two arguments, so "shop spawn x" falls through to the
        // switch, where "shop" matches no case and the help is shown.
        if (args.length == 2 && args[0].equalsIgnoreCase("quest") && args[1].equalsIgnoreCase("spawn")) {
            plugin.getVillagerManager().spawnQuestVillager(player.getLocation());
            player.sendMessage("§bQuest villager spawned!");
            return true;
        }
        
        // A lone "villager" argument is not stripped because the skip needs more than one
        // argument, so it reaches the default case and shows the help.
        String subCommand = args[0].toLowerCase();
        
        switch (subCommand) {
            case "spawn":
                // The remaining words are joined with single spaces, so "spawn Big Shop" names the
                // villager "Big Shop"; without extra words the default name is used.
                String name = args.length > 1 ? String.join(" ", Arrays.copyOfRange(args, 1, args.length)) : "§6§lShop Villager";
                plugin.getVillagerManager().spawnShopVillager(player.getLocation(), name);
                plugin.getMessageUtil().send(player, "villager.spawned");
                break;
                
            case "remove":
                // A 5-block radius means the admin must stand next to the villager; a null result
                // means none was found.
                Villager nearest = plugin.getVillagerManager().getNearestVillager(player.getLocation(), 5.0);
                
                if (nearest == null) {
                    plugin.getMessageUtil().send(player, "villager.none-nearby");
                    return true;
                }
                
                // Removal goes by the villager's UUID, not by the entity object.
                plugin.getVillagerManager().removeVillager(nearest.getUniqueId());
                plugin.getMessageUtil().send(player, "villager.removed");
                break;
                
            case "list":
                // The list shows only entries of the shop villager map, in that map's iteration
                // order, numbered from 1.
                Map<UUID, Location> villagers = plugin.getVillagerManager().getShopVillagers();
                
                if (villagers.isEmpty()) {
                    player.sendMessage("§cNo shop villagers found");
                    return true;
                }
                
                player.sendMessage("§6§l✦ Shop Villagers ✦");
                player.sendMessage("");
                int i = 1;
                for (Map.Entry<UUID, Location> entry : villagers.entrySet()) {
                    Location loc = entry.getValue();
                    player.sendMessage("§e" + i + ". §7World: §f" + loc.getWorld().getName() + 
                                     " §7- §fX:" + loc.getBlockX() + " Y:" + loc.getBlockY() + " Z:" + loc.getBlockZ());
                    i++;
                }
                player.sendMessage("");
                break;
                
            case "nearest":
                // A wider 50-block radius than remove, since this branch only reports a distance.
                Villager nearestVillager = plugin.getVillagerManager().getNearestVillager(player.getLocation(), 50.0);
                
                if (nearestVillager == null) {
                    plugin.getMessageUtil().send(player, "villager.none-nearby");
                    return true;
                }
                
                double distance = player.getLocation().distance(nearestVillager.getLocation());
                // The {distance} placeholder gets one decimal place, so a distance of 12.345 is
                // shown as "12.3".
                plugin.getMessageUtil().send(player, "villager.nearest",
                    "{distance}", String.format("%.1f", distance));
                break;
                
            default:
                sendHelp(player);
                break;
        }
        
        return true;
    }
    
    /**
     * The help lines are written with a "/money" prefix and "villager" before remove, list and
     * nearest, which is why those forms have the leading word stripped.
     */
    private void sendHelp(Player player) {
        player.sendMessage("§6§lVillager Commands");
        player.sendMessage("");
        player.sendMessage("§e/money shop spawn §7- Spawn a shop villager");
        player.sendMessage("§e/money quest spawn §7- Spawn a quest villager");
        player.sendMessage("§e/money villager remove §7- Remove nearest villager");
        player.sendMessage("§e/money villager list §7- List all villagers");
        player.sendMessage("§e/money villager nearest §7- Find nearest villager");
        player.sendMessage("");
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) {
            // "villager" is offered for the help text's "villager remove|list|nearest" forms.
            return Arrays.asList("shop", "quest", "villager", "remove", "list", "nearest").stream()
                .filter(s -> s.startsWith(args[0].toLowerCase()))
                .collect(Collectors.toList());
        }
        // "spawn" is offered only as the second word after "shop" or "quest", matching the
        // two-word forms onCommand checks for.
        if (args.length == 2 && (args[0].equalsIgnoreCase("shop") || args[0].equalsIgnoreCase("quest"))) {
            return Arrays.asList("spawn").stream()
                .filter(s -> s.startsWith(args[1].toLowerCase()))
                .collect(Collectors.toList());
        }
        // Any other argument position gets no suggestions.
        return Collections.emptyList();
    }
}
