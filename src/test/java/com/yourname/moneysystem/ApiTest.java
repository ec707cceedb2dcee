/*
 * These tests use PluginTest's helpers to check three things. The static API must read and change
 * the same balances the commands show. The shop GUI must page through a category, buy only what
 * the balance covers and drop what does not fit. The confirmation GUI must report its two buttons
 * to the callback.
 */
package com.yourname.moneysystem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.yourname.moneysystem.api.MoneySystemAPI;
import com.yourname.moneysystem.gui.ConfirmationGUI;
import com.yourname.moneysystem.gui.ShopGUI;
import com.yourname.moneysystem.models.ShopItem;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class ApiTest extends PluginTest {

    @Test
    void apiReadsAndChangesThePluginsBalances() {
        // The first /balance brings the player in with the starting balance of 1000 that the next
        // line expects.
        run("Alice /balance");
        UUID alice = player("Alice").getUniqueId();
        assertEquals(1000, MoneySystemAPI.getBalance(alice));
        // 1000 + 50 = 1050. Removing 2000 fails and changes nothing, removing 1040 leaves 10, so
        // 10 is enough and 11 is not.
        assertTrue(MoneySystemAPI.addMoney(alice, 50));
        assertFalse(MoneySystemAPI.removeMoney(alice, 2000));
        assertTrue(MoneySystemAPI.removeMoney(alice, 1040));
        assertTrue(MoneySystemAPI.hasEnough(alice, 10));
        assertFalse(MoneySystemAPI.hasEnough(alice, 11));
        MoneySystemAPI.setBalance(alice, 77);
        has(run("Alice /balance"), "§a77 عملة");
    }

    @Test
    void shopGuiBrowsesCategoriesAndPagesAndBuysWhatTheBalanceCovers() throws Exception {
        run("Alice /balance");
        Player alice = player("Alice");
        // The 45 added items bring the category to the 51 entries its icon shows, which is enough
        // for two pages. Page 1 has no previous button at slot 45 and page 2 has no next button at
        // slot 53.
        for (int i = 0; i < 45; i++) {
            plugin().getShopManager().getCategory("blocks").addItem(new ShopItem("extra" + i, Material.SAND, 1, 5, "Sand", "blocks"));
        }
        ShopGUI gui = new ShopGUI(plugin(), alice);
        gui.openMainMenu();
        has(run("Alice show"), "[Alice slot 10] STONE x1 §e§lBlocks | §7Items: §f51");

        gui.handleClick(10, slot("Alice", 10));
        has(run("Alice show"), "[Alice view] §6§lBlocks §8(Page 1)");
        assertNull(slot("Alice", 45));
        gui.handleClick(53, slot("Alice", 53));
        has(run("Alice show"), "[Alice view] §6§lBlocks §8(Page 2)");
        assertNull(slot("Alice", 53));
        gui.handleClick(45, slot("Alice", 45));
        has(run("Alice show"), "[Alice view] §6§lBlocks §8(Page 1)");

        // Slot 0 is 64 stone for 64 coins, so 1000 − 64 = 936.
        gui.handleClick(0, slot("Alice", 0));
        assertEquals(936, balance("Alice"));
        assertEquals(64, count("Alice", "STONE"));
        run("/money set Alice 10");
        // With 10 coins left, a second 64-coin purchase is refused and nothing changes.
        gui.handleClick(0, slot("Alice", 0));
        assertEquals(10, balance("Alice"));
        assertEquals(64, count("Alice", "STONE"));

        // Slot 49 returns to the main menu, where slot 53 closes the screen.
        gui.handleClick(49, slot("Alice", 49));
        has(run("Alice show"), "[Alice view] §6§l✦ Money Shop ✦");
        gui.handleClick(53, slot("Alice", 53));
        has(run("Alice show"), "[Alice view] none");

        // What does not fit in the last free slot is dropped at the buyer's feet.
        replaceInConfig("amount: 64, price: 64,", "amount: 128, price: 64,");
        run("/money admin reload", "/money set Alice 1000");
        fillAllButOneSlot("Alice");
        gui.openCategory("blocks", 0);
        // Of the 128 bought, 64 fill the free slot and 64 drop. The 128 held also counts the 64
        // bought earlier.
        gui.handleClick(0, slot("Alice", 0));
        assertEquals(128, count("Alice", "STONE"));
        assertEquals(64, dropped("STONE"));
    }

    @Test
    void confirmationGuiHandsConfirmAndCancelToTheCallback() {
        run("Alice /balance");
        List<Boolean> answers = new ArrayList<>();
        ConfirmationGUI gui = new ConfirmationGUI("Sure?", "Buy it?", answers::add);
        gui.open(player("Alice"));
        has(run("Alice show"), "[Alice slot 13] PAPER x1 §e§lBuy it?");
        // Slot 11 answers true, slot 13 only shows the question and gives no answer, and slot 15
        // answers false.
        gui.handleClick(slot("Alice", 11));
        gui.handleClick(slot("Alice", 13));
        gui.handleClick(slot("Alice", 15));
        assertEquals(List.of(true, false), answers);
    }
}
