/*
 * Manages the plugin's shop and quest villagers and builds the shop and sell inventories they
 * open. Shop villager locations live in a concurrent map keyed by entity UUID and are mirrored in
 * the shop_villagers table. The constructor loads the rows on an async task and checks each entity
 * on the main thread; spawning inserts a row and removing deletes one. Opening a shop gathers
 * every ShopItem from the ShopManager, draws a random per-player selection that is cached for
 * REFRESH_INTERVAL, and lays it into a 54-slot chest with controls in the bottom row. The sell
 * menu leaves slots 0 to 44 free for the player, and calculateSellValue, updateSellMenuPrice and
 * processSell price those slots with shop-derived or fixed default values before crediting the
 * economy manager.
 */
package com.yourname.moneysystem.managers;

import com.yourname.moneysystem.MoneySystem;
import com.yourname.moneysystem.models.ShopCategory;
import com.yourname.moneysystem.models.ShopItem;
import com.yourname.moneysystem.utils.ItemBuilder;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;

/**
 * Database work here is scheduled asynchronously, while the load-time entity checks are scheduled
 * back onto the main thread.
 */
public class VillagerManager {

    private final MoneySystem plugin;
    /**
     * Maps each registered shop villager's entity UUID to either the location given at spawn or
     * the block coordinates read from the database. It is concurrent because scheduled tasks fill
     * it.
     */
    private final Map<UUID, Location> shopVillagers;
    /**
     * Together with cachedShopItems this forms one per-player cache entry. A missing key reads as
     * 0, which forces a refresh.
     */
    private final Map<UUID, Long> lastShopRefresh; // Track last refresh time per player
    private final Map<UUID, List<ShopItem>> cachedShopItems; // Cache items per player
    private final long REFRESH_INTERVAL = 3600000; // 1 hour in milliseconds (60 * 60 * 1000)
    /**
     * Custom name for villagers made by spawnQuestVillager. Identification goes by metadata, not
     * by this name.
     */
    private final String QUEST_VILLAGER_NAME = "§d§lQUEST MASTER";

    /**
     * Starts the database load at once, so the map fills shortly after construction rather than
     * before the constructor returns.
     */
    public VillagerManager(MoneySystem plugin) {
        this.plugin = plugin;
        this.shopVillagers = new ConcurrentHashMap<>();
        this.lastShopRefresh = new ConcurrentHashMap<>();
        this.cachedShopItems = new ConcurrentHashMap<>();
        loadVillagers();
    }

