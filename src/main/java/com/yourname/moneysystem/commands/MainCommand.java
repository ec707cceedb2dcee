/*
 * Handles the plugin's root command, which either reloads configuration or prints an info screen
 * with the plugin version and the main commands.
 */
package com.yourname.moneysystem.commands;

import com.yourname.moneysystem.MoneySystem;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class MainCommand implements CommandExecutor {

    private final MoneySystem plugin;

    public MainCommand(MoneySystem plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {

        // Only a first argument of "reload" (in any case) triggers a reload; no argument or any
        // other word falls through to the info screen.
        if (args.length > 0 && args[0].equalsIgnoreCase("reload")) {
            if (!sender.hasPermission("moneysystem.admin.reload")) {
                plugin.getMessageUtil().send(sender, "no-permission");
                return true;
            }
            // Reloads the main config and the messages file first, then refreshes the message
            // utility and the shop manager.
            plugin.reloadConfig();
            plugin.reloadMessagesConfig();
            plugin.getMessageUtil().reload();
            plugin.getShopManager().reload();
            sender.sendMessage("§a✔ تم إعادة تحميل الإعدادات بنجاح!");
            return true;
        }

        // The version shown is read from the plugin description at runtime.
        sender.sendMessage("§6§l✦ MoneySystem v" + plugin.getDescription().getVersion() + " ✦");
        sender.sendMessage("");
        sender.sendMessage("§7نظام اقتصادي متكامل لـ Minecraft");
        sender.sendMessage("");
        sender.sendMessage("§e/balance §7- عرض رصيدك");
        sender.sendMessage("§e/money §7- إدارة العملات");
        sender.sendMessage("§e/quest §7- المهام اليومية");
        sender.sendMessage("§e/villager §7- إدارة قرويي المتجر");
        sender.sendMessage("§e/transfer §7- إدارة نقاط التحويل");
        sender.sendMessage("§e/moneysystem reload §7- إعادة تحميل الإعدادات");
        sender.sendMessage("");
        return true;
    }
}
