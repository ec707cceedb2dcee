package com.yourname.moneysystem;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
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

    @TempDir
    Path dir;
    Start server;

    @BeforeEach
    void boot() throws Exception {
        server = Start.boot(dir.toFile());
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    List<String> run(String... lines) {
        return server.run(lines);
    }

    MoneySystem plugin() {
        return (MoneySystem) server.plugin();
    }

    double balance(String name) {
        return plugin().getEconomyManager().getBalance(Bukkit.getOfflinePlayer(name).getUniqueId());
    }

    Player player(String name) {
        return Bukkit.getPlayer(name);
    }

    ItemStack slot(String name, int slot) {
        return player(name).getOpenInventory().getTopInventory().getItem(slot);
    }

    int count(String name, String material) {
        int total = 0;
        for (ItemStack item : player(name).getInventory().getContents()) {
            if (item != null && item.getType().name().equals(material)) total += item.getAmount();
        }
        return total;
    }

    static void has(List<String> out, String text) {
        assertTrue(out.stream().anyMatch(line -> line.contains(text)), "no \"" + text + "\" in " + out);
    }

    static void hasNot(List<String> out, String text) {
        assertTrue(out.stream().noneMatch(line -> line.contains(text)), "\"" + text + "\" in " + out);
    }
}
