// Stand-in for the Bukkit API (not part of the plug-in): a stack of items with optional meta.
package org.bukkit.inventory;

import java.util.Objects;
import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Cloneable {
    private Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) { this(type, 1); }
    public ItemStack(Material type, int amount) { this.type = type; this.amount = amount; }

    public Material getType() { return type; }
    public void setType(Material type) { this.type = type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    /**
     * Bukkit counts empty meta as none; here any set meta, even blank, gives true.
     */
    public boolean hasItemMeta() { return meta != null; }
    public ItemMeta getItemMeta() { return type == Material.AIR ? null : meta != null ? meta.clone() : new ItemMeta(); }

    /**
     * Bukkit rejects meta unfit for the material with false; this always succeeds.
     */
    public boolean setItemMeta(ItemMeta itemMeta) {
        meta = itemMeta == null ? null : itemMeta.clone();
        return true;
    }

    public boolean isSimilar(ItemStack o) {
        return o != null && (o == this || o.type == type && Objects.equals(meta == null ? new ItemMeta() : meta, o.meta == null ? new ItemMeta() : o.meta));
    }

    @Override public ItemStack clone() {
        ItemStack c = new ItemStack(type, amount);
        c.meta = meta == null ? null : meta.clone();
        return c;
    }

    @Override public boolean equals(Object o) { return o instanceof ItemStack s && s.amount == amount && isSimilar(s); }
    @Override public int hashCode() { return Objects.hash(type, amount, meta == null ? new ItemMeta() : meta); }
    @Override public String toString() { return "ItemStack{" + type + " x " + amount + (meta == null ? "" : ", " + meta) + "}"; }
}
