/*
 * Runs an admin-only command that creates, removes and lists chest-based transfer points and shows
 * the transfer limits. onCommand turns away non-players and players without the admin transfer
 * permission, then picks a branch from the lowercased first argument. The setup and remove
 * branches act on the block the player is looking at, up to 5 blocks away; list and info only read
 * from the plugin's transfer manager. A missing or unknown subcommand prints the help text, and
 * tab completion covers only the first argument.
 */
package com.yourname.moneysystem.commands;

import com.yourname.moneysystem.MoneySystem;
import com.yourname.moneysystem.models.TransferPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class TransferCommand implements CommandExecutor, TabCompleter {
    
    /**
     * Gives access to the message util and the transfer manager, which hold all the state this
     * command reads and changes.
     */
    private final MoneySystem plugin;
    
    public TransferCommand(MoneySystem plugin) {
        this.plugin = plugin;
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage("§cThis command is for players only!");
            // Every path returns true, even a rejection, so Bukkit never adds the command's usage
            // line after the message sent here.
            return true;
        }
        
        Player player = (Player) sender;
        
        if (!player.hasPermission("moneysystem.admin.transfer")) {
            plugin.getMessageUtil().send(player, "no-permission");
            return true;
        }
        
        if (args.length == 0) {
            sendHelp(player);
            return true;
        }
        
        // Lowercasing lets "SETUP" and "Setup" reach the same case label.
        String subCommand = args[0].toLowerCase();
        
        switch (subCommand) {
            case "setup":
                // A null transparency set means only air is looked through, and the search stops
                // after 5 blocks.
                Block targetBlock = player.getTargetBlock(null, 5);
                
                // Both normal and trapped chests are accepted; any other block type ends the
                // command with an error message.
                if (targetBlock.getType() != Material.CHEST && targetBlock.getType() != Material.TRAPPED_CHEST) {
                    plugin.getMessageUtil().send(player, "transfer.not-chest");
                    return true;
                }
                
                Location location = targetBlock.getLocation();
                
                // Points are keyed by block location, so a second setup on the same chest is
                // refused here rather than creating a duplicate.
                if (plugin.getTransferManager().isTransferPoint(location)) {
                    plugin.getMessageUtil().send(player, "transfer.already-exists");
                    return true;
                }
                
                // The creator's name is stored with the point and shown again by the list branch.
                plugin.getTransferManager().createTransferPoint(location, player.getName());
                plugin.getMessageUtil().send(player, "transfer.setup-success");
                break;
                
            case "remove":
                // The variables declared in the setup case are reused because all case labels
                // share one scope; remove does not check the block type, only that a point exists
                // at that location.
                targetBlock = player.getTargetBlock(null, 5);
                location = targetBlock.getLocation();
                
                if (!plugin.getTransferManager().isTransferPoint(location)) {
                    plugin.getMessageUtil().send(player, "transfer.not-transfer-point");
                    return true;
                }
                
                plugin.getTransferManager().removeTransferPoint(location);
                plugin.getMessageUtil().send(player, "transfer.removed");
                break;
                
            case "list":
                Collection<TransferPoint> points = plugin.getTransferManager().getTransferPoints();
                
                if (points.isEmpty()) {
                    player.sendMessage("§cNo transfer points found.");
                    return true;
                }
                
                player.sendMessage("§6§l✦ Transfer Points ✦");
                player.sendMessage("");
                // Numbering starts at 1 and follows the collection's iteration order, so it is
                // only a display index, not an id.
                int i = 1;
                for (TransferPoint point : points) {
                    Location loc = point.getLocation();
                    // Coordinates are shown as whole block numbers; the world is not included.
                    player.sendMessage("§e" + i + ". §7By: §f" + point.getCreatorName() + 
                                     " §7- §fX:" + loc.getBlockX() + " Y:" + loc.getBlockY() + " Z:" + loc.getBlockZ());
                    i++;
                }
                player.sendMessage("");
                break;
                
            case "info":
                player.sendMessage("§6§l✦ Transfer System Info ✦");
                player.sendMessage("");
                // The three limits are printed as the manager returns them, with the fee given a
                // percent sign.
                player.sendMessage("§7Min Transfer: §e" + plugin.getTransferManager().getMinTransfer() + " coins");
                player.sendMessage("§7Daily Limit: §e" + plugin.getTransferManager().getMaxDailyTransfer() + " coins");
                player.sendMessage("§7Fee Rate: §e" + plugin.getTransferManager().getFeePercentage() + "%");
                player.sendMessage("");
                // The daily used and remaining amounts are looked up by the player's UUID, so they
                // are per player.
                player.sendMessage("§7Transferred Today: §e" + 
                    plugin.getTransferManager().getDailyTransferred(player.getUniqueId()) + " coins");
                player.sendMessage("§7Remaining: §a" + 
                    plugin.getTransferManager().getDailyRemaining(player.getUniqueId()) + " coins");
                player.sendMessage("");
                break;
                
            default:
                sendHelp(player);
                break;
        }
        
        return true;
    }
    
    private void sendHelp(Player player) {
        player.sendMessage("§6§l✦ Transfer Commands ✦");
        player.sendMessage("");
        player.sendMessage("§e/transfer setup §7- Create transfer point (Look at chest)");
        player.sendMessage("§e/transfer remove §7- Delete transfer point (Look at chest)");
        player.sendMessage("§e/transfer list §7- View all transfer points");
        player.sendMessage("§e/transfer info §7- System information");
        player.sendMessage("");
    }
    
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) {
            // Prefix filter on the lowercased argument: "re" gives only "remove", and an empty
            // argument gives all four names.
            return Arrays.asList("setup", "remove", "list", "info").stream()
                .filter(s -> s.startsWith(args[0].toLowerCase()))
                .collect(Collectors.toList());
        }
        // An empty list offers no suggestions for later arguments; returning null would make
        // Bukkit suggest player names instead.
        return new ArrayList<>();
    }
}
