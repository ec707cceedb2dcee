// Stand-in for the Bukkit API (not part of the plug-in): enchantment types (a subset).
package org.bukkit.enchantments;

public class Enchantment {
    public static final Enchantment UNBREAKING = new Enchantment("unbreaking", 3);

    private final String key;
    private final int maxLevel;

    private Enchantment(String key, int maxLevel) { this.key = key; this.maxLevel = maxLevel; }

    public int getMaxLevel() { return maxLevel; }
    public int getStartLevel() { return 1; }
    @Override public String toString() { return "Enchantment[minecraft:" + key + "]"; }
}
