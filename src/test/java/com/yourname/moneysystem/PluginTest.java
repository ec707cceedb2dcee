/*
 * Base class for the plug-in's JUnit tests. Before each test JUnit supplies an empty temporary
 * folder and Start.boot starts a server in it. After each test that server is stopped, so no test
 * sees another test's files, database or players. Tests push text lines through run, check the
 * returned output with has and hasNot, and inspect state through the plug-in's managers, players'
 * inventories and the items lying in the world.
 */
package com.yourname.moneysystem;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.Start;

/**
 * Boots the stand-in server with the plug-in in a fresh folder, as the start does, and drives it by
 * the start's input lines.
 */
abstract class PluginTest {

    /**
     * A new folder for each test. Config edits made with replaceInConfig land here and are still
     * there after a reload or a second boot within the same test.
     */
    @TempDir
    Path dir;
    /**
     * Not final, because a test may stop this server and assign one booted again on the same
     * folder; the after-each hook then stops whichever server is current.
     */
    Start server;

    @BeforeEach
    void boot() throws Exception {
        server = Start.boot(dir.toFile());
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    /**
     * Returns the output lines the input produced. has and hasNot search these lines for a
     * substring.
     */
    List<String> run(String... lines) {
        return server.run(lines);
    }

    MoneySystem plugin() {
        return (MoneySystem) server.plugin();
    }

    /**
     * Goes through getOfflinePlayer, so a balance can be read by name even for a player who is not
     * online, keyed by that player's UUID.
     */
    double balance(String name) {
        return plugin().getEconomyManager().getBalance(Bukkit.getOfflinePlayer(name).getUniqueId());
    }

    Player player(String name) {
        return Bukkit.getPlayer(name);
    }

    /**
     * Reads the top inventory of the open view, which is the menu the player has open, not the
     * player's own inventory.
     */
    ItemStack slot(String name, int slot) {
        return player(name).getOpenInventory().getTopInventory().getItem(slot);
    }

    /**
     * Sums the amounts of all stacks whose material name matches exactly; for example, stacks of
     * 64 and 3 DIAMOND give 67. Empty slots come back as null and are skipped.
     */
    int count(String name, String material) {
        int total = 0;
        for (ItemStack item : player(name).getInventory().getContents()) {
            if (item != null && item.getType().name().equals(material)) total += item.getAmount();
        }
        return total;
    }

    /** Items of that material lying in the world. */
    int dropped(String material) {
        // Only Item entities in the world named "world" count, with their stack amounts summed.
        return Bukkit.getWorld("world").getEntities().stream().filter(e -> e instanceof Item)
                .map(e -> ((Item) e).getItemStack()).filter(i -> i.getType().name().equals(material)).mapToInt(ItemStack::getAmount).sum();
    }

    /** Fills the player's free slots with dirt but one. */
    void fillAllButOneSlot(String name) {
        Inventory inv = player(name).getInventory();
        int last = -1;
        // Each pass fills the first empty slot, and the loop update records that slot in last.
        // When firstEmpty returns -1, last holds the slot filled most recently.
        for (int i; (i = inv.firstEmpty()) >= 0; last = i) inv.setItem(i, new ItemStack(Material.DIRT, 64));
        // Emptying that slot leaves exactly one free slot.
        inv.setItem(last, null);
    }

    void replaceInConfig(String from, String to) throws Exception {
        replace(new File(dir.toFile(), "plugins/MoneySystem/config.yml"), from, to);
    }

    /**
     * Fails the test when the text is absent, so a changed default config shows up as a failure
     * instead of an edit that silently does nothing. Every occurrence is replaced.
     */
    static void replace(File file, String from, String to) throws Exception {
        String text = Files.readString(file.toPath());
        assertTrue(text.contains(from));
        Files.writeString(file.toPath(), text.replace(from, to));
    }

    static void has(List<String> out, String text) {
        assertTrue(out.stream().anyMatch(line -> line.contains(text)), "no \"" + text + "\" in " + out);
    }

    static void hasNot(List<String> out, String text) {
        assertTrue(out.stream().noneMatch(line -> line.contains(text)), "\"" + text + "\" in " + out);
    }
}
