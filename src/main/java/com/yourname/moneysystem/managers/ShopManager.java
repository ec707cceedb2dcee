/*
 * Builds an in-memory shop of categories and items from the plugin configuration and sells those
 * items to players for money. The constructor loads the shop once and starts a repeating
 * broadcast. Loading falls back first to the bundled config.yml section and then to a small
 * built-in shop. reload clears both maps and repeats the same load. Categories keep configuration
 * order, while every item is also indexed by its generated id in a flat map, which purchaseItem
 * uses to find what a player is buying.
 */
package com.yourname.moneysystem.managers;

import com.yourname.moneysystem.MoneySystem;
import com.yourname.moneysystem.models.ShopCategory;
import com.yourname.moneysystem.models.ShopItem;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Manages the shop system
 */
public class ShopManager {
    
    /**
     * Owning plugin, used for the config, logger, scheduler, economy manager and message utility.
     */
    private final MoneySystem plugin;
    /**
     * Categories by id, in the order the configuration lists them, so anything iterating
     * getCategories sees that order.
     */
    private final Map<String, ShopCategory> categories;
    /**
     * Every item across all categories, keyed by generated id; both maps are filled together and
     * cleared together by reload.
     */
    private final Map<String, ShopItem> items;
    
    public ShopManager(MoneySystem plugin) {
        this.plugin = plugin;
        this.categories = new LinkedHashMap<>();
        this.items = new HashMap<>();
        
        // The shop is loaded before the timer starts, and the timer is created only here, so
        // reload never adds a second broadcast.
        loadShopFromConfig();
        
        // Broadcast a restock message every 72000 ticks (60 minutes)
        plugin.getServer().getScheduler().runTaskTimer(plugin, () -> {
            // The task only sends this text; it does not change any category or item.
            Bukkit.broadcastMessage("§6§l✦ §eThe Shop has been restocked with new items! §6§l✦");
        }, 72000L, 72000L);
    }
    
    /**
     * Loads shop configuration from config.yml
     */
    private void loadShopFromConfig() {
        // Loading order: read the section, take the bundled config.yml's section if it is missing
        // or empty, read it again, and build the fallback shop if it is still empty.
        ConfigurationSection shopSection = plugin.getConfig().getConfigurationSection("shop.categories");
        
        // --- EMERGENCY CHECK: Is the config valid? ---
        if (shopSection == null || shopSection.getKeys(false).isEmpty()) {
            plugin.getLogger().warning("Shop section 'shop.categories' is MISSING or EMPTY! Attempting to load defaults...");
            
            // TRY TO LOAD BACKUP FROM JAR
            try {
                // Only the loaded config takes the bundled shop; the server's config.yml stays as it is
                plugin.getConfig().set("shop.categories", YamlConfiguration.loadConfiguration(new InputStreamReader(
                        plugin.getResource("config.yml"), StandardCharsets.UTF_8)).getConfigurationSection("shop.categories"));
                shopSection = plugin.getConfig().getConfigurationSection("shop.categories");
            } catch (Exception e) {
                // A missing bundled resource or an unreadable section lands here, and loading
                // continues to the re-check below.
                plugin.getLogger().severe("Recovery failed: " + e.getMessage());
            }
        }
        // ---------------------------------------------

        // Re-check in case the above attempt failed
        shopSection = plugin.getConfig().getConfigurationSection("shop.categories");
        // Reaching this point means neither the server config nor the bundled copy has any
        // category keys, so only the fallback shop is built.
        if (shopSection == null || shopSection.getKeys(false).isEmpty()) {
            plugin.getLogger().severe("CRITICAL: Config is broken. Using HARDCODED defaults.");
            createFallbackShop();
            return;
        }
        
        for (String categoryId : shopSection.getKeys(false)) {
            ConfigurationSection categorySection = shopSection.getConfigurationSection(categoryId);
            // Keys holding plain values instead of sections are skipped without a log line.
            if (categorySection == null) continue;
            
            // May be null when the section has no name key; it is passed to the category
            // unchanged.
            String name = categorySection.getString("name");
            Material icon;
            try {
                // A missing icon key gives CHEST. A present key must match a Material constant
                // exactly, so a lowercase "chest" is rejected and also ends up as CHEST.
                icon = Material.valueOf(categorySection.getString("icon", "CHEST"));
            } catch (IllegalArgumentException e) {
                // An icon name that is not a valid Material gets the default icon
                plugin.getLogger().warning("Invalid icon: " + categorySection.getString("icon"));
                icon = Material.CHEST;
            }
            
            ShopCategory category = new ShopCategory(categoryId, name, icon);
            
            if (categorySection.contains("items")) {
                List<?> itemsList = categorySection.getList("items");
                
                if (itemsList != null) {
                    for (Object itemObj : itemsList) {
                        // List entries that are not maps, such as plain strings, are ignored
                        // without a warning.
                        if (itemObj instanceof Map) {
                            Map<?, ?> itemMap = (Map<?, ?>) itemObj;
                            
                            String materialStr = (String) itemMap.get("material");

                            try {
                                // A null material string makes valueOf throw NullPointerException,
                                // which the second catch reports as an invalid item.
                                Material material = Material.valueOf(materialStr);
                                // A missing amount defaults to 1; a missing price or material is
                                // caught below and skips the entry.
                                int amount = itemMap.containsKey("amount") ? ((Number) itemMap.get("amount")).intValue() : 1;
                                // intValue truncates, so a configured price of 99.9 becomes 99.
                                int price = ((Number) itemMap.get("price")).intValue();
                                String displayName = (String) itemMap.get("name");
                                
                                // Ids are built as category plus lowercased material, e.g. "tools"
                                // with DIAMOND_PICKAXE gives "tools_diamond_pickaxe". A later entry
                                // with the same material in one category gets its position too.
                                String itemId = categoryId + "_" + materialStr.toLowerCase();
                                // Example: a second DIAMOND_PICKAXE entry in tools, parsed after
                                // two items in that category, becomes tools_diamond_pickaxe_2.
                                if (items.containsKey(itemId)) itemId += "_" + category.getItems().size();
                                ShopItem item = new ShopItem(itemId, material, amount, price, displayName, categoryId);
                                
                                category.addItem(item);
                                // An item is added to the category and the flat map only after
                                // every field parsed, so a failed entry leaves neither map
                                // changed.
                                items.put(itemId, item);
                                
                            } catch (IllegalArgumentException e) {
                                plugin.getLogger().warning("Invalid material: " + materialStr);
                            } catch (NullPointerException | ClassCastException e) {
                                plugin.getLogger().warning("Invalid shop item: " + itemMap);
                            }
                        }
                    }
                }
            }
            
            // The category is stored even when none of its items parsed, so it can appear with
            // zero items.
            categories.put(categoryId, category);
            plugin.getLogger().info("Loaded category: " + categoryId + " with " + category.getItems().size() + " items.");
        }
        
        // Failsafe: If categories loaded but items list is empty
        if (items.isEmpty()) {
            plugin.getLogger().warning("Shop loaded 0 items from config! Loading fallback...");
            // The fallback category is added next to any empty categories already stored, and its
            // two items become the only purchasable ones.
            createFallbackShop();
        }

        plugin.getLogger().info("Loaded " + items.size() + " shop items.");
    }

