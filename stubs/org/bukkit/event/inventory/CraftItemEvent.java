// Stand-in for the Bukkit API (not part of the plug-in): a player takes the result of a recipe.
package org.bukkit.event.inventory;

import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.Recipe;

public class CraftItemEvent extends InventoryClickEvent {
    private final Recipe recipe;

    public CraftItemEvent(Recipe recipe, InventoryView view, int rawSlot) {
        super(view, rawSlot);
        this.recipe = recipe;
    }

    public Recipe getRecipe() { return recipe; }
}
