/*
 * Handles /balance, showing a player their own balance or, with an admin permission, the balance
 * of another online player. Message text comes from the plugin config with built-in fallbacks, and
 * tab completion suggests online player names only to senders who may look up others.
 */
package com.yourname.moneysystem.commands;

import com.yourname.moneysystem.MoneySystem;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * أمر /balance - عرض رصيد اللاعب
 */
public class BalanceCommand implements CommandExecutor, TabCompleter {

    private final MoneySystem plugin;

    public BalanceCommand(MoneySystem plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {

        // No arguments means the sender's own balance and one argument means another player's; two
        // or more arguments match neither branch and end silently at the final return.
        if (args.length == 0) {
            // عرض رصيد اللاعب نفسه
            if (!(sender instanceof Player)) {
                // Own-balance lookup needs a player UUID, so the console and command blocks are
                // refused here.
                sender.sendMessage("§cهذا الأمر للاعبين فقط!");
                return true;
            }

            Player player = (Player) sender;
            double balance = plugin.getEconomyManager().getBalance(player.getUniqueId());

            // The config template may contain {prefix} and {balance}; the second argument is used
            // only when the key is missing.
            String msg = plugin.getConfig().getString("messages.balance.your-balance",
                    "{prefix}§eرصيدك الحالي: §a{balance} عملة");
            // The prefix is fixed in code rather than read from config, and the balance is cast to
            // int before grouping, so 1234567.89 is shown as "1,234,567" with the fraction
            // dropped.
            msg = msg.replace("{prefix}", "§6[MoneySystem] §r")
                    .replace("{balance}", String.format("%,d", (int) balance));

            player.sendMessage(msg);

            // عرض الرصيد أيضاً
            plugin.getEconomyManager().showBalanceOnly(player);

        } else if (args.length == 1) {
            // عرض رصيد لاعب آخر
            if (!sender.hasPermission("moneysystem.admin.balance")) {
                sender.sendMessage("§cليس لديك صلاحية لهذا الأمر!");
                return true;
            }

            // Bukkit.getPlayer only finds online players, so the balance of an offline player
            // cannot be viewed through this command.
            Player target = Bukkit.getPlayer(args[0]);
            if (target == null) {
                sender.sendMessage("§cاللاعب غير موجود!");
                return true;
            }

            double balance = plugin.getEconomyManager().getBalance(target.getUniqueId());

            String msg = plugin.getConfig().getString("messages.balance.other-balance",
                    "{prefix}§eرصيد §6{player}§e: §a{balance} عملة");
            msg = msg.replace("{prefix}", "§6[MoneySystem] §r")
                    .replace("{player}", target.getName())
                    .replace("{balance}", String.format("%,d", (int) balance));

            sender.sendMessage(msg);
        }

        // Returning true in every path stops Bukkit from printing the command's usage text.
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Names are suggested only for the first argument and only to senders with the admin
        // balance permission; matching ignores case, so "st" suggests "Steve".
        if (args.length == 1 && sender.hasPermission("moneysystem.admin.balance")) {
            return Bukkit.getOnlinePlayers().stream()
                    .map(Player::getName)
                    .filter(name -> name.toLowerCase().startsWith(args[0].toLowerCase()))
                    .collect(Collectors.toList());
        }
        return new ArrayList<>();
    }
}
