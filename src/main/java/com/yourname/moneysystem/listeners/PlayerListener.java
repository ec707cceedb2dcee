/*
 * Right-clicks on entities and blocks are checked against VillagerManager and TransferManager, and
 * a match cancels the vanilla action and opens the plugin screen instead. The quest handlers turn
 * each event into a call with a quest type, the name of the Material or EntityType involved and an
 * amount, and leave the matching against quests to QuestManager. Handlers marked ignoreCancelled
 * skip actions that another listener already cancelled, so blocked breaks or pickups earn no
 * progress.
 */
package com.yourname.moneysystem.listeners;

import com.yourname.moneysystem.MoneySystem;
import com.yourname.moneysystem.gui.QuestGUI;
import com.yourname.moneysystem.gui.TransferGUI;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Opens the villager and ATM screens, loads balances on join and feeds quest progress.
 */
public class PlayerListener implements Listener {

    private final MoneySystem plugin;

    public PlayerListener(MoneySystem plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onInteractEntity(PlayerInteractEntityEvent event) {
        Entity entity = event.getRightClicked();
        // The shop is checked first, so an entity that counts as both opens the shop. Cancelling
        // keeps the vanilla trading screen shut.
        if (plugin.getVillagerManager().isShopVillager(entity)) {
            event.setCancelled(true);
            plugin.getVillagerManager().openVillagerShop(event.getPlayer(), (Villager) entity);
        } else if (plugin.getVillagerManager().isQuestVillager(entity)) {
            event.setCancelled(true);
            new QuestGUI(plugin, event.getPlayer()).open();
        }
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        // Only right-clicks on a block count; clicks in the air have no block and stop here.
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK || event.getClickedBlock() == null) return;
        if (!plugin.getTransferManager().isTransferPoint(event.getClickedBlock().getLocation())) return;
        // The event is cancelled so the block's own use, such as opening a chest, does not happen
        // as well.
        event.setCancelled(true);
        new TransferGUI(plugin, event.getPlayer()).open();
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        plugin.getEconomyManager().loadPlayerBalance(event.getPlayer().getUniqueId());
    }

    @EventHandler
    public void onKill(EntityDeathEvent event) {
        // getKiller is null unless a player dealt the killing blow, so only player kills count.
        Player killer = event.getEntity().getKiller();
        if (killer != null) progress(killer, "KILL", event.getEntityType().name(), 1);
    }

    @EventHandler(ignoreCancelled = true)
    public void onBreak(BlockBreakEvent event) {
        String block = event.getBlock().getType().name();
        // Every broken block is reported as both MINE and FARM. Breaking WHEAT, for example, sends
        // (MINE, WHEAT, 1) and (FARM, WHEAT, 1), and QuestManager decides which quests care.
        progress(event.getPlayer(), "MINE", block, 1);
        progress(event.getPlayer(), "FARM", block, 1);
    }

    @EventHandler(ignoreCancelled = true)
    public void onPickup(EntityPickupItemEvent event) {
        if (event.getEntity() instanceof Player player) {
            ItemStack stack = event.getItem().getItemStack();
            // The whole stack size counts, so picking up 16 arrows adds 16.
            progress(player, "COLLECT", stack.getType().name(), stack.getAmount());
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onFish(PlayerFishEvent event) {
        // Only a finished catch of an item counts; other fishing states and hooked entities are
        // ignored.
        if (event.getState() == PlayerFishEvent.State.CAUGHT_FISH && event.getCaught() instanceof Item item) {
            progress(event.getPlayer(), "FISH", item.getItemStack().getType().name(), 1);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onCraft(CraftItemEvent event) {
        // The recipe's output amount is used, for example 4 for planks made from one log.
        ItemStack result = event.getRecipe().getResult();
        progress((Player) event.getWhoClicked(), "CRAFT", result.getType().name(), result.getAmount());
    }

    @EventHandler(ignoreCancelled = true)
    public void onConsume(PlayerItemConsumeEvent event) {
        progress(event.getPlayer(), "EAT", event.getItem().getType().name(), 1);
    }

    private void progress(Player player, String type, String target, int amount) {
        plugin.getQuestManager().addQuestProgress(player, type, target, amount);
    }
}
