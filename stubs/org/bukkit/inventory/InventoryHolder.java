// Stand-in for the Bukkit API (not part of the plug-in): something that owns an inventory.
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
