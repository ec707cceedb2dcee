/*
 * Builds a 54-slot daily quest menu for one player from the quest manager's current quests,
 * showing each quest's progress, whether it was accepted and whether its reward was claimed, plus
 * the player's balance and the time left until reset. open refreshes the quest list once if it is
 * empty, places the fixed info, instruction, balance and close items, and puts up to three quests
 * into slots 20, 22 and 24. Each quest item is tagged with its id under "quest_id" through the NBT
 * util, so a clicked item can be traced back to its quest. Every slot still empty at the end gets
 * a lime pane filler.
 */
package com.yourname.moneysystem.gui;

import com.yourname.moneysystem.MoneySystem;
import com.yourname.moneysystem.models.Quest;
import com.yourname.moneysystem.utils.ItemBuilder;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class QuestGUI {

    /**
     * The player is fixed at construction, so one instance only ever renders that player's state.
     */
    private final MoneySystem plugin;
    private final Player player;

    public QuestGUI(MoneySystem plugin, Player player) {
        this.plugin = plugin;
        this.player = player;
    }

    public void open() {
        List<Quest> quests = plugin.getQuestManager().getCurrentQuests();
        // A single refresh is tried; if the list is still empty, the menu shows placeholder books
        // instead of quests.
        if (quests.isEmpty()) {
            // Try refreshing quests if empty
            plugin.getQuestManager().refreshCurrentQuests();
            quests = plugin.getQuestManager().getCurrentQuests();
        }
        boolean noRealQuests = quests.isEmpty();

        Inventory inv = Bukkit.createInventory(null, 54, "§6§l✦ Daily Quests ✦");

        // Only three slots exist, so any quests after the third are not shown.
        int[] questSlots = {20, 22, 24};

        // Quest timer
        long millisLeft = plugin.getQuestManager().getTimeUntilReset();
        // The milliseconds until reset are turned into readable text by the message util.
        String timeDisplay = plugin.getMessageUtil().formatTime(millisLeft);

        // The config interval is in minutes and is divided by 60 with integer division, so 180
        // gives "3 hours" and 90 gives "1 hours".
        ItemStack info = new ItemBuilder(Material.CLOCK)
                .setName("§e§lQuest Information")
                .setLore(
                        "§7Quests reset every " + (plugin.getConfig().getInt("quests.reset-interval", 180) / 60) + " hours.",
                        "",
                        "§fTime until reset: §c" + timeDisplay,
                        "",
                        "§7New quests will appear after reset."
                ).build();
        inv.setItem(4, info);

        // Instructions
        ItemStack instructions = new ItemBuilder(Material.BOOK)
                .setName("§e§lHow Quests Work?")
                .setLore(
                    "§71. Read available quests.",
                    "§72. Complete the objective (kill, mine, etc).",
                    "§73. Look for §a✔§7 when completed.",
                    "§74. Click to claim your reward!"
                ).build();
        inv.setItem(45, instructions);

        // Quest placement
        for (int i = 0; i < questSlots.length; i++) {
            if (noRealQuests) {
                inv.setItem(questSlots[i], new ItemBuilder(Material.BOOK)
                        .setName("§cNo quests available!")
                        .setLore("§7Contact admin to add quests.")
                        .build());
            } else if (i >= quests.size()) {
                inv.setItem(questSlots[i], new ItemBuilder(Material.GRAY_STAINED_GLASS_PANE)
                        .setName("§7-")
                        .build());
            } else {
                Quest quest = quests.get(i);
                boolean accepted = plugin.getQuestManager().isQuestAccepted(player, quest.getId());
                boolean hasReceivedReward = plugin.getQuestManager().hasReceivedQuestReward(player.getUniqueId(), quest.getId());
                // Progress, acceptance and claimed state are all looked up per player and per
                // quest id, which is what decides the item style below.
                int progress = plugin.getQuestManager().getPlayerQuestProgress(player, quest.getId());

                List<String> lore = new ArrayList<>();
                lore.add("§7" + quest.getDescription());
                lore.add("");
                lore.add("§7Type: §f" + getQuestTypeName(quest.getType()));
                lore.add("§7Required: §e" + quest.getRequiredAmount());
                lore.add("§7Progress: §a" + progress + "/" + quest.getRequiredAmount());
                lore.add("");
                // The thousands separator turns a reward of 15000 into "$15,000".
                lore.add("§7Reward: §a$" + String.format("%,d", quest.getReward()));
                lore.add("");

                String rawName = quest.getDisplayName() != null ? quest.getDisplayName() : "Quest";
                // A missing display name falls back to "Quest", and "&" color codes in the name
                // are turned into section-sign codes.
                String displayName = ChatColor.translateAlternateColorCodes('&', rawName);

                ItemBuilder questItemBuilder;
                // A claimed reward takes priority over everything else, then accepted with
                // progress at or above the required amount (ready to claim), then accepted only
                // (in progress), and otherwise the quest is offered for acceptance.
                if (hasReceivedReward) {
                    lore.add("");
                    lore.add("§7✔ Reward Claimed!");
                    questItemBuilder = new ItemBuilder(Material.GRAY_DYE)
                            .setName("§7§l" + displayName)
                            .setLore(lore);
                } else if (accepted && progress >= quest.getRequiredAmount()) {
                    lore.add("");
                    lore.add("§a§l✔ READY TO CLAIM!");
                    lore.add("§7Click to claim your reward!");
                    questItemBuilder = new ItemBuilder(Material.ENCHANTED_BOOK)
                            .setName("§a§l" + displayName)
                            .setLore(lore)
                            .glow();
                } else if (accepted) {
                    lore.add("");
                    lore.add("§b⚡ In Progress");
                    lore.add("§7Complete objective to claim");
                    questItemBuilder = new ItemBuilder(Material.ENCHANTED_BOOK)
                            .setName("§b§l" + displayName)
                            .setLore(lore)
                            .glow();
                } else {
                    lore.add("");
                    lore.add("§7Click to accept this quest");
                    questItemBuilder = new ItemBuilder(Material.BOOK)
                            .setName("§e§l" + displayName)
                            .setLore(lore);
                }
                ItemStack questItem = questItemBuilder.build();

                // Only a built item is tagged and placed; a null result leaves the slot empty, and
                // the filler loop below then fills it.
                if (questItem != null) {
                    plugin.getNbtUtil().setString(questItem, "quest_id", quest.getId());
                    inv.setItem(questSlots[i], questItem);
                }
            }
        }

        // Balance display
        ItemStack balanceDisplay = new ItemBuilder(Material.GOLD_INGOT)
                .setName("§6§l💰 Your Balance")
                .setLore(
                    "§e$" + String.format("%,d", (int) plugin.getEconomyManager().getBalance(player.getUniqueId())),
                    "",
                    "§7Complete quests to earn money!"
                )
                .glow()
                .build();
        inv.setItem(53, balanceDisplay);

        // Close button
        ItemStack close = new ItemBuilder(Material.BARRIER)
                .setName("§c§lClose")
                .build();
        inv.setItem(49, close);

        // Fill empty slots
        for (int i = 0; i < inv.getSize(); i++) {
            if (inv.getItem(i) == null) {
                inv.setItem(i, new ItemBuilder(Material.LIME_STAINED_GLASS_PANE)
                        .setName("§7")
                        .build());
            }
        }

        player.openInventory(inv);
    }

    private String getQuestTypeName(String type) {
        // A null type is switched on as an empty string, which reaches the default case and
        // returns the original null; that is then printed as "null" in the lore. Known types are
        // shown capitalized, and unknown ones are returned exactly as given.
        return switch (type == null ? "" : type.toLowerCase()) {
            case "kill" -> "Kill";
            case "mine" -> "Mine";
            case "collect" -> "Collect";
            case "fish" -> "Fish";
            case "craft" -> "Craft";
            case "farm" -> "Farm";
            case "eat" -> "Eat";
            case "swim" -> "Swim";
            case "explore" -> "Explore";
            default -> type;
        };
    }
}
