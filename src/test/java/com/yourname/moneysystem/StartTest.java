/*
 * Checks what enabling the plug-in sets up and how the balance command answers. The first test
 * checks the two YAML files in the data folder, that each of five tables can be queried, and one
 * reply from each of six commands; it then edits the config and reloads to see the edits take
 * effect. The second test covers a player's own balance, another player's balance for operators
 * only, and an unknown name typed at the console.
 */
package com.yourname.moneysystem;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.List;

import org.junit.jupiter.api.Test;

class StartTest extends PluginTest {

    @Test
    void enablingWritesTheFilesAndTablesAndTheSixCommandsAnswer() throws Exception {
        File data = new File(dir.toFile(), "plugins/MoneySystem");
        assertTrue(new File(data, "config.yml").isFile());
        assertTrue(new File(data, "messages.yml").isFile());
        // Each query throws if its table is missing, which fails the test; the counts themselves
        // are not checked.
        try (Connection conn = plugin().getDatabaseManager().getConnection()) {
            for (String table : new String[]{"balances", "transactions", "transfer_points", "transfer_logs", "shop_villagers"}) {
                conn.createStatement().executeQuery("SELECT COUNT(*) FROM " + table).close();
            }
        }

        List<String> out = run("op Alice", "Alice /balance", "Alice /money", "Alice /quest time",
                "Alice /villager list", "Alice /transfer info", "Alice /moneysystem");
        has(out, "[Alice] §6[MoneySystem] §r§eرصيدك الحالي: §a1,000");
        has(out, "[Alice] §cAdmin Commands:");
        has(out, "[Alice] §e⏳ Time until quest reset: §f179 minutes");
        has(out, "[Alice] §cNo shop villagers found");
        has(out, "[Alice] §7Fee Rate: §e2.0%");
        has(out, "[Alice] §6§l✦ MoneySystem v1.0.0 ✦");

        // A config without shop categories keeps its other settings and gets the bundled shop.
        String config = Files.readString(new File(data, "config.yml").toPath());
        // Cuts everything from the shop categories block up to the quests section, which requires
        // categories to come before quests in the file.
        replaceInConfig(config.substring(config.indexOf("  categories:"), config.indexOf("quests:")), "");
        replaceInConfig("starting-balance: 1000.0", "starting-balance: 500.0");
        run("reload");
        // Bob is new, so he starts with the edited 500 instead of 1,000. This shows that the
        // settings outside the cut block were still read.
        has(run("Bob /balance"), "[Bob] §6[MoneySystem] §r§eرصيدك الحالي: §a500 عملة");
        // The stone item is still in the shop even though its categories were cut from the config.
        assertNotNull(plugin().getShopManager().getItem("blocks_stone"));
    }

    @Test
    void balanceShowsOwnAndAnotherPlayersOnlyWithThePermission() {
        List<String> own = run("Alice /balance");
        has(own, "[Alice] §6[MoneySystem] §r§eرصيدك الحالي: §a1,000 عملة");
        has(own, "[Alice actionbar] §6⚜ §eBalance: §a1,000 coins");

        // Without operator status, Bob may not see Alice's balance. Once he is op, he may.
        has(run("Bob /balance Alice"), "[Bob] §cليس لديك صلاحية لهذا الأمر!");
        has(run("op Bob", "Bob /balance Alice"), "[Bob] §6[MoneySystem] §r§eرصيد §6Alice§e: §a1,000 عملة");
        // Lines without a player name run as the console, and an unknown name is rejected there.
        has(run("/balance Nobody"), "[console] §cاللاعب غير موجود!");
    }
}
