/*
 * Handles /quest for players: admins can force a quest reset, anyone allowed in can see the
 * minutes until the next reset, and otherwise the quest GUI opens. When quests are limited to
 * villagers, the check runs before any sub-command, so non-admins are blocked from every branch.
 */
package com.yourname.moneysystem.commands;

import com.yourname.moneysystem.MoneySystem;
import com.yourname.moneysystem.gui.QuestGUI;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class QuestCommand implements CommandExecutor {

    private final MoneySystem plugin;

    public QuestCommand(MoneySystem plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Every branch needs a Player, either for the GUI or for the replies, so other senders are
        // turned away first.
        if (!(sender instanceof Player)) {
            sender.sendMessage("§cOnly players can use this command!");
            return true;
        }

        Player player = (Player) sender;

        // The restriction is checked before "reset" and "time", so with the flag on, a non-admin
        // cannot even query the reset time.
        if (plugin.getConfig().getBoolean("quests.restrict-gui-to-villager", false)
                && !player.hasPermission("moneysystem.admin")) {
            player.sendMessage("§c⚠ You must find the Quest Villager to open this!");
            return true;
        }

        if (args.length > 0 && args[0].equalsIgnoreCase("reset")) {
            // Resetting needs the specific resetquests permission; moneysystem.admin lets the
            // sender past the villager check but does not grant this one.
            if (!player.hasPermission("moneysystem.admin.resetquests")) {
                plugin.getMessageUtil().send(player, "no-permission");
                return true;
            }
            plugin.getQuestManager().forceReset();
            player.sendMessage("§a✔ Quests reset manually.");
            return true;
        }

        if (args.length > 0 && args[0].equalsIgnoreCase("time")) {
            long millis = plugin.getQuestManager().getTimeUntilReset();
            // Integer division floors the result: 119999 ms becomes 119 s and then 1 minute, and
            // anything under 60000 ms shows as 0 minutes.
            long minutes = millis / 1000L / 60L;
            player.sendMessage("§e⏳ Time until quest reset: §f" + minutes + " minutes");
            return true;
        }

        // Open the dedicated Quest GUI
        new QuestGUI(plugin, player).open();
        // No argument, or any word other than reset or time, opens the quest GUI.
        return true;
    }
}
