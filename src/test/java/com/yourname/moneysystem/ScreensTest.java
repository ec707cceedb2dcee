/*
 * Exercises the plug-in's screens end to end: the villager shop and its sell screen, the daily
 * quest screen, the chest ATM, and the villagers that open them. Each test types player actions
 * (commands, slot clicks and placements, kills, chat) and then checks the printed messages, the
 * title of the open view, balances and inventory counts. Shop and quest buttons are located by the
 * tags the plug-in stores on menu items rather than by fixed slots, because the quests on offer
 * and the order of shop items come from the plug-in itself.
 */
package com.yourname.moneysystem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.yourname.moneysystem.managers.QuestManager;
import com.yourname.moneysystem.models.Quest;
import com.yourname.moneysystem.models.ShopItem;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class ScreensTest extends PluginTest {

    /**
     * Looks the item up by the villager_shop_item tag on the menu item in that slot of Alice's
     * open screen, so Alice must have the shop open.
     */
    private ShopItem shopItem(int slot) {
        return plugin().getShopManager().getItem(plugin().getNbtUtil().getString(slot("Alice", slot), "villager_shop_item"));
    }

    @Test
    void villagerShopSellsWhatTheBalanceCoversAndKeepsItsItems() throws Exception {
        run("Alice /money shop");
        // Slot 0 holds the legendary item, dearer than the starting 1,000.
        ShopItem legendary = shopItem(0);
        List<String> out = run("Alice click 0");
        has(out, "[Alice click 0] cancelled");
        // The price is formatted with grouping, matching the message; for example, 5000 prints as
        // 5,000 in an English locale.
        has(out, "§cNot enough money! Price: §e$" + String.format("%,d", legendary.getPrice()));
        // A refused purchase leaves the starting 1,000 untouched.
        assertEquals(1000, balance("Alice"));

        // Scans forward from slot 4 to the first item that 1,000 can pay for. Every slot on the
        // way must hold a tagged item.
        int slot = 4;
        while (shopItem(slot).getPrice() > 1000) slot++;
        ShopItem common = shopItem(slot);
        has(run("Alice click " + slot), "§aBought §e" + common.getDisplayName());
        // The balance drops by exactly the item's price, and the inventory gains exactly its
        // configured amount, provided Alice held none of that material before.
        assertEquals(1000 - common.getPrice(), balance("Alice"));
        assertEquals(common.getAmount(), count("Alice", common.getMaterial().name()));

        // Slot 45 switches to the sell screen, slot 50 goes back to the shop, and slot 49 closes
        // the view, leaving none open.
        has(run("Alice click 45", "Alice show"), "[Alice view] Sell Items");
        has(run("Alice click 50", "Alice show"), "[Alice view] Villager Shop");
        has(run("Alice click 49", "Alice show"), "[Alice view] none");

        // What does not fit in the last free slot is dropped at the buyer's feet.
        replaceInConfig("amount: 64, price: 64,", "amount: 128, price: 64,");
        // The reload rereads the edited config, so the edited stone entry now gives 128 stone for
        // a price of 64.
        run("/money admin reload");
        fillAllButOneSlot("Alice");
        // Called directly rather than through a click, because no shop screen is open after slot
        // 49 closed it.
        plugin().getShopManager().purchaseItem(player("Alice"), "blocks_stone");
        // With one free slot, 64 of the 128 stone fit, and the other 64 lie in the world as an
        // item entity.
        assertEquals(64, dropped("STONE"));
    }

    @Test
    void sellMenuShowsTheTotalPaysItAndGivesBackTheRest() {
        run("Alice /money shop", "Alice click 45");
        // Slot 0 of the sell screen takes items, so the placement goes through.
        has(run("Alice put 0 DIAMOND 2"), "[Alice put 0] not cancelled");
        List<String> menu = run("Alice show");
        // Two diamonds total $150, which is $75 each.
        has(menu, "§7Total Value: §e$150");
        has(menu, "[Alice slot 45] BOOK x1 §e§lHow to Sell");
        // Slot 46 is not a slot items can be placed in, so the placement is cancelled and the
        // diamond ends up in Alice's own inventory.
        has(run("Alice put 46 DIAMOND 1"), "[Alice put 46] cancelled");
        assertEquals(1, count("Alice", "DIAMOND"));

        has(run("Alice click 48"), "§7You sold items for: §e$150");
        // Selling pays 150, so 1,000 becomes 1,150. The diamond from the refused placement stays
        // with Alice.
        assertEquals(1150, balance("Alice"));
        assertEquals(1, count("Alice", "DIAMOND"));

        // Leaving by slot 50 instead of selling returns the five ingots to Alice and pays nothing.
        run("Alice /money shop", "Alice click 45", "Alice put 3 IRON_INGOT 5", "Alice click 50");
        assertEquals(5, count("Alice", "IRON_INGOT"));
        assertEquals(1150, balance("Alice"));
        has(run("Alice show"), "[Alice view] Villager Shop");
    }

    @Test
    void questIsAcceptedProgressedAndClaimedOnce() {
        // The loop below calls forceReset until zombie_hunter is among the current quests; it has
        // no upper bound.
        QuestManager quests = plugin().getQuestManager();
        while (quests.getCurrentQuests().stream().noneMatch(q -> q.getId().equals("zombie_hunter"))) quests.forceReset();
        run("Alice /quest");
        // Quest buttons are searched at slots 20, 22, 24 and so on, and matched by their quest_id
        // tag.
        int slot = 20;
        while (!"zombie_hunter".equals(plugin().getNbtUtil().getString(slot("Alice", slot), "quest_id"))) slot += 2;

        // The first click on the quest accepts it.
        has(run("Alice click " + slot), "[Alice click " + slot + "] cancelled");
        assertTrue(quests.isQuestAccepted(player("Alice"), "zombie_hunter"));
        // Progress is shown per kill, and three kills complete the quest.
        has(run("Alice kill ZOMBIE"), "§eQuest §fZombie Hunter§e: §a1§7/§a3");
        has(run("Alice kill ZOMBIE", "Alice kill ZOMBIE"), "[Alice title] §a§l✔ QUEST COMPLETED!");

        double before = balance("Alice");
        // Once the quest is completed, the same slot claims the reward. A second click pays
        // nothing, so the balance rises by 500 exactly once.
        has(run("Alice click " + slot), "§aQuest reward claimed: §e$500§a!");
        hasNot(run("Alice click " + slot), "Quest reward claimed");
        assertEquals(before + 500, balance("Alice"));
        has(run("Alice show"), "§7✔ Reward Claimed!");
    }

    @Test
    void eachQuestTypeIsProgressedByItsEvent() {
        // Maps each quest type to the input line that should advance it by one.
        Map<String, String> events = Map.of("KILL", "kill ZOMBIE", "MINE", "break STONE", "FARM", "break WHEAT",
                "COLLECT", "pickup OAK_LOG 1", "FISH", "fish COD", "CRAFT", "craft BREAD 1", "EAT", "eat COOKED_BEEF");
        QuestManager quests = plugin().getQuestManager();
        // Runs a command as Alice first so that she is online before quests are accepted for her.
        run("Alice /balance");
        Set<String> seen = new HashSet<>();
        // Allows up to 300 rerolls and stops early once all seven types have been seen. Each
        // reroll accepts every current quest and performs its matching action once, expecting
        // progress of exactly 1.
        for (int i = 0; i < 300 && seen.size() < events.size(); i++) {
            quests.forceReset();
            for (Quest quest : quests.getCurrentQuests()) {
                quests.acceptQuest(player("Alice"), quest.getId());
                run("Alice " + events.get(quest.getType()));
                assertEquals(1, quests.getPlayerQuestProgress(player("Alice"), quest.getId()), quest.getType());
                seen.add(quest.getType());
            }
        }
        // The two sets must be equal, so every type in the map must have come up at least once.
        assertEquals(events.keySet(), seen);
    }

    @Test
    void atmChestSendsTheTypedAmountAndTakesTheFee() {
        // Bob runs a command so that he is online as a target. Alice, as operator, places a chest,
        // looks at it and registers it.
        run("op Alice", "Bob /balance", "Alice block 0 64 3 CHEST", "Alice look 0 64 3", "Alice /transfer setup");
        has(run("Alice use"), "[Alice use] CHEST cancelled");
        has(run("Alice show"), "[Alice view] §6§lATM - Money Transfer");
        // Clicks in the ATM screen are cancelled. Slot 10 chooses Bob and asks Alice for the
        // amount in chat.
        has(run("Alice click 9"), "[Alice click 9] cancelled");
        has(run("Alice click 10"), "§eType the amount to send to §6Bob");

        run("/money set Alice 100");
        // Holding exactly 100 is not enough to send 100, because the fee has to be paid on top.
        has(run("Alice chat 100"), "§cYou don't have enough money! Current balance: §e$100");
        assertEquals(1000, balance("Bob"));

        run("/money set Alice 1000", "Alice use", "Alice click 10");
        has(run("Alice chat 100"), "[Bob] §6[MoneySystem] §r§aReceived §e$100 §afrom §eAlice§a.");
        // At the 2% fee, sending 100 costs Alice 102, so 1,000 becomes 898, while Bob receives the
        // full 100.
        assertEquals(898, balance("Alice"));
        assertEquals(1100, balance("Bob"));
        // After the amount is used, the next chat line is ordinary chat again and is broadcast.
        has(run("Alice chat hello"), "[broadcast] <Alice> hello");

        // The chosen player leaves before the amount is typed; another name that begins alike gets nothing.
        run("Bobby /balance", "Alice use", "Alice click 10", "Bob quit");
        // The pending transfer names Bob exactly. After he quits, it is refused rather than going
        // to Bobby, even though the server's prefix lookup for "Bob" would now find Bobby.
        has(run("Alice chat 100"), "[Alice] §cPlayer Bob is no longer online.");
        assertEquals(1000, balance("Bobby"));
    }

    @Test
    void rightClickOnAShopOrQuestVillagerOpensItsScreen() {
        // Alice spawns a shop villager where she stands, moves 20 blocks along x, and spawns a
        // quest villager there.
        run("op Alice", "Alice /villager shop spawn", "Alice tp 20 64 0", "Alice /villager quest spawn");
        has(run("Alice interact"), "[Alice interact] VILLAGER cancelled");
        has(run("Alice show"), "[Alice view] §6§l✦ Daily Quests ✦");
        // Back beside the first villager, the same interaction opens the shop instead.
        has(run("Alice tp 1 64 0", "Alice interact", "Alice show"), "[Alice view] Villager Shop");
    }
}
