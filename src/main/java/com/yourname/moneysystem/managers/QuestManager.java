/*
 * Keeps a pool of quests loaded from YAML, picks a round of up to three at random, and tracks for
 * each player which of them they accepted, how far they got, whether they finished and whether
 * they were paid. The constructor loads the pool and settings, then runs the reset check once and
 * again on a repeating scheduler task; each reset replaces the round and wipes all per-player
 * state. Event handlers feed addQuestProgress, which only counts accepted quests of the current
 * round and marks completion. claimQuestReward pays a completed quest once through the economy
 * manager.
 */
package com.yourname.moneysystem.managers;

import com.yourname.moneysystem.MoneySystem;
import com.yourname.moneysystem.models.Quest;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class QuestManager {

    private final MoneySystem plugin;
    /**
     * Every loaded quest keyed by its id; a later entry with the same id replaces the earlier one.
     */
    private final Map<String, Quest> availableQuests;

    private static final int QUEST_POOL_SIZE = 3;

    /**
     * Set from the config in minutes and stored in milliseconds for comparison with
     * System.currentTimeMillis().
     */
    private long resetIntervalMillis;
    /**
     * The active round, refilled by refreshCurrentQuests; addQuestProgress only looks at quests in
     * this list.
     */
    private final List<Quest> currentQuests = new ArrayList<>();
    /**
     * Zero means no reset has happened yet, so the first check always fires because the current
     * time in epoch milliseconds is far beyond any configured interval.
     */
    private long lastQuestReset = 0;

    /**
     * Per-player maps are cleared on every reset, so progress, acceptance, completion and claims
     * only last for one round.
     */
    private final Map<UUID, Map<String, Integer>> playerQuestProgress = new ConcurrentHashMap<>();
    private final Map<UUID, Set<String>> playerCompletedQuests = new ConcurrentHashMap<>();
    private final Map<UUID, Set<String>> playerAcceptedQuests = new ConcurrentHashMap<>();
    private final Map<UUID, Set<String>> playerClaimedRewards = new ConcurrentHashMap<>();

    public QuestManager(MoneySystem plugin) {
        this.plugin = plugin;
        this.availableQuests = new HashMap<>();

        // The file is created before loading so the external-file path has something to read; the
        // interval must be loaded before the first check, or it would compare against zero.
        ensureQuestsFileExists();
        loadQuestsFromConfig();
        loadConfigSettings();
        checkAndResetQuests();

        // 1200 ticks is one minute at the normal 20 ticks per second, so a reset can come up to a
        // minute after the interval ends.
        plugin.getServer().getScheduler().runTaskTimer(plugin, this::checkAndResetQuests, 1200L, 1200L);
    }

    private void loadConfigSettings() {
        int minutes = plugin.getConfig().getInt("quests.reset-interval", 180);
        // With the default of 180 minutes this gives 180 * 60 * 1000 = 10,800,000 milliseconds.
        this.resetIntervalMillis = minutes * 60 * 1000L;
    }

    public void forceReset() {
        // Zeroing the timestamp makes the interval test in checkAndResetQuests pass at once.
        this.lastQuestReset = 0;
        checkAndResetQuests();
    }

    public long getTimeUntilReset() {
        long now = System.currentTimeMillis();
        long nextReset = lastQuestReset + resetIntervalMillis;
        // For example, a reset at time T with the default interval and a current time of T +
        // 10,000,000 gives 800,000; once the time has passed, the result is clamped to 0 instead
        // of going negative.
        return Math.max(0, nextReset - now);
    }

    private void checkAndResetQuests() {
        long now = System.currentTimeMillis();

        if (now >= lastQuestReset + resetIntervalMillis) {
            System.out.println("[QuestManager] Resetting quests...");
            refreshCurrentQuests();
            // The timestamp is the time of this check, not the planned reset time, so late
            // scheduler runs push later resets back.
            lastQuestReset = now;

            Bukkit.broadcastMessage("§e§l⚠ Quests have been reset! New quests available.");
        }
    }

    public List<Quest> getCurrentQuests() {
        // An empty round is filled on demand, which also clears all player progress; a copy is
        // returned so callers cannot change the round.
        if (currentQuests.isEmpty()) {
            refreshCurrentQuests();
        }
        return new ArrayList<>(currentQuests);
    }

    public void refreshCurrentQuests() {
        currentQuests.clear();
        // Clearing player state here means accepted quests and unclaimed completed rewards from
        // the previous round are dropped.
        playerAcceptedQuests.clear();
        playerQuestProgress.clear();
        playerCompletedQuests.clear();
        playerClaimedRewards.clear();

        List<Quest> allQuests = new ArrayList<>(availableQuests.values());
        Collections.shuffle(allQuests);

        // If the pool holds fewer than three quests, the round takes all of them; with an empty
        // pool it stays empty.
        int count = 0;
        for (Quest q : allQuests) {
            if (count >= QUEST_POOL_SIZE) break;
            currentQuests.add(q);
            count++;
        }
        System.out.println("[QuestManager] Refreshed quests. Current size: " + currentQuests.size());
    }

    public boolean isQuestAccepted(Player player, String questId) {
        // A player with no entry gets an empty set, so the answer is false rather than an
        // exception.
        return playerAcceptedQuests.getOrDefault(player.getUniqueId(), Collections.emptySet()).contains(questId);
    }

    public void acceptQuest(Player player, String questId) {
        // The inner set is created only the first time this player accepts a quest; accepting
        // twice has no further effect.
        playerAcceptedQuests.putIfAbsent(player.getUniqueId(), new HashSet<>());
        playerAcceptedQuests.get(player.getUniqueId()).add(questId);
    }

    private void ensureQuestsFileExists() {
        try {
            File questFile = new File(plugin.getDataFolder(), "quests.yml");
            // An existing file is never overwritten; a bundled resource is preferred, and the
            // inline YAML is used only when the plugin jar has none.
            if (!questFile.exists()) {
                System.out.println("[QuestManager] quests.yml not found, creating default file...");
                InputStream in = plugin.getResource("quests.yml");
                if (in != null) {
                    try (in) { Files.copy(in, questFile.toPath(), StandardCopyOption.REPLACE_EXISTING); }
                    System.out.println("[QuestManager] Default quests.yml created in plugin folder.");
                } else {
                    String minimal =
                            "quests:\n" +
                                    "  - id: example\n" +
                                    "    type: KILL\n" +
                                    "    target: ZOMBIE\n" +
                                    "    amount: 5\n" +
                                    "    reward: 100\n" +
                                    "    name: 'Example'\n" +
                                    "    description: 'Kill 5 zombies.'\n";
                    Files.writeString(questFile.toPath(), minimal);
                    System.out.println("[QuestManager] Minimal quests.yml created in plugin folder.");
                }
            }
        } catch (Exception e) {
            System.out.println("[QuestManager] ERROR creating default quests.yml: " + e.getMessage());
            e.printStackTrace();
        }
    }

    private void loadQuestsFromConfig() {
        availableQuests.clear();

        try {
            // The external file is used only when the flag is set; otherwise quests come from the
            // quests.daily section of the main config.
            if (plugin.getConfig().getBoolean("quests.use-external-quest-file", false)) {
                File questFile = new File(plugin.getDataFolder(), "quests.yml");
                System.out.println("[QuestManager] Loading quests from: " + questFile.getAbsolutePath());
                // Loading goes on even when the file is missing; the resulting configuration is
                // then empty and no quests are loaded.
                if (!questFile.exists()) {
                    System.out.println("[QuestManager] quests.yml NOT FOUND at: " + questFile.getAbsolutePath());
                }
                YamlConfiguration questYaml = YamlConfiguration.loadConfiguration(questFile);

                Object questListObj = questYaml.get("quests");
                int loadedCount = 0;
                try {
                    // Two layouts are accepted: a list of maps that each carry an id, or a map
                    // whose keys are the ids.
                    if (questListObj instanceof List<?>) {
                        List<?> rawList = (List<?>) questListObj;
                        for (Object obj : rawList) {
                            if (obj instanceof Map<?, ?>) {
                                Map<String, Object> map = (Map<String, Object>) obj;

                                String id = String.valueOf(map.getOrDefault("id", ""));
                                String type = String.valueOf(map.getOrDefault("type", ""));
                                String target = String.valueOf(map.getOrDefault("target", ""));
                                // A non-numeric amount or reward throws here and ends the whole
                                // loop through the catch below, so quests listed after that entry
                                // are not loaded while earlier ones stay.
                                int amount = Integer.parseInt(String.valueOf(map.getOrDefault("amount", "1")));
                                // nextInt(2001) returns 0 to 2000, so a quest without a reward
                                // gets between 1000 and 3000, chosen anew on each load.
                                int randomReward = 1000 + new Random().nextInt(2001);
                                int reward = Integer.parseInt(String.valueOf(map.getOrDefault("reward", String.valueOf(randomReward))));
                                // The name falls back to the id, and colour codes written with '&'
                                // are turned into section-sign codes.
                                String name = ChatColor.translateAlternateColorCodes('&', String.valueOf(map.getOrDefault("name", id)));
                                String description = ChatColor.translateAlternateColorCodes('&', String.valueOf(map.getOrDefault("description", "")));

                                Quest quest = new Quest(id, type, target, amount, reward, name, description);
                                availableQuests.put(id, quest);
                                loadedCount++;
                            }
                        }
                    } else if (questListObj instanceof Map<?, ?>) {
                        Map<?, ?> map = (Map<?, ?>) questListObj;
                        for (Map.Entry<?, ?> entry : map.entrySet()) {
                            String id = String.valueOf(entry.getKey());
                            Object value = entry.getValue();
                            if (value instanceof Map<?, ?>) {
                                Map<String, Object> questMap = (Map<String, Object>) value;

                                String type = String.valueOf(questMap.getOrDefault("type", ""));
                                String target = String.valueOf(questMap.getOrDefault("target", ""));
                                int amount = Integer.parseInt(String.valueOf(questMap.getOrDefault("amount", "1")));
                                int randomReward = 1000 + new Random().nextInt(2001);
                                int reward = Integer.parseInt(String.valueOf(questMap.getOrDefault("reward", String.valueOf(randomReward))));
                                String name = ChatColor.translateAlternateColorCodes('&', String.valueOf(questMap.getOrDefault("name", id)));
                                String description = ChatColor.translateAlternateColorCodes('&', String.valueOf(questMap.getOrDefault("description", "")));

                                Quest quest = new Quest(id, type, target, amount, reward, name, description);
                                availableQuests.put(id, quest);
                                loadedCount++;
                            }
                        }
                    }
                } catch (Exception ex) {
                    System.out.println("[QuestManager] ERROR while parsing quests: " + ex.getMessage());
                    ex.printStackTrace();
                }
                // The count includes entries whose id repeated an earlier one, so it can exceed
                // the number of quests kept.
                System.out.println("[QuestManager] Total loaded quests: " + loadedCount);
                return;
            }

            ConfigurationSection questsSection = plugin.getConfig().getConfigurationSection("quests.daily");
            // Without a quests.daily section the pool stays empty and no round can be picked.
            if (questsSection == null) return;

            for (String key : questsSection.getKeys(false)) {
                ConfigurationSection questSection = questsSection.getConfigurationSection(key);
                if (questSection == null) continue;

                String type = questSection.getString("type", "");
                // Quests of type EXPLORE or SWIM, in any letter case, are left out of the pool.
                if (type != null && (type.equalsIgnoreCase("EXPLORE") || type.equalsIgnoreCase("SWIM"))) continue;

                String target = questSection.getString("target", "");
                int required = questSection.getInt("amount", 1);
                int randomReward = 1000 + new Random().nextInt(2001);
                int reward = questSection.getInt("reward", randomReward);
                String displayName = ChatColor.translateAlternateColorCodes('&', questSection.getString("name", key));
                String description = ChatColor.translateAlternateColorCodes('&', questSection.getString("description", ""));

                Quest quest = new Quest(key, type, target, required, reward, displayName, description);
                availableQuests.put(key, quest);
            }
        } catch (Exception e) {
            System.out.println("[QuestManager] ERROR loading quests.yml: " + e.getMessage());
            e.printStackTrace();
        }
    }

    public Collection<Quest> getAvailableQuests() {
        // Returns the live values view of the pool, which changes if the quests are reloaded.
        return availableQuests.values();
    }

    public Quest getQuest(String id) {
        return availableQuests.get(id);
    }

    public int getPlayerQuestProgress(Player player, String questId) {
        // Missing player or quest entries read as zero progress.
        return playerQuestProgress.getOrDefault(player.getUniqueId(), Collections.emptyMap())
                .getOrDefault(questId, 0);
    }

    public boolean isQuestCompleted(Player player, String questId) {
        return playerCompletedQuests.getOrDefault(player.getUniqueId(), Collections.emptySet()).contains(questId);
    }

    public boolean hasReceivedQuestReward(UUID uuid, String questId) {
        return playerClaimedRewards.getOrDefault(uuid, Collections.emptySet()).contains(questId);
    }

    public void addQuestProgress(Player player, String type, String target, int amount) {
        // The type is compared case-sensitively here, so these debug lines print only for the
        // exact upper-case names.
        if (type.equals("EAT") || type.equals("CONSUME") || type.equals("DRINK")) {
            System.out.println("[QuestDebug] Checking progress for player " + player.getName());
            System.out.println("[QuestDebug] Event Type: " + type + ", Target: " + target);
        }

        for (Quest quest : currentQuests) {
            if (quest != null && quest.getType() != null && quest.getTarget() != null) {

                // Progress only counts for quests the player accepted in the current round.
                if (!isQuestAccepted(player, quest.getId())) continue;

                boolean typeMatch = quest.getType().equalsIgnoreCase(type);
                // A quest whose target is ANY matches every event target of the right type; both
                // comparisons ignore case.
                boolean targetMatch = quest.getTarget().equalsIgnoreCase(target) || quest.getTarget().equalsIgnoreCase("ANY");

                // Completed quests no longer accumulate progress, so the completion messages are
                // sent only once per quest and round.
                if (typeMatch && targetMatch && !isQuestCompleted(player, quest.getId())) {
                    UUID uuid = player.getUniqueId();
                    playerQuestProgress.putIfAbsent(uuid, new ConcurrentHashMap<>());
                    int current = playerQuestProgress.get(uuid).getOrDefault(quest.getId(), 0);
                    // Progress is not capped; for example, with 3 of 5 done and an event amount of
                    // 4 it becomes 7, which still completes the quest.
                    int newProgress = current + amount;
                    playerQuestProgress.get(uuid).put(quest.getId(), newProgress);

                    if (plugin.getConfig().getBoolean("debug", false)) {
                        System.out.println("[QuestDebug] Player " + player.getName() + " progress: " + quest.getId() + " [" + type + "] " + newProgress + "/" + quest.getRequiredAmount());
                    }

                    if (newProgress >= quest.getRequiredAmount()) {
                        playerCompletedQuests.putIfAbsent(uuid, new HashSet<>());
                        playerCompletedQuests.get(uuid).add(quest.getId());

                        player.sendMessage("");
                        player.sendMessage("§6§l▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬");
                        player.sendMessage("§a§l✔ QUEST COMPLETED!");
                        player.sendMessage("");
                        player.sendMessage("§7Quest: §e" + ChatColor.stripColor(quest.getDisplayName()));
                        player.sendMessage("§7Reward: §6$" + String.format("%,d", quest.getReward()));
                        player.sendMessage("");
                        player.sendMessage("§e§l➤ §6Visit the Quest Villager to claim your reward!");
                        player.sendMessage("§6§l▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬");
                        player.sendMessage("");

                        player.sendTitle("§a§l✔ QUEST COMPLETED!", "§6Visit Quest Villager to claim reward", 10, 80, 20);

                    } else {
                        String cleanName = ChatColor.stripColor(quest.getDisplayName());
                        plugin.getMessageUtil().send(player, "quest-progress",
                                "{quest}", cleanName,
                                "{progress}", String.valueOf(newProgress),
                                "{required}", String.valueOf(quest.getRequiredAmount())
                        );
                    }
                }
            }
        }
    }

    public void claimQuestReward(Player player, Quest quest) {
        // Both checks guard against paying a quest that is unfinished or already paid in this
        // round.
        if (!isQuestCompleted(player, quest.getId())) return;
        if (hasReceivedQuestReward(player.getUniqueId(), quest.getId())) return;

        // The return value of addMoney is not checked, so the quest is marked as claimed even when
        // addMoney returns false, for example with a reward of zero or less.
        plugin.getEconomyManager().addMoney(player.getUniqueId(), quest.getReward());

        playerClaimedRewards.putIfAbsent(player.getUniqueId(), new HashSet<>());
        playerClaimedRewards.get(player.getUniqueId()).add(quest.getId());

        plugin.getMessageUtil().send(player, "quest-reward",
                "{bonus}", String.valueOf(quest.getReward())
        );
    }
}
