/*
 * Integration tests for /money, /quest and /moneysystem that compare the exact lines each
 * recipient gets, prefix and colour codes included, and the balances left behind. The expected
 * numbers follow from a starting balance of 1000 and a ceiling of 1000000. The tests also cover
 * permission refusals and what each of the two reload commands re-reads. They also check the
 * switches that limit the shop and quest screens to villagers.
 */
package com.yourname.moneysystem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.yourname.moneysystem.managers.ShopManager;
import com.yourname.moneysystem.models.ShopItem;

import java.io.File;
import java.sql.Connection;
import java.util.List;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

class CommandsTest extends PluginTest {

    @Test
    void moneyGiveTakeSetAndResetChangeTheBalanceAndTellBothSides() throws Exception {
        // 1000 + 250 − 50 = 1200.
        run("Alice /balance");
        List<String> out = run("/money give Alice 250");
        has(out, "[console] §6[MoneySystem] §r§aGave §e$250 §ato §eAlice§a.");
        has(out, "[Alice] §6[MoneySystem] §r§aYou received §e$250§a.");
        has(run("/money take Alice 50"), "[Alice] §6[MoneySystem] §r§c$50 was taken from your balance.");
        assertEquals(1200, balance("Alice"));
        has(run("/money set Alice 300"), "[Alice] §6[MoneySystem] §r§aYour balance was set to §e$300§a.");
        assertEquals(300, balance("Alice"));
        // Reset goes back to the starting balance, not to zero.
        has(run("/money reset Alice"), "[Alice] §6[MoneySystem] §r§eYour balance was reset.");
        assertEquals(1000, balance("Alice"));

        // Setting above the ceiling and giving at it both leave exactly 1000000.
        run("/money set Alice 2000000");
        assertEquals(1000000, balance("Alice"));
        run("/money give Alice 5");
        assertEquals(1000000, balance("Alice"));

        // A player who never joined gets no message, but the gift is stored on top of the starting
        // balance: 1000 + 10 = 1010.
        hasNot(run("/money give Carol 10"), "[Carol]");
        assertEquals(1010, balance("Carol"));

        // A failed balance lookup neither gives nor keeps a made-up balance.
        run("/money set Dave 500", "reload");
        // Renaming the table makes the SELECT in getBalance fail while the give runs; renaming it
        // back brings the stored 500 into view again.
        try (Connection conn = plugin().getDatabaseManager().getConnection()) {
            conn.createStatement().execute("ALTER TABLE balances RENAME TO kept");
            run("/money give Dave 100");
            conn.createStatement().execute("ALTER TABLE kept RENAME TO balances");
        }
        assertEquals(500, balance("Dave"));
    }

    @Test
    void aBalanceSetBeforeTheFirstJoinIsTheOneShownOnJoining() {
        // Each balance is set and then read at once, which checks that the read waits for the
        // write queued just before it; Player3, for example, must see 8.
        for (int i = 0; i < 20; i++) {
            run("/money set Player" + i + " " + (i + 5));
            has(run("Player" + i + " /balance"), "[Player" + i + "] §6[MoneySystem] §r§eرصيدك الحالي: §a" + (i + 5) + " عملة");
        }
    }

    @Test
    void moneyRefusesBadAmountsAndSendersWithoutThePermission() {
        run("Alice /balance");
        // Fractions, zero for give, negatives for set, a take above the 1000 held and a missing
        // amount are each refused with their own message.
        has(run("/money give Alice 1.5"), "[console] §cInvalid amount");
        has(run("/money give Alice 0"), "[console] §cAmount must be > 0");
        has(run("/money set Alice -1"), "[console] §cAmount must be >= 0");
        has(run("/money take Alice 1001"), "[console] §cPlayer does not have enough money");
        has(run("/money take Alice"), "[console] §cUsage: /money take <player> <amount>");
        // A player without the permission is refused too, and neither kind of refusal touches a
        // balance.
        has(run("Bob /money give Bob 100"), "[Bob] §6[MoneySystem] §r§cYou don't have permission to do that!");
        assertEquals(1000, balance("Alice"));
        assertEquals(1000, balance("Bob"));
    }

    @Test
    void moneyTopListsTheRichestInOrder() {
        run("/money set Alice 500", "/money set Bob 3000", "/money set Carol 1500");
        // The caller, whose balance was never set, ranks with the starting 1000 between the 1500
        // and 500 entries. The first three lines carry medals, and amounts use comma grouping.
        List<String> out = run("Dave /money top");
        int bob = out.indexOf("[Dave] §6🥇 §fBob §7- §a3,000 coins");
        int carol = out.indexOf("[Dave] §7🥈 §fCarol §7- §a1,500 coins");
        int dave = out.indexOf("[Dave] §c🥉 §fDave §7- §a1,000 coins");
        int alice = out.indexOf("[Dave] §e#4 §fAlice §7- §a500 coins");
        assertTrue(bob >= 0 && bob < carol && carol < dave && dave < alice, out.toString());
    }

