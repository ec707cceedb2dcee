package com.yourname.moneysystem.models;

import com.yourname.moneysystem.utils.ItemBuilder;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/**
 * One entry of a shop category: what is sold, how many, and the price of the whole stack.
 */
public class ShopItem {

    private final String id;
    private final Material material;
    private final int amount;
    /**
     * The price covers the whole stack: amount 64 at price 64 costs 64 in total, so 1000 becomes
     * 936.
     */
    private final int price;
    private final String displayName;
    private final String categoryId;

    public ShopItem(String id, Material material, int amount, int price, String displayName, String categoryId) {
        this.id = id;
        this.material = material;
        this.amount = amount;
        this.price = price;
        this.displayName = displayName;
        this.categoryId = categoryId;
    }

    public String getId() { return id; }
    public Material getMaterial() { return material; }
    public int getAmount() { return amount; }
    public int getPrice() { return price; }
    public String getDisplayName() { return displayName; }

    /**
     * The bought stack, named as in the shop.
     */
    public ItemStack toItemStack() {
        // The amount is passed through unchanged, even above the material's stack size, e.g. 128.
        return new ItemBuilder(material).setAmount(amount).setName(displayName).build();
    }

    /**
     * The bought stack as a plain item, without the shop's name.
     */
    public ItemStack toCleanItemStack() {
        // Without a custom name this stacks with ordinary items of the same material.
        return new ItemStack(material, amount);
    }
}
