/*
 * Reads and writes plugin-namespaced entries in an item's persistent data container.
 * markAsPluginItem stores a byte flag under "plugin_item", and isFromPlugin checks for it. The
 * string helpers use caller-chosen keys, which are also namespaced to the plugin. Each write
 * fetches the meta, changes its container and calls setItemMeta, because getItemMeta returns a
 * copy that has no effect until it is set back.
 */
package com.yourname.moneysystem.utils;

import com.yourname.moneysystem.MoneySystem;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class NBTUtil {
    
    private final MoneySystem plugin;
    
    public NBTUtil(MoneySystem plugin) {
        this.plugin = plugin;
    }
    
    /**
     * 检查物品是否来自本插件
     */
    public boolean isFromPlugin(ItemStack item) {
        // Without item meta there can be no stored data, so the method returns false without
        // building a container.
        if (item == null || !item.hasItemMeta()) return false;
        
        // This name must match the one in markAsPluginItem for the flag to be found.
        NamespacedKey key = new NamespacedKey(plugin, "plugin_item");
        PersistentDataContainer container = item.getItemMeta().getPersistentDataContainer();
        // Only presence counts, and the stored byte value is never read.
        return container.has(key, PersistentDataType.BYTE);
    }
    
    /**
     * 为物品添加插件标记
     */
    public ItemStack markAsPluginItem(ItemStack item) {
        // Items that cannot hold meta (air) are returned unmarked and unchanged.
        if (item == null || item.getItemMeta() == null) return item;
        
        NamespacedKey key = new NamespacedKey(plugin, "plugin_item");
        ItemMeta meta = item.getItemMeta();
        meta.getPersistentDataContainer().set(key, PersistentDataType.BYTE, (byte) 1);
        item.setItemMeta(meta);
        return item;
    }
    
    /**
     * 设置字符串数据
     */
    public void setString(ItemStack item, String key, String value) {
        // Writes are silently skipped for null items or items that cannot hold meta (air).
        if (item == null || item.getItemMeta() == null) return;
        
        NamespacedKey namespacedKey = new NamespacedKey(plugin, key);
        ItemMeta meta = item.getItemMeta();
        meta.getPersistentDataContainer().set(namespacedKey, PersistentDataType.STRING, value);
        item.setItemMeta(meta);
    }
    
    /**
     * 获取字符串数据
     */
    public String getString(ItemStack item, String key) {
        // Returns null both when meta is absent and when the key is missing, so callers cannot
        // tell the two apart.
        if (item == null || !item.hasItemMeta()) return null;
        
        NamespacedKey namespacedKey = new NamespacedKey(plugin, key);
        PersistentDataContainer container = item.getItemMeta().getPersistentDataContainer();
        return container.get(namespacedKey, PersistentDataType.STRING);
    }
    
    /**
     * 检查是否存在指定键
     */
    public boolean hasKey(ItemStack item, String key) {
        if (item == null || !item.hasItemMeta()) return false;
        
        NamespacedKey namespacedKey = new NamespacedKey(plugin, key);
        // Checks only the STRING type, so hasKey(item, "plugin_item") does not see the byte flag
        // set by markAsPluginItem.
        return item.getItemMeta().getPersistentDataContainer().has(namespacedKey, PersistentDataType.STRING);
    }
    
    /**
     * 移除指定键
     */
    public void removeKey(ItemStack item, String key) {
        if (item == null || !item.hasItemMeta()) return;
        
        NamespacedKey namespacedKey = new NamespacedKey(plugin, key);
        ItemMeta meta = item.getItemMeta();
        // Removal ignores the stored type, so it deletes whatever sits under the key. The meta is
        // written back even when nothing was there.
        meta.getPersistentDataContainer().remove(namespacedKey);
        item.setItemMeta(meta);
    }
}
