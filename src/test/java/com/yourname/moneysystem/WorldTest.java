/*
 * Covers what the plug-in keeps in the world: shop and quest villagers, chest transfer points with
 * their armor-stand holograms, and money paid for mob kills. The tests drive the operator commands
 * for each and check that protected entities cancel attacks. They also check that villagers and
 * points come back after a reload or a second boot on the same folder, and that a stored point in
 * an unloaded world is skipped. The mob test reads the transactions table directly to check the
 * logged earning.
 */
package com.yourname.moneysystem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;
import org.junit.jupiter.api.Test;

import standin.Start;

class WorldTest extends PluginTest {

    /**
     * Counts armor stands in "world", which here are the ATM holograms.
     */
    private long armorStands() {
        return Bukkit.getWorld("world").getEntities().stream().filter(e -> e.getType() == EntityType.ARMOR_STAND).count();
    }

    @Test
    void villagerCommandsSpawnListFindRemoveAndProtectAcrossARestart() {
        // Bob is not an operator, so the villager commands refuse him.
        has(run("Bob /villager list"), "[Bob] §6[MoneySystem] §r§cYou don't have permission to do that!");
        has(run("op Alice", "Alice /villager shop spawn"), "[Alice] §aShop villager spawned!");
        // The words after spawn name a second shop villager, placed at x 3.
        has(run("Alice tp 3 64 0", "Alice /villager spawn Big Shop"), "[Alice] §6[MoneySystem] §r§aShop villager spawned!");
        has(run("Alice /villager list"), "[Alice] §e2. §7World: §fworld");
        // From x 13, the villager at x 3 is the nearest, 10.0 blocks away.
        has(run("Alice tp 13 64 0", "Alice /villager nearest"), "§eNearest shop villager: §f10.0 §eblocks away.");

        List<String> out = run("Alice tp 3 64 0", "Alice attack");
        has(out, "[Alice attack] VILLAGER cancelled");
        has(out, "[Alice] §6[MoneySystem] §r§cThis villager is protected!");
        // Removes the villager near Alice at x 3. Fifty blocks away, there is nothing to remove.
        has(run("Alice /villager remove"), "§aShop villager removed.");
        has(run("Alice tp 50 64 50", "Alice /villager remove"), "§cNo shop villager nearby.");

        // The quest villager spawned at x 3 is protected from attack as well.
        run("Alice /villager quest spawn");
        has(run("Alice attack"), "[Alice attack] VILLAGER cancelled");

        run("reload", "wait 20");
        // Only the first shop villager is left, and after the reload it still opens the shop from
        // the join point.
        assertEquals(1, plugin().getVillagerManager().getVillagerCount());
        has(run("Alice tp 0 64 0", "Alice interact", "Alice show"), "[Alice view] Villager Shop");

        // A new server whose villager is not loaded yet keeps it registered.
        server.stop();
        // The after-each hook stops this newly booted server.
        server = Start.boot(dir.toFile());
        // Even before the villager is loaded in the new server, it stays registered, so the count
        // is still 1.
        run("wait 20");
        assertEquals(1, plugin().getVillagerManager().getVillagerCount());
    }

