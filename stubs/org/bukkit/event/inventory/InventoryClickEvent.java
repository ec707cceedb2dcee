// Stand-in for the Bukkit API (not part of the plug-in): a player clicks a slot of an open view.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.*;

public class InventoryClickEvent extends InventoryEvent implements Cancellable {
    private final int rawSlot;
    private boolean cancelled;

    public InventoryClickEvent(InventoryView view, int rawSlot) {
        super(view);
        this.rawSlot = rawSlot;
    }

    public HumanEntity getWhoClicked() { return transaction.getPlayer(); }
    public Inventory getClickedInventory() { return transaction.getInventory(rawSlot); }
    public int getRawSlot() { return rawSlot; }
    /**
     * Bottom slots come out in raw order here, not Bukkit's hotbar-first order.
     */
    public int getSlot() { return transaction.convertSlot(rawSlot); }

    public ItemStack getCurrentItem() {
        Inventory inv = getClickedInventory();
        return inv == null ? null : inv.getItem(getSlot());
    }

    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
