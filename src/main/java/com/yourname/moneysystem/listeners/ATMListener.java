package com.yourname.moneysystem.listeners;

import com.yourname.moneysystem.MoneySystem;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class ATMListener implements Listener {
    
    private final MoneySystem plugin;
    
    public ATMListener(MoneySystem plugin) {
        this.plugin = plugin;
    }
    
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        
        // Check if player is in transfer input mode
        if (!player.hasMetadata("ATM_TRANSFER_TARGET")) return;
        
        // Cancel the chat message
        event.setCancelled(true);
        
        // Get the stored target name
        String targetName = player.getMetadata("ATM_TRANSFER_TARGET").get(0).asString();
        String message = event.getMessage();
        
        // Handle cancel
        if (message.equalsIgnoreCase("cancel")) {
            player.removeMetadata("ATM_TRANSFER_TARGET", plugin);
            player.sendMessage("§c§l✖ Transfer Cancelled.");
            return;
        }
        
        // Try to parse the amount
        try {
            // Only whole numbers are accepted; decimals and values above the int range raise
            // NumberFormatException and reach the catch below.
            int amount = Integer.parseInt(message);
            
            if (amount <= 0) {
                player.sendMessage("§cInvalid amount. Please enter a positive number.");
                return;
            }
            
            // Run the transfer on the main thread
            Bukkit.getScheduler().runTask(plugin, () -> {
                // Remove the metadata
                player.removeMetadata("ATM_TRANSFER_TARGET", plugin);
                
                // Get the target player
                Player target = Bukkit.getPlayerExact(targetName);
                if (target == null) {
                    player.sendMessage("§cPlayer " + targetName + " is no longer online.");
                    return;
                }
                
                // Check if player has enough balance
                double balance = plugin.getEconomyManager().getBalance(player.getUniqueId());
                // The check counts the fee too, since the transfer takes the amount plus the fee.
                if (balance < amount + plugin.getTransferManager().calculateFee(amount)) {
                    player.sendMessage("§cYou don't have enough money! Current balance: §e$" + String.format("%,d", (int)balance));
                    return;
                }
                
                // Check if player is on cooldown
                if (plugin.getTransferManager().isOnCooldown(player.getUniqueId())) {
                    int seconds = plugin.getTransferManager().getCooldownRemaining(player.getUniqueId());
                    // The remaining time is in seconds; formatTime takes milliseconds.
                    String timeStr = plugin.getMessageUtil().formatTime(seconds * 1000L);
                    plugin.getMessageUtil().send(player, "atm-cooldown", "{time}", timeStr);
                    return;
                }
                
                // Check transfer limits
                if (!plugin.getTransferManager().canTransfer(player.getUniqueId(), amount)) {
                    player.sendMessage("§cTransfer failed! Min amount: §e$" + plugin.getTransferManager().getMinTransfer() + 
                        " §7| §cDaily limit: §e$" + plugin.getTransferManager().getMaxDailyTransfer());
                    return;
                }
                
                // Execute transfer
                plugin.getTransferManager().transfer(player, target, amount);
            });
            
        } catch (NumberFormatException e) {
            player.sendMessage("§cInvalid amount. Please enter a valid number or type §ccancel§7.");
        }
    }
}