    // Helper method to ensure shop is never empty
    private void createFallbackShop() {
        // Putting this under the id fallback replaces any category with that id already in the
        // map.
        ShopCategory basic = new ShopCategory("fallback", "§cEmergency Shop", Material.REDSTONE_BLOCK);
        
        ShopItem dirt = new ShopItem("fallback_dirt", Material.DIRT, 64, 100, "§7Emergency Dirt", "fallback");
        basic.addItem(dirt);
        items.put(dirt.getId(), dirt);

        ShopItem stone = new ShopItem("fallback_stone", Material.STONE, 64, 200, "§7Emergency Stone", "fallback");
        basic.addItem(stone);
        items.put(stone.getId(), stone);

        categories.put("fallback", basic);
        plugin.getLogger().info("Loaded 2 FALLBACK items.");
    }

    
    public Collection<ShopCategory> getCategories() {
        // Returns a live view of the map, so it reflects later reloads and is empty while one is
        // clearing.
        return categories.values();
    }
    
    public ShopCategory getCategory(String id) {
        return categories.get(id);
    }
    
    public ShopItem getItem(String id) {
        return items.get(id);
    }
    
    public List<ShopItem> getItemsByCategory(String categoryId) {
        ShopCategory category = categories.get(categoryId);
        // An unknown id gives a new empty list instead of null; a known id gives whatever list the
        // category's getItems returns.
        return category != null ? category.getItems() : new ArrayList<>();
    }
    
    public void reload() {
        // Both maps are emptied before loading, so categories and items removed from the
        // configuration disappear, and lookups made during the reload find nothing.
        categories.clear();
        items.clear();
        loadShopFromConfig();
    }
    
    public void purchaseItem(Player player, String itemId) {
        ShopItem shopItem = getItem(itemId);
        
        // An unknown id returns without any message or sound.
        if (shopItem == null) return;
        
        double balance = plugin.getEconomyManager().getBalance(player.getUniqueId());
        
        // The int price is compared with the double balance, so a balance of 99.50 cannot buy an
        // item priced 100.
        if (balance < shopItem.getPrice()) {
            // Both values use grouping separators, e.g. a price of 1500 shows as 1,500 and a
            // balance of 1234.5 as 1,234.50.
            plugin.getMessageUtil().send(player, "shop.insufficient-balance",
                "{required}", String.format("%,d", shopItem.getPrice()),
                "{balance}", String.format("%,.2f", balance));
            
            player.playSound(player.getLocation(), "entity.villager.no", 1.0f, 1.0f);
            return;
        }
        
        // firstEmpty returns -1 only when no slot is empty, so a full inventory is refused even
        // when the item could stack onto an existing stack.
        if (player.getInventory().firstEmpty() == -1) {
            plugin.getMessageUtil().send(player, "shop.inventory-full");
            player.playSound(player.getLocation(), "entity.villager.no", 1.0f, 1.0f);
            return;
        }
        
        // Money is taken before the item is given; what does not fit is dropped at the player's feet.
        plugin.getEconomyManager().removeMoney(player.getUniqueId(), shopItem.getPrice());
        
        // addItem returns the stacks it could not place, and each of them is dropped at the
        // player's location.
        for (ItemStack left : player.getInventory().addItem(shopItem.toCleanItemStack()).values()) {
            player.getWorld().dropItem(player.getLocation(), left);
        }
        
        plugin.getMessageUtil().send(player, "shop.purchase-success",
            "{item}", shopItem.getDisplayName(),
            "{price}", String.format("%,d", shopItem.getPrice()));
        
        player.playSound(player.getLocation(), "entity.experience_orb.pickup", 1.0f, 1.0f);
    }
}
