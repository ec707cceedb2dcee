package com.yourname.moneysystem.listeners;

import com.yourname.moneysystem.MoneySystem;

import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerArmorStandManipulateEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;

/**
 * Keeps shop/quest villagers and ATM hologram armor stands from being harmed or altered.
 */
public class EntityDamageListener implements Listener {
    
    private final MoneySystem plugin;
    
    public EntityDamageListener(MoneySystem plugin) {
        this.plugin = plugin;
    }
    
    /**
     * Cancel all damage to shop/quest villagers.
     */
    @EventHandler
    public void onEntityDamage(EntityDamageEvent event) {
        Entity entity = event.getEntity();
        
        // Check if it's a shop or quest villager
        if (plugin.getVillagerManager().isShopVillager(entity) || plugin.getVillagerManager().isQuestVillager(entity)) {
            event.setCancelled(true);
            return;
        }
        
        // Check if it's an invisible marker armorstand (ATM hologram)
        if (entity instanceof ArmorStand) {
            ArmorStand armorStand = (ArmorStand) entity;
            if (!armorStand.isVisible() && armorStand.isMarker()) {
                event.setCancelled(true);
            }
        }
    }
    
    /**
     * Cancel all entity damages to shop/quest villagers, even from entities.
     */
    @EventHandler
    public void onEntityDamageByEntity(EntityDamageByEntityEvent event) {
        Entity entity = event.getEntity();
        Entity damager = event.getDamager();
        
        // Check if it's a shop or quest villager
        if (plugin.getVillagerManager().isShopVillager(entity) || plugin.getVillagerManager().isQuestVillager(entity)) {
            // The general damage handler also fires for these hits; this handler exists to tell an
            // attacking player why the hit was blocked.
            event.setCancelled(true);
            
            // Notify player if they attacked
            if (damager instanceof Player) {
                Player player = (Player) damager;
                plugin.getMessageUtil().send(player, "villager.protected");
            }
            return;
        }
        
        // Check if it's an invisible marker armorstand (ATM hologram)
        if (entity instanceof ArmorStand) {
            ArmorStand armorStand = (ArmorStand) entity;
            if (!armorStand.isVisible() && armorStand.isMarker()) {
                event.setCancelled(true);
            }
        }
    }
    
    /**
     * Prevent manipulating ArmorStands (like ATM hologram).
     */
    @EventHandler
    public void onArmorStandManipulate(PlayerArmorStandManipulateEvent event) {
        ArmorStand armorStand = event.getRightClicked();
        
        // Uses the same invisible-and-marker test as the damage handlers, so all of them cover the
        // same stands.
        if (!armorStand.isVisible() && armorStand.isMarker()) {
            event.setCancelled(true);
            event.getPlayer().sendMessage("§c✖ This ATM hologram is protected!");
        }
    }
    
    /**
     * Prevent right-clicking armorstand holograms.
     */
    @EventHandler
    public void onPlayerInteractEntity(PlayerInteractEntityEvent event) {
        Entity entity = event.getRightClicked();
        
        // Check if it's an invisible marker armorstand (ATM hologram)
        if (entity instanceof ArmorStand) {
            ArmorStand armorStand = (ArmorStand) entity;
            if (!armorStand.isVisible() && armorStand.isMarker()) {
                event.setCancelled(true);
            }
        }
    }
}