    /**
     * Runs the query on an async task because JDBC blocks, then hands each row to the main thread
     * because Bukkit world and entity lookups belong there. Example: a row whose world is not
     * loaded gives a Location with a null world, and its task returns at once, so that villager is
     * neither registered nor deleted.
     */
    private void loadVillagers() {
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            try (Connection conn = plugin.getDatabaseManager().getConnection();
                    PreparedStatement stmt = conn.prepareStatement("SELECT * FROM shop_villagers")) {

                ResultSet rs = stmt.executeQuery();
                List<UUID> toRemove = new ArrayList<>();

                while (rs.next()) {
                    String uuidStr = rs.getString("villager_uuid");
                    String worldName = rs.getString("world");
                    int x = rs.getInt("x");
                    int y = rs.getInt("y");
                    int z = rs.getInt("z");

                    UUID villagerUUID = UUID.fromString(uuidStr);
                    // Coordinates are whole blocks as stored by saveVillagerToDB, so a reloaded
                    // location is the block corner, not the exact spawn position.
                    Location location = new Location(
                            plugin.getServer().getWorld(worldName), x, y, z);

                    // Verify villager exists in world (Sync)
                    plugin.getServer().getScheduler().runTask(plugin, () -> {
                        if (location.getWorld() == null)
                            return;

                        // Scans every entity in the world and stops at the first UUID match.
                        Entity found = null;
                        for (Entity e : location.getWorld().getEntities()) {
                            if (e.getUniqueId().equals(villagerUUID)) {
                                found = e;
                                break;
                            }
                        }

                        // A villager that was not found may not be loaded yet, so it stays
                        // registered. Only an entity with this UUID that is not a villager is
                        // queued for deletion from the table.
                        if (found == null || found instanceof Villager) {
                            shopVillagers.put(villagerUUID, location);
                        } else {
                            toRemove.add(villagerUUID);
                        }
                    });
                }

                // The existence checks fill toRemove on the main thread, so read it there afterwards
                plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                    for (UUID uuid : toRemove) {
                        removeVillagerFromDB(uuid);
                    }
                }, 20L); // Wait a sec after load

            } catch (SQLException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Needs a location whose world is loaded, since spawnEntity is called on it directly. The
     * villager is registered in memory at once while its row is written later on an async task, so
     * for a moment the map can be ahead of the table.
     */
    public Villager spawnShopVillager(Location location, String customName) {
        Villager villager = (Villager) location.getWorld().spawnEntity(location, EntityType.VILLAGER);

        // Set villager properties
        villager.setCustomName(customName);
        villager.setCustomNameVisible(true);
        villager.setAI(false); // Won't move or fight
        villager.setInvulnerable(true); // Cannot be damaged
        villager.setSilent(true); // No sounds
        villager.setPersistent(true); // Won't despawn

        // Set profession and type
        villager.setProfession(Villager.Profession.LIBRARIAN);
        villager.setVillagerType(Villager.Type.PLAINS);

        // Add metadata for identification
        villager.setMetadata("MoneySystemShop", new FixedMetadataValue(plugin, true));

        // Store in memory
        shopVillagers.put(villager.getUniqueId(), location);

        // Save to database asynchronously
        saveVillagerToDB(villager);

        return villager;
    }

    /**
     * Reads the entity's location on the calling thread before scheduling, so the async task
     * touches only the copied Location and the UUID and does not query the world. spawned_time
     * holds epoch milliseconds taken when the task runs.
     */
    private void saveVillagerToDB(Villager villager) {
        Location loc = villager.getLocation();
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            try (Connection conn = plugin.getDatabaseManager().getConnection();
                    PreparedStatement stmt = conn.prepareStatement(
                            "INSERT INTO shop_villagers (villager_uuid, world, x, y, z, spawned_time) VALUES (?, ?, ?, ?, ?, ?)")) {
                stmt.setString(1, villager.getUniqueId().toString());
                stmt.setString(2, loc.getWorld().getName());
                stmt.setInt(3, loc.getBlockX());
                stmt.setInt(4, loc.getBlockY());
                stmt.setInt(5, loc.getBlockZ());
                stmt.setLong(6, System.currentTimeMillis());
                stmt.executeUpdate();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Acts only on villagers in the map; an unknown UUID returns without touching the world or the
     * table. The map entry is removed first, then the entity if its world is loaded, then the row
     * on an async task.
     */
    public void removeVillager(UUID villagerUUID) {
        Location location = shopVillagers.remove(villagerUUID);
        if (location == null)
            return;

        if (location.getWorld() != null) {
            // getEntities covers loaded entities only. If no match is found, the map entry and the
            // row are still removed and the entity stays in the world.
            for (Entity entity : location.getWorld().getEntities()) {
                if (entity.getUniqueId().equals(villagerUUID)) {
                    entity.remove();
                    break;
                }
            }
        }

        removeVillagerFromDB(villagerUUID);
    }

    /**
     * Fire-and-forget delete used by removeVillager and by the load check for UUIDs that belong to
     * non-villager entities. Deleting a UUID that has no row changes nothing.
     */
    private void removeVillagerFromDB(UUID villagerUUID) {
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            try (Connection conn = plugin.getDatabaseManager().getConnection();
                    PreparedStatement stmt = conn.prepareStatement(
                            "DELETE FROM shop_villagers WHERE villager_uuid = ?")) {
                stmt.setString(1, villagerUUID.toString());
                stmt.executeUpdate();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Non-villagers are rejected before either check, so neither metadata nor a map entry can make
     * another entity type count as a shop.
     */
    public boolean isShopVillager(Entity entity) {
        if (!(entity instanceof Villager))
            return false;

        // Check metadata first (faster)
        if (entity.hasMetadata("MoneySystemShop"))
            return true;

        // Fall back to the in-memory map
        return shopVillagers.containsKey(entity.getUniqueId());
    }

    /**
     * Returns the live values view of the concurrent map, not a copy, so later spawns and removals
     * show through it.
     */
    public Collection<Location> getVillagerLocations() {
        return shopVillagers.values();
    }

    /**
     * Snapshot copy: later changes to the registry do not appear in it, and edits to it do not
     * reach the registry.
     */
    public Map<UUID, Location> getShopVillagers() {
        return new HashMap<>(shopVillagers);
    }

    /**
     * getNearbyEntities searches a cube with half-size radius, and nearestDistance starts at
     * radius, so only shop villagers strictly inside the sphere count. Example: with radius 5, a
     * villager at offset (4, 4, 0) lies in the cube but at distance about 5.66, so it is skipped.
     * Returns null when the world is null or nothing qualifies.
     */
    public Villager getNearestVillager(Location location, double radius) {
        if (location.getWorld() == null)
            return null;

        Villager nearest = null;
        double nearestDistance = radius;

        for (Entity entity : location.getWorld().getNearbyEntities(location, radius, radius,
                radius)) {
            if (isShopVillager(entity)) {
                double distance = entity.getLocation().distance(location);
                if (distance < nearestDistance) {
                    nearest = (Villager) entity;
                    nearestDistance = distance;
                }
            }
        }
        return nearest;
    }

    // Convenience methods
    public void spawnVillager(Location location) {
        // Uses the fixed shop display name; any name would do, since identification does not
        // depend on it.
        spawnShopVillager(location, "§6§l✦ §e§lSHOP §6§l✦");
    }

    /**
     * Returns true as soon as a shop villager is found within radius and passes its UUID to
     * removeVillager; returns false when none is found.
     */
    public boolean removeNearestVillager(Location location, double radius) {
        Villager nearest = getNearestVillager(location, radius);
        if (nearest != null) {
            removeVillager(nearest.getUniqueId());
            return true;
        }
        return false;
    }

    public int getVillagerCount() {
        return shopVillagers.size();
    }

    /**
     * Any exception while building the inventory is caught, printed and reported to the player, so
     * a failure leaves the player with no shop open instead of propagating. The selection depends
     * only on the player, so every shop villager shows the same items to the same player within
     * one refresh window.
     */
    public void openVillagerShop(Player player, Villager villager) {
        try {
            System.out.println("[ShopDebug] Opening shop for " + player.getName());

            // Create inventory
            Inventory inv = Bukkit.createInventory(null, 54, "Villager Shop");

            // Get all items from ShopManager
            List<ShopItem> allItems = new ArrayList<>();
            // Flattens all categories in the order ShopManager returns them. The same item
            // appearing in two categories stays as two entries.
            plugin.getShopManager().getCategories().forEach(category -> {
                allItems.addAll(category.getItems());
            });

            plugin.getLogger().info("Total shop items available: " + allItems.size());

            // Check if shop is empty
            if (allItems.isEmpty()) {
                // An empty catalogue ends here before the cache is touched, so the player's
                // refresh timer is not started.
                System.out.println("[ShopDebug] No items found in ShopManager!");
                player.sendMessage("§cNo items available in shop! Contact an administrator.");
                return;
            }

            // Get cached items or generate new ones every hour
            long currentTime = System.currentTimeMillis();
            // A player with no entry reads 0, which the condition below treats as due.
            long lastRefresh = lastShopRefresh.getOrDefault(player.getUniqueId(), 0L);
            long timeElapsed = currentTime - lastRefresh;

            List<ShopItem> randomItems;
            // Example: a selection made at t ms is reused when the shop opens at t + 1,800,000 and
            // replaced at t + 3,600,000 or later. A replacement also resets the stored time to the
            // current one.
            if (timeElapsed >= REFRESH_INTERVAL || lastRefresh == 0) {
                // Time to refresh! Generate new random items
                lastShopRefresh.put(player.getUniqueId(), currentTime);
                // Generate exactly 45 random items (leaves 9 slots for buttons)
                randomItems = getRandomShopItems(allItems, 45);
                cachedShopItems.put(player.getUniqueId(), randomItems);
            } else {
                // Use cached items
                randomItems = cachedShopItems.get(player.getUniqueId());
                // Handles a stored timestamp without a cached list. The new list is cached, but
                // the timestamp is kept, so the countdown continues from the earlier refresh.
                if (randomItems == null || randomItems.isEmpty()) {
                    randomItems = getRandomShopItems(allItems, 45);
                    cachedShopItems.put(player.getUniqueId(), randomItems);
                }
            }

            // Populate inventory with items (limit to 45 to avoid buttons)
            for (int i = 0; i < randomItems.size() && i < 45; i++) {
                // Slot index equals list index, so the legendary, epic, rare and enchanting-table
                // picks from getRandomShopItems take the first slots and commons follow.
                ShopItem shopItem = randomItems.get(i);
                if (shopItem != null) {
                    // Add rarity indicator
                    String rarity = getItemRarity(shopItem.getMaterial());
                    String color = getRarityColor(rarity);

                    // The display stack always has amount 1, and the real quantity appears in the
                    // lore as Amount. The balance is cast to int, so 1234.99 shows as $1,234.
                    ItemStack displayItem = new ItemBuilder(shopItem.getMaterial())
                            .setAmount(1)
                            .setName(shopItem.getDisplayName())
                            .setLore(
                                    color + "Rarity: " + rarity,
                                    "§7Amount: §fx" + shopItem.getAmount(),
                                    "§7Price: §a$" + String.format("%,d", shopItem.getPrice()),
                                    "",
                                    "§7Your Balance: §e$" + String.format("%,d",
                                            (int) plugin.getEconomyManager().getBalance(player.getUniqueId())),
                                    "",
                                    "§a▶ Click to buy")
                            .build();

                    // Mark as villager shop item
                    plugin.getNbtUtil().setString(displayItem, "villager_shop_item", shopItem.getId());
                    // Slot i gets the stack tagged with its ShopItem id. Positions left empty by a
                    // short list are filled with panes further down.
                    inv.setItem(i, displayItem);
                }
            }

            // Add timer info
            long currentRefreshTime = lastShopRefresh.getOrDefault(player.getUniqueId(), currentTime);
            // When this call refreshed the selection, the stored time equals currentTime, so the
            // timer shows the full interval. Math.max clamps the result at zero.
            long timeUntilNext = REFRESH_INTERVAL - (currentTime - currentRefreshTime);
            String timeFormatted = plugin.getMessageUtil().formatTime(Math.max(0, timeUntilNext));

            ItemStack timer = new ItemBuilder(Material.CLOCK)
                    .setName("§e§l⏰ Shop Refresh Timer")
                    .setLore("§7Next refresh in: §6" + timeFormatted)
                    .build();
            inv.setItem(50, timer); // Slot 50 is safe (Bottom Row)

            // Add SELL button
            ItemStack sellButton = new ItemBuilder(Material.EMERALD)
                    .setName("§a§lSell Items")
                    .setLore(
                            "§7Click here to open the",
                            "§7sell menu and earn money!",
                            "",
                            "§e▶ Click to Open")
                    .build();
            // Bottom row layout: 45 sell, 49 close, 50 timer, 53 balance. Slots 46 to 48, 51 and
            // 52 receive panes from the loop below.
            inv.setItem(45, sellButton); // Slot 45 is bottom-left

            // Add player balance display
            double currentBalance = plugin.getEconomyManager().getBalance(player.getUniqueId());
            ItemStack balanceItem = new ItemBuilder(Material.GOLD_INGOT)
                    .setName("§6§lYour Balance")
                    .setLore(
                            "§7Current: §e$" + String.format("%,d", (int) currentBalance),
                            "",
                            "§7Earn more by selling items!")
                    .glow()
                    .build();
            inv.setItem(53, balanceItem); // Safe slot

            // Add close button
            ItemStack close = new ItemBuilder(Material.BARRIER)
                    .setName("§c§lClose")
                    .build();
            inv.setItem(49, close); // Center Bottom

            // Fill remaining empty slots with decorative panes to prevent clicking
            for (int i = 0; i < inv.getSize(); i++) {
                // Runs after every real item is placed, so it only covers gaps in the item area
                // and unused bottom slots. No slot is empty when the inventory opens.
                if (inv.getItem(i) == null) {
                    inv.setItem(i, new ItemBuilder(Material.ORANGE_STAINED_GLASS_PANE).setName("§7").build());
                }
            }

            // Open inventory
            player.openInventory(inv);

            // Send debug message
            System.out.println("[ShopDebug] Inventory opened successfully.");

        } catch (Exception e) {
            System.out.println("[ShopDebug] ERROR opening shop: " + e.getMessage());
            e.printStackTrace();
            player.sendMessage("§cError opening shop. Check console.");
        }
    }

    /**
     * Open the sell menu where players can place items to sell
     */
    public void openSellMenu(Player player) {
        // The title and the slot positions are the menu's only markers. calculateSellValue and
        // processSell read slots 0 to 44, and updateSellMenuPrice rewrites slot 48.
        Inventory inv = Bukkit.createInventory(null, 54, "Sell Items");

        // Add instructions
        ItemStack instructions = new ItemBuilder(Material.BOOK)
                .setName("§e§lHow to Sell")
                .setLore(
                        "§71. Place items you want to sell",
                        "§72. Click the §aGREEN WOOL §7to confirm",
                        "§73. Click the §cRED WOOL §7to cancel",
                        "",
                        "§eYou will receive coins for your items!")
                .build();
        // Slot 45 lies outside the 0 to 44 range read by pricing, so the book here is never priced
        // or removed.
        inv.setItem(45, instructions);

        // Add player balance display
        ItemStack balance = new ItemBuilder(Material.EMERALD)
                .setName("§a§lYour Balance")
                .setLore("§7Current: §e$" + String.format("%,d", (int) plugin.getEconomyManager().getBalance(player.getUniqueId())))
                .glow()
                .build();
        inv.setItem(49, balance);

        // Add CONFIRM button
        ItemStack confirm = new ItemBuilder(Material.LIME_WOOL)
                .setName("§a§l✔ CONFIRM SALE")
                .setLore("§7Total Value: §e$0", "", "§7Place items first!")
                .build();
        // The lore reads $0 until updateSellMenuPrice recomputes it.
        inv.setItem(48, confirm);

        // Add CANCEL button
        ItemStack cancel = new ItemBuilder(Material.RED_WOOL)
                .setName("§c§l✖ CANCEL")
                .setLore("§7Return to shop", "", "§cItems will be returned!")
                .build();
        inv.setItem(50, cancel);

        // Add border for visual separation
        ItemStack border = new ItemBuilder(Material.GRAY_STAINED_GLASS_PANE)
                .setName(" ")
                .build();
        // Slot 45 keeps the instructions book; 46 and 47 are border.
        for (int i = 46; i < 48; i++) {
            inv.setItem(i, border);
        }
        // Slots 48 to 50 hold confirm, balance and cancel, so on the right only 51 to 53 get the
        // border.
        inv.setItem(51, border);
        inv.setItem(52, border);
        inv.setItem(53, border);

        // Open the inventory
        player.openInventory(inv);
    }

    /**
     * Calculate total sell value of items in the sell menu inventory
     */
    public int calculateSellValue(Inventory inv) {
        // Prices each stack in slots 0 to 44 as unit sell price times stack size. Example: 10 iron
        // ingots with no shop entry give 10 × 10 = 100.
        int total = 0;
        for (int i = 0; i < 45; i++) { // Only check first 45 slots (items area)
            ItemStack item = inv.getItem(i);
            if (item != null && item.getType() != Material.AIR) {
                // Skip instruction book
                if (item.getType() == Material.BOOK && item.hasItemMeta()) {
                    String displayName = item.getItemMeta().getDisplayName();
                    if (displayName != null && displayName.contains("How to Sell")) {
                        continue;
                    }
                }

                // Get sell price for this item
                total += getSellPrice(item.getType()) * item.getAmount();
            }
        }
        return total;
    }

    /**
     * Update the sell menu confirm button with total value
     */
    public void updateSellMenuPrice(Inventory inv) {
        // Rebuilds the confirm button from scratch instead of editing its lore, so it always
        // matches calculateSellValue for the current contents.
        int total = calculateSellValue(inv);
        
        ItemStack confirm = new ItemBuilder(Material.LIME_WOOL)
                .setName("§a§l✔ CONFIRM SALE")
                .setLore(
                    "§7Total Value: §e$" + String.format("%,d", total),
                    "",
                    total > 0 ? "§aClick to sell!" : "§7Place items first!"
                )
                .build();
        inv.setItem(48, confirm);
    }

    /**
     * Get the sell price for a material (Scanning shop + Defaults)
     */
    private int getSellPrice(Material material) {
        // Try to find in shop first
        for (ShopCategory category : plugin.getShopManager().getCategories()) {
            // The first shop item with this material wins, in category order, even if a later
            // entry has a better unit price.
            for (ShopItem shopItem : category.getItems()) {
                if (shopItem.getMaterial() == material) {
                    // Calculate unit price and take 40%
                    double unitPrice = (double) shopItem.getPrice() / shopItem.getAmount();
                    return (int) (unitPrice * 0.40);
                }
            }
        }

        // Default sell prices for common materials
        return calculateDefaultSellPrice(material);
    }

    /**
     * Public wrapper that gives other classes the same shop-first pricing.
     */
    public int getSellPricePublic(Material material) {
        return getSellPrice(material);
    }

    /**
     * Calculate default sell price based on material name
     */
    private int calculateDefaultSellPrice(Material material) {
        // Checks run top to bottom and the first match returns, so order settles overlaps.
        // DEEPSLATE_DIAMOND_ORE hits the deepslate rule and yields 15, not 50, and RAW_IRON yields
        // 8 from the ore rules before the generic RAW_ food rule. A material that matches no rule
        // sells for 1.
        String name = material.name();
        
        // Deepslate Ores
        if (name.contains("DEEPSLATE") && name.contains("ORE")) return 15;
        
        // Diamond/Emerald
        if (name.contains("DIAMOND") && name.contains("ORE")) return 50;
        if (name.contains("EMERALD") && name.contains("ORE")) return 70;
        
        // Other ores
        if (name.contains("GOLD_ORE") || name.contains("RAW_GOLD")) return 15;
        if (name.contains("IRON_ORE") || name.contains("RAW_IRON")) return 8;
        if (name.contains("COAL_ORE")) return 3;
        if (name.contains("LAPIS_ORE")) return 10;
        if (name.contains("REDSTONE_ORE")) return 5;
        if (name.contains("COPPER_ORE") || name.contains("RAW_COPPER")) return 4;
        if (name.contains("QUARTZ_ORE")) return 6;
        
        // Building Blocks (Low value)
        if (name.equals("DIRT") || name.equals("STONE") || name.equals("COBBLESTONE")) return 1;
        if (name.equals("SAND") || name.equals("GRAVEL")) return 1;
        if (name.equals("NETHERRACK") || name.equals("GRASS_BLOCK") || name.equals("COARSE_DIRT")) return 1;
        if (name.equals("ANDESITE") || name.equals("DIORITE") || name.equals("GRANITE")) return 1;
        if (name.equals("END_STONE") || name.equals("CLAY") || name.equals("TERRACOTTA")) return 2;
        
        // Obsidian and wood
        if (name.equals("OBSIDIAN")) return 15;
        if (name.equals("CRYING_OBSIDIAN")) return 40;
        if (name.contains("_LOG") || name.contains("_WOOD")) return 2;
        if (name.contains("_PLANKS")) return 1;
        if (name.contains("_LEAVES") || name.contains("SAPLING")) return 1;
        
        // Farming
        if (name.equals("WHEAT") || name.equals("CARROT") || name.equals("POTATO") || name.equals("SUGAR_CANE")) return 1;
        if (name.equals("MELON_SLICE") || name.equals("PUMPKIN")) return 2;
        if (name.equals("APPLE")) return 3;
        if (name.equals("GOLDEN_APPLE")) return 60;
        if (name.equals("ENCHANTED_GOLDEN_APPLE")) return 300;
        
        // Food
        if (name.contains("COOKED_")) return 5;
        if (name.contains("RAW_")) return 2;
        
        // Materials (Ingots)
        if (name.equals("COAL") || name.equals("CHARCOAL")) return 3;
        if (name.equals("IRON_INGOT")) return 10;
        if (name.equals("GOLD_INGOT")) return 20;
        if (name.equals("COPPER_INGOT")) return 6;
        if (name.equals("DIAMOND")) return 75;
        if (name.equals("EMERALD")) return 100;
        if (name.equals("NETHERITE_INGOT")) return 400;
        if (name.equals("NETHERITE_SCRAP")) return 100;
        if (name.equals("LAPIS_LAZULI")) return 8;
        if (name.equals("REDSTONE")) return 4;
        if (name.equals("QUARTZ")) return 10;
        
        // Tools and armor (generic fallback)
        if (name.contains("SWORD") || name.contains("PICKAXE") || name.contains("AXE") || name.contains("SHOVEL") || name.contains("HOE")) return 5;
        if (name.contains("HELMET") || name.contains("CHESTPLATE") || name.contains("LEGGINGS") || name.contains("BOOTS")) return 10;
        
        // Specific high-value items
        if (name.equals("BUCKET")) return 10;
        if (name.equals("WATER_BUCKET") || name.equals("LAVA_BUCKET") || name.equals("MILK_BUCKET")) return 15;
        if (name.equals("ENDER_PEARL")) return 20;
        if (name.equals("EXPERIENCE_BOTTLE")) return 25;
        if (name.equals("TOTEM_OF_UNDYING")) return 300;
        if (name.equals("ELYTRA")) return 600;
        
        // Misc
        if (name.contains("GLASS")) return 2;
        if (name.contains("WOOL")) return 3;
        if (name.contains("BED")) return 10;
        if (name.equals("BEACON")) return 1000;
        if (name.equals("NETHER_STAR")) return 2000;

        // Default fallback
        return 1;
    }

    /**
     * Process the sale and give money to player
     */
    public void processSell(Player player, Inventory inv) {
        // The value is taken before any slot is cleared, so the payout matches exactly what is
        // removed.
        int totalValue = calculateSellValue(inv);
        
        // A zero total leaves every item in place. This also happens when all stacks price at 0,
        // as with bulk shop items whose unit price truncates to 0.
        if (totalValue == 0) {
            player.sendMessage("§cNo items to sell!");
            player.playSound(player.getLocation(), "entity.villager.no", 1.0f, 1.0f);
            return;
        }
        
        // Remove all sellable items from inventory
        for (int i = 0; i < 45; i++) {
            ItemStack item = inv.getItem(i);
            if (item != null && item.getType() != Material.AIR) {
                // Skip instruction book
                if (item.getType() == Material.BOOK && item.hasItemMeta()) {
                    String displayName = item.getItemMeta().getDisplayName();
                    if (displayName != null && displayName.contains("How to Sell")) {
                        continue;
                    }
                }
                // Clears every non-book stack in the range, including stacks that priced at 0 but
                // were sold together with others.
                inv.setItem(i, null);
            }
        }
        
        // Give money
        plugin.getEconomyManager().addMoney(player.getUniqueId(), totalValue);
        
        // The item area is already empty and the money added by the time the messages are sent and
        // the menu closes.
        player.sendMessage("§a§l✔ Sale Complete!");
        player.sendMessage("§7You sold items for: §e$" + String.format("%,d", totalValue));
        player.playSound(player.getLocation(), "entity.experience_orb.pickup", 1.0f, 1.0f);
        
        // Close sell menu after selling
        player.closeInventory();
    }

    /**
     * Get rarity of an item based on its material
     */
    private String getItemRarity(Material material) {
        // Ordered checks on the material name, where the first matching tier wins. DRAGON_EGG is
        // Legendary before the Epic DRAGON rule, and DIAMOND_HOE and DIAMOND_SHOVEL fall through
        // to Common while other diamond items are Rare.
        String name = material.name();

        // Legendary
        if (name.contains("DRAGON_EGG") || name.contains("NETHER_STAR") || name.contains("ELYTRA")) {
            return "Legendary";
        }

        // Enchanting Table
        if (name.contains("ENCHANTING_TABLE")) {
            // ENCHANTING_TABLE shows as Epic, but getRandomShopItems takes it out of the epic pool
            // by its material.
            return "Epic";
        }

        // Epic: High value items
        if (name.contains("NETHERITE") || name.contains("TOTEM") || name.contains("DRAGON") ||
                name.contains("BEACON") || name.contains("CONDUIT") || name.contains("TRIDENT") ||
                name.contains("ENCHANTED_BOOK")) {
            return "Epic";
        }

        // Rare: Valuable materials
        if ((name.contains("DIAMOND") && !name.contains("DIAMOND_HOE") && !name.contains("DIAMOND_SHOVEL")) ||
                name.contains("EMERALD") || name.contains("SHULKER") || name.contains("HEART_OF_THE_SEA") ||
                name.contains("NAME_TAG") || name.contains("SADDLE") || name.contains("MUSIC_DISC") ||
                name.contains("ECHO_SHARD") || name.contains("ANCIENT_DEBRIS") || name.contains("NETHERITE_SCRAP")) {
            return "Rare";
        }

        // Common: Everything else
        return "Common";
    }

    /**
     * Generate random shop items: at most one legendary, epic, rare and
     * enchanting table each, the rest filled with common items
     */
    public List<ShopItem> getRandomShopItems(List<ShopItem> allItems, int count) {
        // Separate items by rarity
        List<ShopItem> common = new ArrayList<>();
        List<ShopItem> rare = new ArrayList<>();
        List<ShopItem> epic = new ArrayList<>();
        List<ShopItem> legendary = new ArrayList<>();
        List<ShopItem> enchantingTables = new ArrayList<>(); // Separate list for Enchanting Tables

        // Each item lands in exactly one bucket. The enchanting-table test comes before the rarity
        // test, so tables never compete with other epics.
        for (ShopItem item : allItems) {
            String rarity = getItemRarity(item.getMaterial());

            // Enchanting Table - Force to separate list
            if (item.getMaterial() == Material.ENCHANTING_TABLE) {
                enchantingTables.add(item);
                continue;
            }

            if (rarity.equals("Legendary")) {
                legendary.add(item);
            } else if (rarity.equals("Epic")) {
                epic.add(item);
            } else if (rarity.equals("Rare")) {
                rare.add(item);
            } else {
                common.add(item);
            }
        }

        // Shuffle all lists for randomness
        Collections.shuffle(common);
        // Shuffling reorders only these local lists and leaves allItems as it was. Taking the head
        // of each list is then a random pick.
        Collections.shuffle(rare);
        Collections.shuffle(epic);
        Collections.shuffle(legendary);
        Collections.shuffle(enchantingTables); // Shuffle enchanting tables too

        List<ShopItem> result = new ArrayList<>();

        // Fixed amounts for rare items
        int legendaryCount = Math.min(1, legendary.size());
        // Each special bucket adds at most one item, and an empty bucket adds none.
        int epicCount = Math.min(1, epic.size());
        int rareCount = Math.min(1, rare.size());
        int enchantingTableCount = Math.min(1, enchantingTables.size()); // Fixed 1 Enchanting Table

        // Count how many Diamond items are in the rare list
        int diamondCount = 0;
        for (ShopItem item : rare) {
            if (item.getMaterial().name().contains("DIAMOND")) {
                diamondCount++;
            }
        }

        // Keep at most one rare item when diamonds are in the pool
        if (diamondCount > 0 && rareCount > 0) {
            rareCount = 1;
        }

        // Calculate common count
        int commonCount = count - legendaryCount - epicCount - rareCount - enchantingTableCount;

        // Add items in order of rarity
        result.addAll(legendary.subList(0, legendaryCount));
        result.addAll(epic.subList(0, epicCount));
        result.addAll(rare.subList(0, rareCount));
        result.addAll(enchantingTables.subList(0, enchantingTableCount)); // Add enchanting tables
        result.addAll(common.subList(0, Math.min(commonCount, common.size())));

        return result;
    }

    /**
     * Get color code for rarity
     */
    private String getRarityColor(String rarity) {
        switch (rarity) {
            case "Legendary":
                return "§6"; // Gold
            case "Epic":
                return "§5"; // Purple
            case "Rare":
                return "§9"; // Blue
            default:
                return "§7"; // Gray
        }
    }

    // Quest NPC Management
    public Villager spawnQuestVillager(Location location) {
        // Same setup as a shop villager, but with the CLERIC profession and quest metadata. It is
        // not put in shopVillagers or the table, so nothing in this class reloads it after a
        // restart.
        Villager villager = (Villager) location.getWorld().spawnEntity(location, EntityType.VILLAGER);

        // Set villager properties
        villager.setCustomName(QUEST_VILLAGER_NAME);
        villager.setCustomNameVisible(true);
        villager.setAI(false); // Won't move or fight
        villager.setInvulnerable(true); // Cannot be damaged
        villager.setSilent(true); // No sounds
        villager.setPersistent(true); // Won't despawn

        // Set profession and type
        villager.setProfession(Villager.Profession.CLERIC);
        villager.setVillagerType(Villager.Type.PLAINS);

        // Add metadata for identification
        villager.setMetadata("MoneySystemQuest", new FixedMetadataValue(plugin, true));

        return villager;
    }

    public boolean isQuestVillager(Entity entity) {
        // Relies only on the in-memory metadata set by spawnQuestVillager; unlike isShopVillager
        // there is no map fallback.
        return entity instanceof Villager && entity.hasMetadata("MoneySystemQuest");
    }
}