    @Test
    void adminActionsAndBothReloadsReadTheFilesAgain() throws Exception {
        has(run("/money admin resetquests"), "[broadcast] §e§l⚠ Quests have been reset! New quests available.");
        has(run("/money admin resetshop"), "[broadcast] §a§l🛒 Shop has been restocked! New deals available.");
        has(run("/money admin nothing"), "[console] §cUnknown admin action.");
        has(run("Bob /money admin reload"), "§cYou don't have permission to do that!");

        File data = new File(dir.toFile(), "plugins/MoneySystem");
        // A changed price is the control case: after the reload the stone entry must cost 99.
        replaceInConfig("price: 64, name: Stone", "price: 99, name: Stone");
        // A bad icon, entries without price or material and a second stone entry
        replaceInConfig("icon: STONE", "icon: NOT_A_BLOCK");
        // DIRT loses its price and GLASS loses its material, so both entries drop out of the id
        // list checked below.
        replaceInConfig("{material: DIRT, amount: 64, price: 32,", "{material: DIRT, amount: 64,");
        replaceInConfig("{material: GLASS, ", "{");
        // The second STONE entry gets the id blocks_stone_2, which shows that ids are the category
        // plus the material, with a counter for repeats.
        replaceInConfig("        - {material: OAK_LOG", "        - {material: STONE, amount: 1, price: 2, name: Pebble}\n        - {material: OAK_LOG");
        has(run("/money admin reload"), "[console] §a✔ Configuration reloaded.");
        ShopManager shop = plugin().getShopManager();
        assertEquals(99, shop.getItem("blocks_stone").getPrice());
        assertEquals(Material.CHEST, shop.getCategory("blocks").getIcon());
        assertEquals(List.of("blocks_stone", "blocks_cobblestone", "blocks_stone_2", "blocks_oak_log", "blocks_obsidian"),
                shop.getItemsByCategory("blocks").stream().map(ShopItem::getId).toList());
        // The broken entries leave the category count at 4.
        assertEquals(4, shop.getCategories().size());

        // The edited messages.yml is not used by the next refusal; the new text appears only after
        // /moneysystem reload, which re-reads the messages.
        replace(new File(data, "messages.yml"), "You don't have permission", "Not allowed");
        has(run("Bob /moneysystem reload"), "[Bob] §6[MoneySystem] §r§cYou don't have permission to do that!");
        has(run("/moneysystem reload"), "[console] §a✔ تم إعادة تحميل الإعدادات بنجاح!");
        has(run("Bob /moneysystem reload"), "[Bob] §6[MoneySystem] §r§cNot allowed to do that!");
        // Without arguments, /moneysystem prints its help.
        has(run("Bob /moneysystem"), "[Bob] §e/moneysystem reload §7- إعادة تحميل الإعدادات");
    }

    @Test
    void shopAndQuestScreensOpenByCommandUnlessRestrictedToTheVillagers() {
        has(run("Alice /money shop", "Alice show"), "[Alice view] Villager Shop");
        has(run("Alice /money quests", "Alice show"), "[Alice view] §6§l✦ Daily Quests ✦");
        has(run("Alice /quest", "Alice show"), "[Alice view] §6§l✦ Daily Quests ✦");
        has(run("Alice /quest time"), "§e⏳ Time until quest reset: §f179 minutes");
        has(run("Alice /quest reset"), "§cYou don't have permission to do that!");
        // Opping the second player grants the permission that /quest reset checks.
        has(run("op Bob", "Bob /quest reset"), "[Bob] §a✔ Quests reset manually.");
        has(run("Alice tab /money "), "[Alice tab] give, set, take, top, reset, help, shop, quests");
        has(run("Alice /money help"), "/money shop");

        // These are set in the loaded config without saving or reloading, so the commands must
        // read the flags on each use.
        plugin().getConfig().set("shop.restrict-gui-to-villager", true);
        plugin().getConfig().set("quests.restrict-gui-to-villager", true);
        has(run("Alice /money shop"), "[Alice] §c⚠ You must find the Shop Villager to open this!");
        has(run("Alice /money quests"), "[Alice] §c⚠ You must find the Quest Villager to open this!");
        has(run("Alice /quest time"), "[Alice] §c⚠ You must find the Quest Villager to open this!");
        // While restricted, shop and quests also vanish from tab completion and help.
        has(run("Alice tab /money "), "[Alice tab] give, set, take, top, reset, help");
        List<String> help = run("Alice /money help");
        hasNot(help, "/money shop");
        hasNot(help, "/money quests");
        // The opped player can still open the shop by command.
        has(run("Bob /money shop", "Bob show"), "[Bob view] Villager Shop");
    }
}
