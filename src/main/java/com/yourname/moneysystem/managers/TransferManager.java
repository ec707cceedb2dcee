/*
 * Keeps a set of ATM locations stored in a transfer_points table and moves money between players
 * with a percentage fee, a per-player cooldown and a rolling daily limit. At construction, points
 * load asynchronously into a concurrent map keyed by Location, and each point gets an invisible
 * armor-stand label spawned back on the main thread. Cooldowns and daily totals live only in
 * memory and start empty with each new manager. transfer performs no checks of its own; limits
 * apply only when callers check isOnCooldown, canTransfer and the sender's balance first. It then
 * moves the money, records usage, logs to transfer_logs and notifies both players.
 */
package com.yourname.moneysystem.managers;

import com.yourname.moneysystem.MoneySystem;
import com.yourname.moneysystem.models.TransferPoint;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

/**
 * Manages the player-to-player transfer system
 */
public class TransferManager {
    
    private final MoneySystem plugin;
    /**
     * Lookups use Location equality, which compares world, coordinates, yaw and pitch, so a key
     * matches only a location with exactly the stored values; points loaded from the table have
     * whole block coordinates.
     */
    private final Map<Location, TransferPoint> transferPoints;
    /**
     * Uses the same keys as transferPoints, so a point and its label are found with one location.
     */
    private final Map<Location, ArmorStand> atmHolograms; // Store holograms by chest location
    /**
     * Last transfer time per sender in epoch milliseconds, set only through setCooldown; entries
     * are never removed.
     */
    private final Map<UUID, Long> cooldowns;
    /**
     * Amount sent by each player in the current 24-hour window, fee excluded.
     */
    private final Map<UUID, Integer> dailyTransfers;
    /**
     * Start of each player's current window, in epoch milliseconds.
     */
    private final Map<UUID, Long> dailyResetTime;
    
    /**
     * These limits are read once in the constructor and are final, so config changes take effect
     * only with a new manager.
     */
    private final int minTransfer;
    private final int maxDailyTransfer;
    private final double feePercentage;
    private final int cooldownSeconds;
    
    public TransferManager(MoneySystem plugin) {
        this.plugin = plugin;
        this.transferPoints = new ConcurrentHashMap<>();
        this.atmHolograms = new ConcurrentHashMap<>();
        this.cooldowns = new ConcurrentHashMap<>();
        this.dailyTransfers = new ConcurrentHashMap<>();
        this.dailyResetTime = new ConcurrentHashMap<>();
        
        this.minTransfer = plugin.getConfig().getInt("transfer.min-amount", 10);
        this.maxDailyTransfer = plugin.getConfig().getInt("transfer.max-daily-amount", 5000);
        this.feePercentage = plugin.getConfig().getDouble("transfer.fee-percentage", 2.0);
        this.cooldownSeconds = plugin.getConfig().getInt("transfer.cooldown-seconds", 30);
        
        loadTransferPoints();
    }
    
