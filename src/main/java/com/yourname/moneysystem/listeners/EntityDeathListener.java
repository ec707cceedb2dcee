/*
 * Pays a player for killing a mob when the configuration lists that mob type under
 * mob-rewards.rewards, after rolling the configured chance. A payout adds the money, shows the
 * balance change, and sends one of four randomly chosen messages naming the mob. It then logs an
 * EARN transaction with the balance after payment.
 */
package com.yourname.moneysystem.listeners;

import com.yourname.moneysystem.MoneySystem;

import java.util.Random;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;

public class EntityDeathListener implements Listener {
    
    private final MoneySystem plugin;
    private final Random random;
    
    public EntityDeathListener(MoneySystem plugin) {
        this.plugin = plugin;
        this.random = new Random();
    }
    
    @EventHandler
    public void onEntityDeath(EntityDeathEvent event) {
        if (event.getEntity().getKiller() == null) return;
        if (!(event.getEntity().getKiller() instanceof Player)) return;
        
        Player player = event.getEntity().getKiller();
        
        // Payouts are on unless mob-rewards.enabled is set to false. A missing rewards section
        // also stops them.
        if (!plugin.getConfig().getBoolean("mob-rewards.enabled", true)) return;
        
        EntityType entityType = event.getEntityType();
        ConfigurationSection rewards = plugin.getConfig().getConfigurationSection("mob-rewards.rewards");
        
        if (rewards == null) return;
        
        // Check for mob rewards (case-insensitive)
        String entityName = entityType.name();
        // Tries the enum name as written first, such as ZOMBIE. The loop below then accepts keys
        // like zombie or Zombie.
        ConfigurationSection mobReward = rewards.getConfigurationSection(entityName);
        
        if (mobReward == null) {
            // Try case-insensitive match
            for (String key : rewards.getKeys(false)) {
                if (key.equalsIgnoreCase(entityName)) {
                    mobReward = rewards.getConfigurationSection(key);
                    break;
                }
            }
        }
        
        if (mobReward == null) return;
        
        double amount = mobReward.getDouble("amount", 0);
        // A missing amount pays 0 and a missing chance means 100 percent. The roll below lies in
        // [0, 100), so chance 100 always pays. Chance 25 pays only when the roll is at most 25,
        // about a quarter of kills.
        double chance = mobReward.getDouble("chance", 100.0);
        
        // Check if reward should be given based on chance
        if (random.nextDouble() * 100 > chance) return;
        
        plugin.getEconomyManager().addMoney(player.getUniqueId(), amount);
        plugin.getEconomyManager().showBalance(player, amount, true);
        
        // Send a random flavor message
        String mobName = entityType.name().toLowerCase().replace("_", " ");
        if (!mobName.isEmpty()) {
            // WITHER_SKELETON becomes "wither skeleton" and then "Wither skeleton". Only the first
            // letter is raised.
            mobName = mobName.substring(0, 1).toUpperCase() + mobName.substring(1);
        }
        
        // Messages show the amount truncated: 12.7 displays as $12, though 12.7 was paid.
        int rewardAmount = (int) amount;
        String[] flavorMessages = {
            "§e§l[💰] §fYou found §a$" + rewardAmount + "§f in the pocket of §e" + mobName + "!",
            "§6§l[💸] §fYou stole §a$" + rewardAmount + "§f from §e" + mobName + "!",
            "§b§l[✨] §fYou earned §a$" + rewardAmount + "§f after defeating §e" + mobName + "!",
            "§a§l[✔] §fFound §e$" + rewardAmount + "§f in the remains of §e" + mobName + "!"
        };
        
        player.sendMessage(flavorMessages[random.nextInt(flavorMessages.length)]);
        
        // Log transaction
        double balance = plugin.getEconomyManager().getBalance(player.getUniqueId());
        // The balance is read after addMoney, so the log records the total including this reward.
        plugin.getDatabaseManager().logTransaction(player.getUniqueId(), "EARN", amount, balance, "Killed " + entityType.name());
    }
}
