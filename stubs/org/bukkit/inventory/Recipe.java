// Stand-in for the Bukkit API (not part of the plug-in): a crafting recipe.
package org.bukkit.inventory;

public interface Recipe {
    ItemStack getResult();
}
