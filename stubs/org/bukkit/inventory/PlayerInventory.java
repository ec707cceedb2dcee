// Stand-in for the Bukkit API (not part of the plug-in): a player's 36 storage slots.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

public class PlayerInventory extends Inventory {
    public PlayerInventory(HumanEntity owner) { super(owner, 36, "Inventory", InventoryType.PLAYER); }
}
