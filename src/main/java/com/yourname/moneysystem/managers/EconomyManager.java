package com.yourname.moneysystem.managers;

import com.yourname.moneysystem.MoneySystem;
import com.yourname.moneysystem.database.DatabaseManager;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.entity.Player;

/**
 * Economy Manager - Handles all economy operations
 */
public class EconomyManager {

    private final MoneySystem plugin;
    private final DatabaseManager database;
    private final Map<UUID, Double> balanceCache;

    public EconomyManager(MoneySystem plugin, DatabaseManager database) {
        this.plugin = plugin;
        this.database = database;
        this.balanceCache = new ConcurrentHashMap<>();
    }

    /**
     * Get player balance
     */
    public double getBalance(UUID uuid) {
        // A miss blocks the calling thread on the database future, and the result stays in the
        // cache until overwritten.
        return balanceCache.computeIfAbsent(uuid, k -> {
            try {
                return database.getBalance(uuid).get();
            } catch (Exception e) {
                e.printStackTrace();
                // A failed lookup caches nothing, so no later setBalance overwrites the stored one.
                throw new IllegalStateException("Could not load the balance of " + uuid, e);
            }
        });
    }

    /**
     * Set player balance
     */
    public boolean setBalance(UUID uuid, double amount) {
        // Negatives are rejected outright, while amounts above the cap are clamped rather than
        // refused.
        if (amount < 0) return false;

        double maxBalance = plugin.getConfig().getDouble("general.max-balance", 1000000.0);
        if (amount > maxBalance) {
            // Clamping means addMoney can report true while crediting less than asked, e.g.
            // 999,900 + 500 with the default cap ends at 1,000,000.
            amount = maxBalance;
        }

        // The cache is updated first, so readers see the new value even if the database write has
        // not finished.
        balanceCache.put(uuid, amount);
        database.setBalance(uuid, amount);
        return true;
    }

    /**
     * Add money to player
     */
    public boolean addMoney(UUID uuid, double amount) {
        if (amount <= 0) return false;

        // The read and the write are separate steps, so two concurrent calls for one player can
        // lose an update.
        double currentBalance = getBalance(uuid);
        double newBalance = currentBalance + amount;

        return setBalance(uuid, newBalance);
    }

    /**
     * Remove money from player
     */
    public boolean removeMoney(UUID uuid, double amount) {
        if (amount <= 0) return false;

        double currentBalance = getBalance(uuid);

        // A balance exactly equal to the amount is allowed and leaves zero.
        if (currentBalance < amount) {
            return false;
        }

        double newBalance = currentBalance - amount;
        return setBalance(uuid, newBalance);
    }

    /**
     * Check if player has enough money
     */
    public boolean hasEnough(UUID uuid, double amount) {
        return getBalance(uuid) >= amount;
    }

    /**
     * Show balance in actionbar
     */
    public void showBalance(Player player, double amount, boolean added) {
        if (!plugin.getConfig().getBoolean("display.use-actionbar", true)) return;

        double balance = getBalance(player.getUniqueId());
        String symbol = added ? "§a+" : "§c-";

        // Amounts are cast to int, so fractions are dropped in the display, e.g. 12.9 shows as 12.
        String message = symbol + String.format("%,d", (int) amount) +
                " coins §7| §eBalance: §a" + String.format("%,d", (int) balance);

        player.spigot().sendMessage(
                ChatMessageType.ACTION_BAR,
                new TextComponent(message)
        );
    }

    /**
     * Show only balance in actionbar
     */
    public void showBalanceOnly(Player player) {
        if (!plugin.getConfig().getBoolean("display.use-actionbar", true)) return;

        double balance = getBalance(player.getUniqueId());
        String format = plugin.getConfig().getString("display.format",
                "§6⚜ §eBalance: §a{balance} coins");

        String message = format.replace("{balance}", String.format("%,d", (int) balance));

        player.spigot().sendMessage(
                ChatMessageType.ACTION_BAR,
                new TextComponent(message)
        );
    }

    /**
     * Get top balances
     */
    public Map<UUID, Double> getTopBalances(int limit) {
        Map<UUID, Double> sortedBalances = new LinkedHashMap<>();

        // Only cached players are ranked, so players never loaded this session do not appear.
        balanceCache.entrySet().stream()
                .sorted(Map.Entry.<UUID, Double>comparingByValue().reversed())
                .limit(limit)
                .forEachOrdered(e -> sortedBalances.put(e.getKey(), e.getValue()));

        return sortedBalances;
    }

    /**
     * Save all balances
     */
    public void saveAll() {
        plugin.getLogger().info("Saving all player balances...");
        for (Map.Entry<UUID, Double> entry : balanceCache.entrySet()) {
            database.setBalance(entry.getKey(), entry.getValue());
        }
        plugin.getLogger().info("All balances saved!");
    }

    /**
     * Load player balance from database
     */
    public void loadPlayerBalance(UUID uuid) {
        database.getBalance(uuid).thenAccept(balance -> {
            // A value cached meanwhile is newer than the loaded one, so it stays.
            balanceCache.putIfAbsent(uuid, balance);
        });
    }
}
