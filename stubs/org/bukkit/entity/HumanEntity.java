// Stand-in for the Bukkit API (not part of the plug-in): a human with an inventory, a cursor and an open view.
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.*;
import org.bukkit.event.inventory.*;
import org.bukkit.inventory.*;

public class HumanEntity extends LivingEntity implements InventoryHolder {
    private final String name;
    private final PlayerInventory inventory = new PlayerInventory(this);
    private final InventoryView crafting = new InventoryView(new Inventory(this, 5, "Crafting", InventoryType.CRAFTING), this);
    private InventoryView open;
    private ItemStack cursor;

    public HumanEntity(EntityType type, Location location, UUID id, String name) {
        super(type, location, id);
        this.name = name;
    }

    public String getName() { return name; }
    public PlayerInventory getInventory() { return inventory; }
    public InventoryView getOpenInventory() { return open != null ? open : crafting; }

    /**
     * Fires no InventoryOpenEvent, so the view always opens, where Bukkit lets a cancelled open
     * event stop it and return null.
     */
    public InventoryView openInventory(Inventory inventory) {
        closeInventory();
        open = new InventoryView(inventory, this);
        return open;
    }

    public void closeInventory() {
        InventoryView view = open;
        if (view == null) return;
        open = null;
        Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(view));
        ItemStack held = cursor;
        cursor = null;
        if (held != null) for (ItemStack left : inventory.addItem(held).values()) getWorld().dropItem(getLocation(), left);
    }

    public ItemStack getItemOnCursor() { return cursor != null ? cursor : new ItemStack(Material.AIR, 0); }
    public void setItemOnCursor(ItemStack item) { cursor = item == null || item.getType() == Material.AIR ? null : item; }
}
