/*
 * Builds and drives a chest-menu shop for one player: a 54-slot category menu, paged 54-slot item
 * menus, and purchases. The same instance remembers which category and page are open, so
 * openMainMenu or openCategory must run before handleClick for that state to match what is on
 * screen. Clicks go through handleClick. It either navigates by reopening a menu, or reads the
 * item id stored on the clicked stack and passes it to purchaseItem. purchaseItem charges the
 * balance, gives the item and redraws the page.
 */
package com.yourname.moneysystem.gui;

import com.yourname.moneysystem.MoneySystem;
import com.yourname.moneysystem.models.ShopCategory;
import com.yourname.moneysystem.models.ShopItem;
import com.yourname.moneysystem.utils.ItemBuilder;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class ShopGUI {
    
    private final MoneySystem plugin;
    private final Player player;
    /**
     * Null means the category menu is showing. handleClick branches on this to choose which slot
     * layout applies.
     */
    private String currentCategory;
    /**
     * Zero-based page index. Titles add one for display, so page 0 shows as "Page 1".
     */
    private int currentPage;
    
    public ShopGUI(MoneySystem plugin, Player player) {
        this.plugin = plugin;
        this.player = player;
        this.currentCategory = null;
        this.currentPage = 0;
    }
    
    public void openMainMenu() {
        this.currentCategory = null;
        Inventory inv = Bukkit.createInventory(null, 54, "§6§l✦ Money Shop ✦");
        
        // Add category icons
        int slot = 10;
        for (ShopCategory category : plugin.getShopManager().getCategories()) {
            ItemStack item = new ItemBuilder(category.getIcon())
                .setName("§e§l" + category.getDisplayName())
                .setLore(
                    "§7Items: §f" + category.getItems().size(),
                    "",
                    "§a▶ Click to browse"
                )
                .glow()
                .build();
            
            inv.setItem(slot, item);
            slot++;
            // Skips the border columns, so icons fill slots 10-16, then 19-25, then 28-34.
            // handleClick inverts this same mapping, so the two must change together.
            if (slot == 17) slot = 19;
            if (slot == 26) slot = 28;
        }
        
        // Info item
        ItemStack info = new ItemBuilder(Material.EMERALD)
            .setName("§a§lYour Balance")
            .setLore(
                "§7Balance: §e$" + String.format("%,d", (int)plugin.getEconomyManager().getBalance(player.getUniqueId())),
                "",
                "§7Buy items from different categories"
            )
            .glow()
            .build();
        // The balance is cast to int before formatting, so fractions are dropped: 1234.99 shows as
        // $1,234.
        inv.setItem(49, info);
        
        // Close button
        ItemStack close = new ItemBuilder(Material.BARRIER)
            .setName("§c§lClose")
            .build();
        inv.setItem(53, close);
        
        player.openInventory(inv);
    }
    
    /**
     * Records category and page before drawing, so a later click or the post-purchase refresh
     * reopens the same view. An unknown id falls back to the category menu.
     */
    public void openCategory(String categoryId, int page) {
        this.currentCategory = categoryId;
        this.currentPage = page;
        
        ShopCategory category = plugin.getShopManager().getCategory(categoryId);
        if (category == null) {
            openMainMenu();
            return;
        }
        
        List<ShopItem> items = category.getItems();
        int itemsPerPage = 45;
        // Last zero-based page: 100 items give 99 / 45 = 2, so pages 0-2. An empty list gives -1 /
        // 45, which Java truncates to 0, so no next arrow appears.
        int maxPage = (items.size() - 1) / itemsPerPage;
        
        Inventory inv = Bukkit.createInventory(null, 54, "§6§l" + category.getDisplayName() + " §8(Page " + (page + 1) + ")");
        
        // Add items
        int startIndex = page * itemsPerPage;
        // Page 2 of 100 items covers indices 90 to 99, drawn into slots 0-9. Slots 45-53 stay free
        // for the controls.
        int endIndex = Math.min(startIndex + itemsPerPage, items.size());
        
        for (int i = startIndex; i < endIndex; i++) {
            ShopItem shopItem = items.get(i);
            int slot = i - startIndex;
            
            ItemStack item = new ItemBuilder(shopItem.getMaterial())
                .setAmount(shopItem.getAmount())
                .setName("§e§l" + shopItem.getDisplayName())
                .setLore(
                    "§7Amount: §fx" + shopItem.getAmount(),
                    "§7Price: §a$" + String.format("%,d", shopItem.getPrice()),
                    "",
                    "§7Your Balance: §e$" + String.format("%,d", (int)plugin.getEconomyManager().getBalance(player.getUniqueId())),
                    "",
                    "§a▶ Click to purchase"
                )
                .build();
            
            // The id travels on the stack itself, so handleClick finds the item to buy from this
            // tag rather than from the slot position.
            plugin.getNbtUtil().setString(item, "shop_item_id", shopItem.getId());
            inv.setItem(slot, item);
        }
        
        // Navigation
        if (page > 0) {
            ItemStack prev = new ItemBuilder(Material.ARROW)
                .setName("§e§l← Previous Page")
                .build();
            inv.setItem(45, prev);
        }
        
        if (page < maxPage) {
            ItemStack next = new ItemBuilder(Material.ARROW)
                .setName("§e§lNext Page →")
                .build();
            inv.setItem(53, next);
        }
        
        // Back button
        ItemStack back = new ItemBuilder(Material.BARRIER)
            .setName("§c§lBack to Categories")
            .build();
        inv.setItem(49, back);
        
        player.openInventory(inv);
    }
    
    public void handleClick(int slot, ItemStack clickedItem) {
        // Clicks on empty slots stop here. This also makes navigation slots inert when their arrow
        // was not drawn, so the page cannot step below 0 or past the last page.
        if (clickedItem == null || clickedItem.getType() == Material.AIR) return;
        
        if (currentCategory == null) {
            // Main menu
            if (slot == 53) {
                player.closeInventory();
                return;
            }
            
            // Handle category clicks
            int categoryIndex = -1;
            // Inverts the layout from openMainMenu: rows start at 10, 19 and 28 with seven icons
            // each, so slot 21 maps to 21 - 12 = 9. The index matches the icon only while
            // getCategories returns categories in the same order as when the menu was drawn.
            if (slot >= 10 && slot <= 16) categoryIndex = slot - 10;
            else if (slot >= 19 && slot <= 25) categoryIndex = slot - 12;
            else if (slot >= 28 && slot <= 34) categoryIndex = slot - 14;
            
            if (categoryIndex >= 0) {
                List<ShopCategory> categories = new ArrayList<>(plugin.getShopManager().getCategories());
                if (categoryIndex < categories.size()) {
                    openCategory(categories.get(categoryIndex).getId(), 0);
                }
            }
        } else {
            // Category menu
            if (slot == 45) {
                openCategory(currentCategory, currentPage - 1);
            } else if (slot == 53) {
                openCategory(currentCategory, currentPage + 1);
            } else if (slot == 49) {
                openMainMenu();
            } else if (slot < 45) {
                // Item clicked - purchase
                String itemId = plugin.getNbtUtil().getString(clickedItem, "shop_item_id");
                if (itemId != null) {
                    purchaseItem(itemId);
                }
            }
        }
    }
    
    /**
     * Both checks run before any money moves: balance against price, then a free inventory slot.
     * Either failure sends a message and a refusal sound and leaves the balance unchanged.
     */
    private void purchaseItem(String itemId) {
        ShopItem item = plugin.getShopManager().getItem(itemId);
        if (item == null) return;
        
        double playerBalance = plugin.getEconomyManager().getBalance(player.getUniqueId());
        
        // Check if player has enough money
        if (playerBalance < item.getPrice()) {
            plugin.getMessageUtil().send(player, "shop.insufficient-balance",
                "{required}", String.valueOf(item.getPrice()),
                "{balance}", String.valueOf((int)playerBalance));
            player.playSound(player.getLocation(), "entity.villager.no", 1.0f, 1.0f);
            return;
        }
        
        // Check if player has inventory space
        if (player.getInventory().firstEmpty() == -1) {
            plugin.getMessageUtil().send(player, "shop.inventory-full");
            player.playSound(player.getLocation(), "entity.villager.no", 1.0f, 1.0f);
            return;
        }
        
        // Process purchase
        plugin.getEconomyManager().removeMoney(player.getUniqueId(), item.getPrice());
        // addItem returns whatever did not fit, since one empty slot may not hold the whole
        // amount. These leftovers are dropped at the player's feet.
        for (ItemStack left : player.getInventory().addItem(item.toItemStack()).values()) {
            player.getWorld().dropItem(player.getLocation(), left);
        }
        
        plugin.getMessageUtil().send(player, "shop.purchase-success",
            "{item}", item.getDisplayName(),
            "{price}", String.valueOf(item.getPrice()));
        // After this the page is reopened, which redraws every lore line with the reduced balance.
        player.playSound(player.getLocation(), "entity.experience_orb.pickup", 1.0f, 1.0f);
        
        // Refresh inventory
        openCategory(currentCategory, currentPage);
    }
}
