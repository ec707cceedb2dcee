// Stand-in for the Bukkit API (not part of the plug-in): a fixed number of item slots.
package org.bukkit.inventory;

import java.util.HashMap;
import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryType;

public class Inventory {
    private final ItemStack[] items;
    private final InventoryType type;
    final String title;

    public Inventory(InventoryHolder holder, int size, String title, InventoryType type) {
        this.items = new ItemStack[size];
        this.title = title;
        this.type = type;
    }

    public int getSize() { return items.length; }
    public InventoryType getType() { return type; }
    public ItemStack getItem(int index) { return items[index]; }
    public void setItem(int index, ItemStack item) { items[index] = item == null || item.getType() == Material.AIR ? null : item.clone(); }
    public ItemStack[] getContents() { return items.clone(); }
    public void clear() { java.util.Arrays.fill(items, null); }

    public int firstEmpty() {
        for (int i = 0; i < items.length; i++) if (items[i] == null) return i;
        return -1;
    }

    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            ItemStack stack = stacks[i];
            if (stack == null) throw new IllegalArgumentException("Item cannot be null");
            if (stack.getType() == Material.AIR) continue;
            int n = stack.getAmount();
            for (int j = 0; j < items.length && n > 0; j++) {
                // Every material stacks to 64 here; Bukkit caps each stack at the material's max
                // stack size, e.g. 16 for ender pearls, 1 for swords.
                if (items[j] != null && items[j].isSimilar(stack) && items[j].getAmount() < 64) {
                    int m = Math.min(n, 64 - items[j].getAmount());
                    items[j].setAmount(items[j].getAmount() + m);
                    n -= m;
                }
            }
            for (int j = 0; j < items.length && n > 0; j++) {
                if (items[j] == null) {
                    items[j] = stack.clone();
                    items[j].setAmount(Math.min(n, 64));
                    n -= items[j].getAmount();
                }
            }
            if (n > 0) {
                ItemStack left = stack.clone();
                left.setAmount(n);
                leftover.put(i, left);
            }
        }
        return leftover;
    }
}
