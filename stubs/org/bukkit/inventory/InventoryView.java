// Stand-in for the Bukkit API (not part of the plug-in): an open top inventory above the player's own.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

public class InventoryView {
    private final Inventory top;
    private final HumanEntity player;

    public InventoryView(Inventory top, HumanEntity player) { this.top = top; this.player = player; }

    public String getTitle() { return top.title; }
    public Inventory getTopInventory() { return top; }
    public Inventory getBottomInventory() { return player.getInventory(); }
    public HumanEntity getPlayer() { return player; }
    public InventoryType getType() { return top.getType(); }

    public Inventory getInventory(int rawSlot) {
        if (rawSlot < 0 || rawSlot >= top.getSize() + getBottomInventory().getSize()) return null;
        return rawSlot < top.getSize() ? top : getBottomInventory();
    }

    /**
     * Bukkit numbers the hotbar 0–8 and the 27 slots above it 9–35; here raw order maps straight
     * through.
     */
    public int convertSlot(int rawSlot) { return rawSlot < top.getSize() ? rawSlot : rawSlot - top.getSize(); }
}
