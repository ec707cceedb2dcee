/*
 * Builds a three-row yes/no menu and turns clicks on its panes into a boolean callback. open puts
 * the question on a paper in the middle slot 13, green confirm panes in slots 11 and 12, and red
 * cancel panes in slots 14 and 15. handleClick matches the clicked item by material alone, so any
 * lime stained pane it receives gives true and any red one gives false.
 */
package com.yourname.moneysystem.gui;

import com.yourname.moneysystem.utils.ItemBuilder;

import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class ConfirmationGUI {
    
    private final String title;
    private final String question;
    /**
     * Receives true for confirm and false for cancel; it runs each time handleClick sees a
     * matching pane, so repeated clicks call it again.
     */
    private final Consumer<Boolean> callback;
    
    public ConfirmationGUI(String title, String question, Consumer<Boolean> callback) {
        this.title = title;
        this.question = question;
        this.callback = callback;
    }
    
    public void open(Player player) {
        // No holder is set; 27 slots make three rows of nine, which puts slot 13 in the center of
        // the middle row.
        Inventory inv = Bukkit.createInventory(null, 27, title);
        
        ItemStack questionItem = new ItemBuilder(Material.PAPER)
            .setName("§e§l" + question)
            .build();
        inv.setItem(13, questionItem);
        
        ItemStack confirm = new ItemBuilder(Material.LIME_STAINED_GLASS_PANE)
            .setName("§a§l✔ Confirm")
            .setLore("§7Click to confirm")
            .glow()
            .build();
        
        for (int i = 11; i <= 12; i++) inv.setItem(i, confirm);
        
        ItemStack cancel = new ItemBuilder(Material.RED_STAINED_GLASS_PANE)
            .setName("§c§l✖ Cancel")
            .setLore("§7Click to cancel")
            .build();
        
        for (int i = 14; i <= 15; i++) inv.setItem(i, cancel);
        
        player.openInventory(inv);
    }
    
    public void handleClick(ItemStack clickedItem) {
        // A null item and any other material, including the question paper, leave the callback
        // uncalled.
        if (clickedItem == null) return;
        
        if (clickedItem.getType() == Material.LIME_STAINED_GLASS_PANE) {
            callback.accept(true);
        } else if (clickedItem.getType() == Material.RED_STAINED_GLASS_PANE) {
            callback.accept(false);
        }
    }
}