    /**
     * Load transfer points from database and spawn their holograms
     */
    private void loadTransferPoints() {
        // The query runs off the main thread and points enter the map row by row, so
        // isTransferPoint can be false for a stored point shortly after construction.
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            try (Connection conn = plugin.getDatabaseManager().getConnection();
                 PreparedStatement stmt = conn.prepareStatement("SELECT * FROM transfer_points")) {
                
                ResultSet rs = stmt.executeQuery();
                
                while (rs.next()) {
                    int id = rs.getInt("id");
                    String worldName = rs.getString("world");
                    int x = rs.getInt("x");
                    int y = rs.getInt("y");
                    int z = rs.getInt("z");
                    String creator = rs.getString("creator_name");
                    long created = rs.getLong("created_time");
                    
                    // A row whose world is not loaded is skipped and stays in the table for a
                    // later load.
                    Location loc = new Location(
                        plugin.getServer().getWorld(worldName), x, y, z
                    );
                    if (loc.getWorld() == null) continue;
                    
                    TransferPoint point = new TransferPoint(id, loc, creator, created);
                    transferPoints.put(loc, point);
                    
                    // Spawn hologram on main thread
                    plugin.getServer().getScheduler().runTask(plugin, () -> {
                        // Bukkit entity spawning must happen on the main server thread, so each
                        // label is handed back there.
                        spawnATMHologram(loc);
                    });
                }
                
            } catch (SQLException e) {
                e.printStackTrace();
            }
        });
    }
    
    /**
     * Create a new transfer point
     */
    public void createTransferPoint(Location location, String creatorName) {
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            try (Connection conn = plugin.getDatabaseManager().getConnection();
                 PreparedStatement stmt = conn.prepareStatement(
                     "INSERT INTO transfer_points (world, x, y, z, creator_name, created_time) VALUES (?, ?, ?, ?, ?, ?)",
                     Statement.RETURN_GENERATED_KEYS)) {
                
                // The location must have a world. The table gets its block coordinates, but the
                // in-memory key is the location exactly as passed.
                stmt.setString(1, location.getWorld().getName());
                stmt.setInt(2, location.getBlockX());
                stmt.setInt(3, location.getBlockY());
                stmt.setInt(4, location.getBlockZ());
                stmt.setString(5, creatorName);
                stmt.setLong(6, System.currentTimeMillis());
                
                stmt.executeUpdate();
                ResultSet rs = stmt.getGeneratedKeys();
                
                // The point is added to the map only after the insert returns its key; until then
                // isTransferPoint is false for it, and without a generated key nothing is added.
                if (rs.next()) {
                    int id = rs.getInt(1);
                    TransferPoint point = new TransferPoint(id, location, creatorName, System.currentTimeMillis());
                    transferPoints.put(location, point);
                    
                    // Spawn hologram on main thread
                    plugin.getServer().getScheduler().runTask(plugin, () -> {
                        spawnATMHologram(location);
                    });
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        });
    }
    
    /**
     * Remove a transfer point
     */
    public void removeTransferPoint(Location location) {
        // The map entry and the label are removed at once on the calling thread; only the DELETE
        // by database id runs asynchronously.
        TransferPoint point = transferPoints.remove(location);
        if (point == null) return;
        
        // Remove hologram
        ArmorStand hologram = atmHolograms.remove(location);
        if (hologram != null && !hologram.isDead()) {
            hologram.remove();
        }
        
        // Remove from database
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            try (Connection conn = plugin.getDatabaseManager().getConnection();
                 PreparedStatement stmt = conn.prepareStatement("DELETE FROM transfer_points WHERE id = ?")) {
                
                stmt.setInt(1, point.getId());
                stmt.executeUpdate();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        });
    }
    
    /**
     * Check if location is a transfer point
     */
    public boolean isTransferPoint(Location location) {
        return transferPoints.containsKey(location);
    }
    
    /**
     * Get all transfer points
     */
    public Collection<TransferPoint> getTransferPoints() {
        // Live view of the concurrent map, so it reflects points added or removed later.
        return transferPoints.values();
    }
    
    /**
     * Check if player is on cooldown
     */
    public boolean isOnCooldown(UUID playerUUID) {
        Long lastUse = cooldowns.get(playerUUID);
        if (lastUse == null) return false;
        
        // Whole seconds, truncated: with a 30-second cooldown, 29.9 seconds gives 29 and the
        // player is still blocked, while 30.0 gives 30 and the cooldown is over.
        long elapsed = (System.currentTimeMillis() - lastUse) / 1000;
        return elapsed < cooldownSeconds;
    }
    
    /**
     * Get remaining cooldown time
     */
    public int getCooldownRemaining(UUID playerUUID) {
        Long lastUse = cooldowns.get(playerUUID);
        if (lastUse == null) return 0;
        
        long elapsed = (System.currentTimeMillis() - lastUse) / 1000;
        // Example: 12.7 seconds elapsed truncates to 12, so a 30-second cooldown reports 18
        // remaining; the result is clamped at 0 once time has passed.
        return Math.max(0, cooldownSeconds - (int) elapsed);
    }
    
    /**
     * Set player cooldown
     */
    public void setCooldown(UUID playerUUID) {
        cooldowns.put(playerUUID, System.currentTimeMillis());
    }
    
    /**
     * Check if transfer is allowed
     */
    public boolean canTransfer(UUID playerUUID, int amount) {
        // Only the minimum amount and the daily cap are checked here; balance and cooldown are
        // not.
        if (amount < minTransfer) return false;
        
        checkDailyReset(playerUUID);
        int todayTotal = dailyTransfers.getOrDefault(playerUUID, 0);
        
        // Example: with the default cap of 5000 and 4800 sent in this window, 200 is allowed but
        // 300 gives 5100 and is refused.
        return todayTotal + amount <= maxDailyTransfer;
    }
    
    /**
     * Reset daily transfer counter if needed
     */
    private void checkDailyReset(UUID playerUUID) {
        Long resetTime = dailyResetTime.get(playerUUID);
        long currentTime = System.currentTimeMillis();
        
        // Reset if more than 24 hours since last reset
        if (resetTime == null || (currentTime - resetTime) > 86400000) {
            // The window is rolling per player, not calendar-based: it opens at the player's first
            // check and is replaced only at the first check more than 86,400,000 ms (24 hours)
            // later.
            dailyTransfers.put(playerUUID, 0);
            dailyResetTime.put(playerUUID, currentTime);
        }
    }
    
    /**
     * Calculate transfer fee
     */
    public int calculateFee(int amount) {
        // Rounds up, so any positive amount pays at least 1. At the default 2.0 percent, 150 gives
        // 3.0 and a fee of 3, and 10 gives 0.2 and a fee of 1.
        return (int) Math.ceil(amount * feePercentage / 100.0);
    }
    
    /**
     * Process transfer between two players
     */
    public void transfer(Player sender, Player receiver, int amount) {
        // The sender loses amount plus fee while the receiver gets only amount, e.g. 150 at 2
        // percent removes 153 and adds 150; the fee is not credited to anyone.
        int fee = calculateFee(amount);
        int total = amount + fee;
        
        // Deduct from sender
        plugin.getEconomyManager().removeMoney(sender.getUniqueId(), total);
        
        // Add to receiver
        plugin.getEconomyManager().addMoney(receiver.getUniqueId(), amount);
        
        // Update daily total
        checkDailyReset(sender.getUniqueId());
        // Only the amount counts toward the daily cap, not the fee.
        int currentTotal = dailyTransfers.getOrDefault(sender.getUniqueId(), 0);
        dailyTransfers.put(sender.getUniqueId(), currentTotal + amount);
        
        // Set cooldown
        setCooldown(sender.getUniqueId());
        
        // Log transfer
        logTransfer(sender.getUniqueId(), receiver.getUniqueId(), amount, fee);
        
        // Notify players
        plugin.getMessageUtil().send(sender, "atm-success",
            "{player}", receiver.getName(),
            "{amount}", String.valueOf(amount));
        
        plugin.getMessageUtil().send(receiver, "atm-received",
            "{player}", sender.getName(),
            "{amount}", String.valueOf(amount));
    }
    
    /**
     * Log transfer to database
     */
    private void logTransfer(UUID sender, UUID receiver, int amount, int fee) {
        // The insert runs asynchronously, so its timestamp is taken when the task runs rather than
        // when transfer was called.
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            try (Connection conn = plugin.getDatabaseManager().getConnection();
                 PreparedStatement stmt = conn.prepareStatement(
                     "INSERT INTO transfer_logs (sender_uuid, receiver_uuid, amount, fee, timestamp) VALUES (?, ?, ?, ?, ?)")) {
                
                stmt.setString(1, sender.toString());
                stmt.setString(2, receiver.toString());
                stmt.setInt(3, amount);
                stmt.setInt(4, fee);
                stmt.setLong(5, System.currentTimeMillis());
                
                stmt.executeUpdate();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        });
    }
    
    /**
     * Get player's daily transfer total
     */
    public int getDailyTransferred(UUID playerUUID) {
        checkDailyReset(playerUUID);
        return dailyTransfers.getOrDefault(playerUUID, 0);
    }
    
    /**
     * Get player's remaining daily limit
     */
    public int getDailyRemaining(UUID playerUUID) {
        // Example: a cap of 5000 with 4800 sent in this window gives 200; the reset check inside
        // getDailyTransferred may zero the total first and give the full cap.
        return maxDailyTransfer - getDailyTransferred(playerUUID);
    }
    
    public int getMinTransfer() { return minTransfer; }
    public int getMaxDailyTransfer() { return maxDailyTransfer; }
    public double getFeePercentage() { return feePercentage; }
    
    /**
     * Spawn an ATM hologram above a chest
     */
    private void spawnATMHologram(Location chestLocation) {
        // Remove existing hologram if any
        ArmorStand oldHologram = atmHolograms.get(chestLocation);
        // Any tracked stand is removed before a new one is spawned, so repeated calls for one
        // location keep a single tracked stand.
        if (oldHologram != null && !oldHologram.isDead()) {
            oldHologram.remove();
        }
        
        // Create hologram position (1.5 blocks above the chest center)
        Location hologramLoc = chestLocation.clone().add(0.5, 1.5, 0.5);
        
        // Spawn armor stand
        ArmorStand hologram = (ArmorStand) chestLocation.getWorld().spawnEntity(
            hologramLoc,
            EntityType.ARMOR_STAND
        );
        
        // Configure hologram
        hologram.setVisible(false);
        // With these settings the stand is an invisible, immobile, invulnerable marker whose only
        // visible part is its custom name.
        hologram.setGravity(false);
        hologram.setInvulnerable(true);
        hologram.setCustomNameVisible(true);
        hologram.setCustomName("§6§l✦ ATM ✦\n§e§lTransfer Money");
        hologram.setMarker(true);
        // A persistent entity is saved with its chunk rather than discarded when the chunk
        // unloads.
        hologram.setPersistent(true);
        hologram.setCanPickupItems(false);
        
        // Store reference
        atmHolograms.put(chestLocation, hologram);
    }
    
    /**
     * Get hologram at chest location
     */
    public ArmorStand getHologram(Location location) {
        return atmHolograms.get(location);
    }
    
    /**
     * Remove all holograms
     */
    public void removeAllHolograms() {
        // Only the stands are removed; transferPoints stays intact, so respawnAllHolograms can
        // recreate the labels later.
        for (ArmorStand hologram : atmHolograms.values()) {
            if (hologram != null && !hologram.isDead()) {
                hologram.remove();
            }
        }
        atmHolograms.clear();
    }
    
    /**
     * Respawn all holograms for existing transfer points
     */
    public void respawnAllHolograms() {
        for (Location location : transferPoints.keySet()) {
            // Each call first removes any tracked stand at that location, so running this twice
            // still leaves one tracked stand per point.
            spawnATMHologram(location);
        }
    }
}