    @Test
    void transferPointsAreSetUpListedKeptAcrossARestartAndRemoved() throws Exception {
        run("op Alice", "Alice look 0 64 3");
        // The chest is not placed yet, so setup is refused until the block exists.
        has(run("Alice /transfer setup"), "§cLook at a chest to set up a transfer point.");
        has(run("Alice block 0 64 3 CHEST", "Alice /transfer setup"), "§aTransfer point created!");
        // Setting up the same chest twice is rejected.
        has(run("Alice /transfer setup"), "§cThis chest is already a transfer point.");
        has(run("Alice /transfer list"), "[Alice] §e1. §7By: §fAlice §7- §fX:0 Y:64 Z:3");
        has(run("Alice /transfer info"), "[Alice] §7Min Transfer: §e10 coins");

        // After the reload, the point is rebuilt from storage with exactly one hologram, an
        // invisible marker.
        run("reload");
        Location chest = new Location(Bukkit.getWorld("world"), 0, 64, 3);
        assertTrue(plugin().getTransferManager().isTransferPoint(chest));
        ArmorStand hologram = plugin().getTransferManager().getHologram(chest);
        assertEquals(1, armorStands());
        assertTrue(hologram.isMarker() && !hologram.isVisible());
        // Standing just above the chest, Alice hits the hologram; the attack is cancelled and
        // interacting with it is refused.
        has(run("Alice tp 0 65 3", "Alice attack"), "[Alice attack] ARMOR_STAND cancelled");
        has(run("Alice interact"), "[Alice] §c✖ This ATM hologram is protected!");

        // Removing the point also removes its hologram, and a second remove finds no point.
        has(run("Alice /transfer remove"), "§aTransfer point removed.");
        assertFalse(plugin().getTransferManager().isTransferPoint(chest));
        assertEquals(0, armorStands());
        has(run("Alice /transfer remove"), "§cThis is not a transfer point.");
        // The point is still gone after a reload, so it was deleted from storage too.
        run("reload");
        assertTrue(plugin().getTransferManager().getTransferPoints().isEmpty());

        // A point in a world that is not loaded is skipped.
        try (Connection conn = plugin().getDatabaseManager().getConnection();
             PreparedStatement stmt = conn.prepareStatement("INSERT INTO transfer_points (world, x, y, z) VALUES (?, ?, ?, ?)")) {
            // Stores a point at 0, 0, 0 in world_nether, a world this server never created.
            stmt.setString(1, "world_nether");
            for (int i = 2; i <= 4; i++) stmt.setInt(i, 0);
            stmt.executeUpdate();
        }
        // The reload must neither log an exception nor load that point.
        hasNot(run("reload"), "generated an exception");
        assertTrue(plugin().getTransferManager().getTransferPoints().isEmpty());
    }

    @Test
    void mobKillsPayTheConfiguredAndHumanoidRewardsAndLogThem() throws Exception {
        // A creeper pays 15, taking Alice from 1,000 to 1,015.
        has(run("Alice kill CREEPER"), "[Alice actionbar] §a+15 coins");
        assertEquals(1015, balance("Alice"));
        plugin().getDatabaseManager().close();
        try (Connection conn = plugin().getDatabaseManager().getConnection();
             PreparedStatement stmt = conn.prepareStatement("SELECT type, amount, balance, description FROM transactions WHERE player_uuid = ?")) {
            stmt.setString(1, player("Alice").getUniqueId().toString());
            ResultSet rs = stmt.executeQuery();
            // Only the first logged row is checked: EARN, amount 15, balance afterwards 1,015, and
            // the mob's name in the description.
            assertTrue(rs.next());
            assertEquals("EARN", rs.getString(1));
            assertEquals(15, rs.getDouble(2));
            assertEquals(1015, rs.getDouble(3));
            assertEquals("Killed CREEPER", rs.getString(4));
        }

        // A cow pays nothing.
        run("Alice kill COW");
        assertEquals(1015, balance("Alice"));
        // A villager pays 60, taking the balance from 1,015 to 1,075.
        has(run("Alice kill VILLAGER"), "[Alice] §a+ $60 §7for killing a mob!");
        assertEquals(1075, balance("Alice"));
        run("Alice kill ZOMBIE");
        double afterZombie = balance("Alice");
        // A zombie pays 10 plus a random 10 to 20, so the balance lands between 1,095 and 1,105.
        assertTrue(afterZombie >= 1075 + 10 + 10 && afterZombie <= 1075 + 10 + 20);

        // Changed in memory only, so it takes effect without a reload.
        plugin().getConfig().set("mob-rewards.enabled", false);
        run("Alice kill CREEPER");
        assertEquals(afterZombie, balance("Alice"));
        // With mob rewards disabled, the creeper pays nothing, but a zombie still pays its 10 to
        // 20.
        run("Alice kill ZOMBIE");
        assertTrue(balance("Alice") >= afterZombie + 10 && balance("Alice") <= afterZombie + 20);
    }
}
