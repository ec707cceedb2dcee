// Stand-in for the Bukkit API (not part of the plug-in): kinds of inventories (a subset).
package org.bukkit.event.inventory;

public enum InventoryType {
    CHEST, PLAYER, CRAFTING
}
