/*
 * Each click is matched against exact view titles, colour codes included. It is then resolved
 * either by raw slot for fixed buttons or by an id that NBTUtil reads from the clicked item. Every
 * handled screen cancels its clicks except the sell grid, where moving items is the point; there
 * the price display is refreshed one tick later. Closing the sell screen hands the grid's contents
 * back, so unsold items are not lost.
 */
package com.yourname.moneysystem.listeners;

import com.yourname.moneysystem.MoneySystem;
import com.yourname.moneysystem.gui.QuestGUI;
import com.yourname.moneysystem.gui.TransferGUI;
import com.yourname.moneysystem.models.Quest;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;

/**
 * Clicks in the villager shop, sell menu, quest and ATM screens, told apart by their titles.
 */
public class InventoryListener implements Listener {

    private final MoneySystem plugin;

    public InventoryListener(MoneySystem plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;

        String title = event.getView().getTitle();
        // Raw slots 0 to 53 are the 54-slot top inventory; slot 54 and above belong to the
        // clicker's own inventory.
        int slot = event.getRawSlot();
        ItemStack clicked = event.getCurrentItem();

        switch (title) {
            case "Villager Shop" -> {
                event.setCancelled(true);
                // The id is read before the slot checks, but those checks come first in the
                // branch, so the buttons at 45 and 49 win even when their item carries a shop id.
                String itemId = plugin.getNbtUtil().getString(clicked, "villager_shop_item");
                if (slot == 45) {
                    plugin.getVillagerManager().openSellMenu(player);
                } else if (slot == 49) {
                    player.closeInventory();
                } else if (itemId != null) {
                    plugin.getShopManager().purchaseItem(player, itemId);
                }
            }
            case "Sell Items" -> {
                // Slots 0 to 44 hold the player's items; the bottom row is the menu itself.
                if (slot < 45 || slot >= 54) {
                    Inventory inv = event.getInventory();
                    // This is deferred one tick because the item move this click causes is applied
                    // after the event; reading the grid now would price it as it was before the
                    // click.
                    plugin.getServer().getScheduler().runTask(plugin,
                            () -> plugin.getVillagerManager().updateSellMenuPrice(inv));
                    return;
                }
                event.setCancelled(true);
                if (slot == 48) {
                    plugin.getVillagerManager().processSell(player, event.getInventory());
                } else if (slot == 50) {
                    plugin.getVillagerManager().openVillagerShop(player, null);
                }
            }
            case "§6§l✦ Daily Quests ✦" -> {
                event.setCancelled(true);
                String questId = plugin.getNbtUtil().getString(clicked, "quest_id");
                if (slot == 49) {
                    player.closeInventory();
                } else if (questId != null) {
                    // The first click on a quest accepts it and later clicks try to claim it; the
                    // screen is rebuilt either way to show the new state.
                    if (!plugin.getQuestManager().isQuestAccepted(player, questId)) {
                        plugin.getQuestManager().acceptQuest(player, questId);
                    } else {
                        Quest quest = plugin.getQuestManager().getQuest(questId);
                        if (quest != null) plugin.getQuestManager().claimQuestReward(player, quest);
                    }
                    new QuestGUI(plugin, player).open();
                }
            }
            case "§6§lATM - Money Transfer" -> {
                event.setCancelled(true);
                // Clicks that the transfer screen handles itself end here; only other clicks fall
                // through to the target lookup.
                if (new TransferGUI(plugin, player).handleClick(slot)) return;
                String target = plugin.getNbtUtil().getString(clicked, "atm_target");
                if (target != null) {
                    player.closeInventory();
                    // The chosen name is stored as player metadata under this key, for the amount
                    // the message asks the player to type next.
                    player.setMetadata("ATM_TRANSFER_TARGET", new FixedMetadataValue(plugin, target));
                    player.sendMessage("§eType the amount to send to §6" + target + " §ein chat, or §ccancel§e.");
                }
            }
            default -> { }
        }
    }

    /**
     * Whatever is left in the sell slots goes back to the player.
     */
    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!event.getView().getTitle().equals("Sell Items")) return;
        Player player = (Player) event.getPlayer();
        // The grid runs from 0 to 44, the same range the click handler leaves uncancelled.
        for (int i = 0; i < 45; i++) {
            ItemStack item = event.getInventory().getItem(i);
            if (item == null) continue;
            // The slot is emptied before the item is given back, so the stack never sits in both
            // inventories.
            event.getInventory().setItem(i, null);
            // addItem returns what did not fit; with a full inventory, for example, everything is
            // dropped at the player's feet.
            for (ItemStack left : player.getInventory().addItem(item).values()) {
                player.getWorld().dropItem(player.getLocation(), left);
            }
        }
    }
}
