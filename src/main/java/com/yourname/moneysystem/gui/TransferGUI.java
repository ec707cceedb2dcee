/*
 * Shows one player a 27-slot transfer menu. It holds their own head at slot 9, heads of up to
 * seven other online players in slots 10-16, an info item with the minimum, daily limit and fee at
 * 22, and a close button at 26. Each target head carries that player's name in an NBT tag, so a
 * click can be resolved by tag rather than position. handleClick itself acts only on the close
 * button.
 */
package com.yourname.moneysystem.gui;

import com.yourname.moneysystem.MoneySystem;
import com.yourname.moneysystem.utils.ItemBuilder;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class TransferGUI {
    
    private final MoneySystem plugin;
    private final Player player;
    
    public TransferGUI(MoneySystem plugin, Player player) {
        this.plugin = plugin;
        this.player = player;
    }
    
    public void open() {
        Inventory inv = Bukkit.createInventory(null, 27, "§6§lATM - Money Transfer");
        
        // The player's own head, shown but not selectable as a target
        ItemStack selfHead = new ItemBuilder(Material.PLAYER_HEAD)
            .setName("§e§l" + player.getName() + " §7(you)")
            .setLore(
                "§7Balance: §a$" + String.format("%,d", (int)plugin.getEconomyManager().getBalance(player.getUniqueId())),
                "§7You cannot transfer to yourself"
            )
            .build();
        // Stored under a different key from the target heads, so the viewer's own head can be told
        // apart from a transfer target by its tag.
        plugin.getNbtUtil().setString(selfHead, "atm_self", player.getName());
        inv.setItem(9, selfHead);
        
        // Get all online players except the current player
        List<Player> onlinePlayers = new ArrayList<>(Bukkit.getOnlinePlayers());
        // Removes the viewer so they never appear as a target. They are shown only through the
        // head at slot 9.
        onlinePlayers.remove(player);
        
        int slot = 10;
        for (Player p : onlinePlayers) {
            // Caps the row at seven heads. With more than seven other players online, those past
            // the seventh in iteration order are left out.
            if (slot > 16) break;
            
            ItemStack head = new ItemBuilder(Material.PLAYER_HEAD)
                .setName("§e§l" + p.getName())
                .setLore(
                    "§7Balance: §a$" + String.format("%,d", (int)plugin.getEconomyManager().getBalance(p.getUniqueId())),
                    "§aClick to transfer to this player"
                )
                .build();
            
            plugin.getNbtUtil().setString(head, "atm_target", p.getName());
            inv.setItem(slot, head);
            slot++;
        }
        
        // Info item
        ItemStack info = new ItemBuilder(Material.EMERALD)
            .setName("§a§lYour Info")
            .setLore(
                "§7Your Balance: §e$" + String.format("%,d", (int)plugin.getEconomyManager().getBalance(player.getUniqueId())),
                "§7Min Transfer: §f$" + plugin.getTransferManager().getMinTransfer(),
                "§7Daily Limit: §f$" + plugin.getTransferManager().getMaxDailyTransfer(),
                "§7Fee: §f" + plugin.getTransferManager().getFeePercentage() + "%"
            )
            .glow()
            .build();
        inv.setItem(22, info);
        
        // Close button
        ItemStack close = new ItemBuilder(Material.BARRIER)
            .setName("§c§lClose")
            .setLore("§7Click to close the ATM")
            .build();
        inv.setItem(26, close);
        
        player.openInventory(inv);
    }
    
    /**
     * Returns true only for the close button, after closing the menu. Any other slot returns false
     * and is left for the caller to handle.
     */
    public boolean handleClick(int slot) {
        if (slot == 26) {
            player.closeInventory();
            return true; // Close button
        }
        return false;
    }
}
