/*
 * Pays a cash reward in a fixed range when a player kills one of the listed humanoid mob types,
 * with amounts set in code rather than in configuration.
 */
package com.yourname.moneysystem.listeners;

import com.yourname.moneysystem.MoneySystem;

import java.util.Arrays;
import java.util.List;

import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;

public class HumanMobKillListener implements Listener {
    private final MoneySystem plugin;
    /**
     * Filter for onEntityDeath. A type added here without a matching tier below keeps reward 0 and
     * pays nothing.
     */
    private static final List<EntityType> HUMAN_MOBS = Arrays.asList(
        EntityType.ZOMBIE, EntityType.HUSK, EntityType.DROWNED, EntityType.ZOMBIE_VILLAGER,
        EntityType.PILLAGER, EntityType.VINDICATOR, EntityType.EVOKER, EntityType.ILLUSIONER,
        EntityType.WITCH, EntityType.VEX, EntityType.STRAY, EntityType.PIGLIN, EntityType.PIGLIN_BRUTE,
        EntityType.ZOMBIFIED_PIGLIN, EntityType.WITHER_SKELETON, EntityType.VILLAGER
    );

    public HumanMobKillListener(MoneySystem plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onEntityDeath(EntityDeathEvent event) {
        Player player = event.getEntity().getKiller();
        // Deaths without a player killer pay nothing.
        if (player == null) return;
        EntityType type = event.getEntityType();
        if (!HUMAN_MOBS.contains(type)) return;

        int reward = 0;
        if (type == EntityType.VILLAGER) {
            reward = 60; // Villager: $60
        } else if (type == EntityType.ZOMBIE_VILLAGER || type == EntityType.PILLAGER || type == EntityType.VINDICATOR
            || type == EntityType.EVOKER || type == EntityType.ILLUSIONER || type == EntityType.WITCH || type == EntityType.VEX) {
            // Math.random() * 16 lies in [0, 16), so the cast gives 0-15 and the reward 25-40
            // inclusive.
            reward = 25 + (int)(Math.random() * 16); // $25 ~ $40
        } else if (type == EntityType.ZOMBIE || type == EntityType.HUSK || type == EntityType.DROWNED
            || type == EntityType.STRAY || type == EntityType.PIGLIN || type == EntityType.PIGLIN_BRUTE
            || type == EntityType.ZOMBIFIED_PIGLIN || type == EntityType.WITHER_SKELETON) {
            // Same scheme with 11: 0-10 added to 10 gives 10-20.
            reward = 10 + (int)(Math.random() * 11); // $10 ~ $20
        }
        if (reward > 0) {
            // Only a chat line follows. No balance display or transaction log is made here.
            plugin.getEconomyManager().addMoney(player.getUniqueId(), reward);
            player.sendMessage("§a+ $" + reward + " §7for killing a mob!");
        }
    }
}
