/*
 * Balances are kept one row per UUID and overwritten by an upsert, while transactions are appended
 * with the time they were queued. The constructor also creates the transfer and shop villager
 * tables. Writes never report failure to their caller: a failed statement is logged and the chain
 * carries on. Reads report failure instead, as a failed future from getBalance. The instance lock
 * covers both queuing a write and the join before a read, so a write from another thread cannot be
 * queued between that join and the read that follows.
 */
package com.yourname.moneysystem.database;

import com.yourname.moneysystem.MoneySystem;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

/**
 * SQLite storage in the plugin folder. Every caller gets its own connection and closes it; the
 * busy timeout lets writers on several threads wait for each other instead of failing.
 */
public class DatabaseManager {

    private final MoneySystem plugin;
    private final String url;
    private final Properties properties = new Properties();
    // Balance and transaction writes run one after another, off the main thread, in call order.
    private CompletableFuture<Void> writes = CompletableFuture.completedFuture(null);

    public DatabaseManager(MoneySystem plugin) {
        this.plugin = plugin;
        // SQLite creates a missing database file but not missing folders, so the folder is made
        // first.
        plugin.getDataFolder().mkdirs();
        this.url = "jdbc:sqlite:" + new File(plugin.getDataFolder(), "database.db").getAbsolutePath();
        properties.setProperty("busy_timeout", "10000");
        properties.setProperty("journal_mode", "WAL");
        createTables();
    }

    private void createTables() {
        try (Connection conn = getConnection(); Statement stmt = conn.createStatement()) {
            stmt.executeUpdate("CREATE TABLE IF NOT EXISTS balances (uuid TEXT PRIMARY KEY, balance REAL NOT NULL)");
            stmt.executeUpdate("CREATE TABLE IF NOT EXISTS transactions (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "player_uuid TEXT NOT NULL, type TEXT NOT NULL, amount REAL NOT NULL, balance REAL NOT NULL, "
                    + "description TEXT, timestamp INTEGER NOT NULL)");
            stmt.executeUpdate("CREATE TABLE IF NOT EXISTS transfer_points (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "world TEXT NOT NULL, x INTEGER NOT NULL, y INTEGER NOT NULL, z INTEGER NOT NULL, "
                    + "creator_name TEXT, created_time INTEGER)");
            stmt.executeUpdate("CREATE TABLE IF NOT EXISTS transfer_logs (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "sender_uuid TEXT NOT NULL, receiver_uuid TEXT NOT NULL, amount INTEGER NOT NULL, "
                    + "fee INTEGER NOT NULL, timestamp INTEGER NOT NULL)");
            stmt.executeUpdate("CREATE TABLE IF NOT EXISTS shop_villagers (villager_uuid TEXT PRIMARY KEY, "
                    + "world TEXT NOT NULL, x INTEGER NOT NULL, y INTEGER NOT NULL, z INTEGER NOT NULL, spawned_time INTEGER)");
        } catch (SQLException e) {
            // The failure is only logged. Construction goes on, and later statements fail and are
            // either logged or returned as failed futures.
            plugin.getLogger().severe("Could not create the database tables: " + e.getMessage());
        }
    }

    public Connection getConnection() throws SQLException {
        return DriverManager.getConnection(url, properties);
    }

    /**
     * The stored balance, or economy.starting-balance for a player never stored. The read is one
     * indexed row, so it runs on the calling thread, after the writes queued before it, and the
     * future is already complete.
     */
    public synchronized CompletableFuture<Double> getBalance(UUID uuid) {
        writes.join();
        try (Connection conn = getConnection();
             PreparedStatement stmt = conn.prepareStatement("SELECT balance FROM balances WHERE uuid = ?")) {
            stmt.setString(1, uuid.toString());
            ResultSet rs = stmt.executeQuery();
            // A missing row is not inserted here. A new player reads 1000.0 when the config key is
            // absent, and the row only appears at the first setBalance.
            return CompletableFuture.completedFuture(rs.next() ? rs.getDouble(1)
                    : plugin.getConfig().getDouble("economy.starting-balance", 1000.0));
        } catch (SQLException e) {
            return CompletableFuture.failedFuture(e);
        }
    }

    public void setBalance(UUID uuid, double balance) {
        // ON CONFLICT relies on uuid being the primary key: the first call inserts a row and later
        // calls replace its balance.
        write("INSERT INTO balances (uuid, balance) VALUES (?, ?) ON CONFLICT(uuid) DO UPDATE SET balance = excluded.balance",
                uuid.toString(), balance);
    }

    public void logTransaction(UUID uuid, String type, double amount, double balance, String description) {
        // The timestamp is taken when the write is queued, so logged times follow call order even
        // when the write itself runs later.
        write("INSERT INTO transactions (player_uuid, type, amount, balance, description, timestamp) VALUES (?, ?, ?, ?, ?, ?)",
                uuid.toString(), type, amount, balance, description, System.currentTimeMillis());
    }

    private synchronized void write(String sql, Object... values) {
        // Each statement starts only after the previous one has finished. Catching SQLException
        // inside the task keeps this stage completing normally, so one failed write neither stops
        // the writes after it nor makes a later join throw.
        writes = writes.thenRunAsync(() -> {
            try (Connection conn = getConnection(); PreparedStatement stmt = conn.prepareStatement(sql)) {
                for (int i = 0; i < values.length; i++) stmt.setObject(i + 1, values[i]);
                stmt.executeUpdate();
            } catch (SQLException e) {
                plugin.getLogger().severe("Database write failed: " + e.getMessage());
            }
        });
    }

    /**
     * Waits for the pending writes.
     */
    public synchronized void close() {
        // Connections are opened and closed per call, so nothing is released here; the join only
        // keeps shutdown from finishing before the last queued write.
        writes.join();
    }
}
