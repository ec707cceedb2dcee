/*
 * A named shop category with an icon material and the items added to it, kept in the order addItem
 * was called.
 */
package com.yourname.moneysystem.models;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;

/**
 * A shop category with its icon and items, in config order.
 */
public class ShopCategory {

    private final String id;
    private final String displayName;
    private final Material icon;
    private final List<ShopItem> items = new ArrayList<>();

    public ShopCategory(String id, String displayName, Material icon) {
        this.id = id;
        this.displayName = displayName;
        this.icon = icon;
    }

    public String getId() { return id; }
    public String getDisplayName() { return displayName; }
    public Material getIcon() { return icon; }
    /**
     * Returns the list itself, so callers see later additions and any changes they make reach the
     * category.
     */
    public List<ShopItem> getItems() { return items; }

    public void addItem(ShopItem item) {
        items.add(item);
    }
}
