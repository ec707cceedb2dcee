/*
 * Handles /money, dispatching a lowercased first argument to admin balance edits (give, set, take,
 * reset), the leaderboard, admin maintenance actions, the shop and quest GUIs, or the help screen.
 * Each admin branch checks its own permission before validating arguments, and the balance helpers
 * parse whole-number amounts and then notify both the sender and, when online, the target. The
 * shop and quest entries honour config flags that limit the GUIs to villagers, and the help screen
 * and tab completion apply the same flags. The leaderboard query runs on an async task, and the
 * replies are sent from a task scheduled back on the main thread.
 */
package com.yourname.moneysystem.commands;

import com.yourname.moneysystem.MoneySystem;
import com.yourname.moneysystem.gui.QuestGUI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class MoneyCommand implements CommandExecutor, TabCompleter {

    private final MoneySystem plugin;

    public MoneyCommand(MoneySystem plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {

        if (args.length == 0) {
            sendHelp(sender);
            return true;
        }

        // Lowercasing lets "GIVE" or "Give" reach the same branch as "give".
        String subCommand = args[0].toLowerCase();

        switch (subCommand) {
            case "give":
                // The permission check comes before the argument-count check, so a sender without
                // permission gets the no-permission message even when arguments are missing.
                if (!sender.hasPermission("moneysystem.admin.give")) {
                    plugin.getMessageUtil().send(sender, "no-permission");
                    return true;
                }
                // Only args[1] and args[2] are used; any further words are ignored.
                if (args.length < 3) {
                    sender.sendMessage("§cUsage: /money give <player> <amount>");
                    return true;
                }
                handleGive(sender, args[1], args[2]);
                break;

            case "set":
                if (!sender.hasPermission("moneysystem.admin.set")) {
                    plugin.getMessageUtil().send(sender, "no-permission");
                    return true;
                }
                if (args.length < 3) {
                    sender.sendMessage("§cUsage: /money set <player> <amount>");
                    return true;
                }
                handleSet(sender, args[1], args[2]);
                break;

            case "take":
                if (!sender.hasPermission("moneysystem.admin.take")) {
                    plugin.getMessageUtil().send(sender, "no-permission");
                    return true;
                }
                if (args.length < 3) {
                    sender.sendMessage("§cUsage: /money take <player> <amount>");
                    return true;
                }
                handleTake(sender, args[1], args[2]);
                break;

            case "top":
                if (!sender.hasPermission("moneysystem.top")) {
                    plugin.getMessageUtil().send(sender, "no-permission");
                    return true;
                }
                handleTop(sender);
                break;

            case "reset":
                if (!sender.hasPermission("moneysystem.admin.reset")) {
                    plugin.getMessageUtil().send(sender, "no-permission");
                    return true;
                }
                if (args.length < 2) {
                    sender.sendMessage("§cUsage: /money reset <player>");
                    return true;
                }
                handleReset(sender, args[1]);
                break;

            case "admin":
                // One permission covers all three admin actions.
                if (!sender.hasPermission("moneysystem.admin")) {
                    plugin.getMessageUtil().send(sender, "no-permission");
                    return true;
                }
                if (args.length < 2) {
                    sender.sendMessage("§cUsage: /money admin <resetquests|resetshop|reload>");
                    return true;
                }
                String action = args[1].toLowerCase();
                switch (action) {
                    case "resetquests":
                        plugin.getQuestManager().forceReset();
                        sender.sendMessage("§a✔ Quests forced reset successfully.");
                        break;
                    case "resetshop":
                        // Only announces the restock; no shop state is changed here
                        Bukkit.broadcastMessage("§a§l🛒 Shop has been restocked! New deals available.");
                        sender.sendMessage("§a✔ Shop restock simulated.");
                        break;
                    // This reload refreshes only the main config and the shop manager, whereas the
                    // root command's reload also reloads the messages file and the message
                    // utility.
                    case "reload":
                        plugin.reloadConfig();
                        plugin.getShopManager().reload();
                        sender.sendMessage("§a✔ Configuration reloaded.");
                        break;
                    default:
                        sender.sendMessage("§cUnknown admin action.");
                        return true;
                }
                break;

            case "shop":
                // When the flag is true only holders of moneysystem.admin bypass it; a missing key
                // counts as false, so the GUI is open to everyone by default.
                if (plugin.getConfig().getBoolean("shop.restrict-gui-to-villager", false)
                        && !sender.hasPermission("moneysystem.admin")) {
                    sender.sendMessage("§c⚠ You must find the Shop Villager to open this!");
                    return true;
                }
                // A non-player sender passes the restriction check but nothing is opened and no
                // message is sent.
                if (sender instanceof Player) {
                    plugin.getVillagerManager().openVillagerShop((Player) sender, null);
                }
                break;
            case "quests":
                if (plugin.getConfig().getBoolean("quests.restrict-gui-to-villager", false)
                        && !sender.hasPermission("moneysystem.admin")) {
                    sender.sendMessage("§c⚠ You must find the Quest Villager to open this!");
                    return true;
                }
                if (sender instanceof Player) {
                    new QuestGUI(plugin, (Player) sender).open();
                }
                break;

            case "help":
                sendHelp(sender);
                break;

            // An unknown sub-command shows the help screen instead of an error.
            default:
                sendHelp(sender);
                break;
        }

        return true;
    }

    private void handleGive(CommandSender sender, String playerName, String amountStr) {
        // Bukkit.getOfflinePlayer by name returns an object rather than null, so no
        // player-not-found message exists here; the target UUID is whatever Bukkit resolves for
        // the name.
        OfflinePlayer target = Bukkit.getOfflinePlayer(playerName);

        try {
            // Integer.parseInt rejects decimals such as "2.5" and values above 2147483647, which
            // land in the catch below as "Invalid amount".
            int amount = Integer.parseInt(amountStr);
            // Zero and negative amounts are refused for give, so give cannot reduce a balance.
            if (amount <= 0) {
                sender.sendMessage("§cAmount must be > 0");
                return;
            }

            plugin.getEconomyManager().addMoney(target.getUniqueId(), amount);
            plugin.getMessageUtil().send(sender, "admin.give-success",
                    "{player}", playerName,
                    "{amount}", String.valueOf(amount));

            // The target is told only when online; offline targets get no later notice from this
            // method.
            if (target.isOnline()) {
                plugin.getMessageUtil().send((Player) target, "admin.received",
                        "{amount}", String.valueOf(amount));
            }
        } catch (NumberFormatException e) {
            sender.sendMessage("§cInvalid amount");
        }
    }

    private void handleSet(CommandSender sender, String playerName, String amountStr) {
        OfflinePlayer target = Bukkit.getOfflinePlayer(playerName);

        try {
            int amount = Integer.parseInt(amountStr);
            // Unlike give and take, zero is allowed here, so "/money set Steve 0" empties a
            // balance.
            if (amount < 0) {
                sender.sendMessage("§cAmount must be >= 0");
                return;
            }

            plugin.getEconomyManager().setBalance(target.getUniqueId(), amount);
            plugin.getMessageUtil().send(sender, "admin.set-success",
                    "{player}", playerName,
                    "{amount}", String.valueOf(amount));

            if (target.isOnline()) {
                plugin.getMessageUtil().send((Player) target, "admin.balance-set",
                        "{amount}", String.valueOf(amount));
            }
        } catch (NumberFormatException e) {
            sender.sendMessage("§cInvalid amount");
        }
    }

    private void handleTake(CommandSender sender, String playerName, String amountStr) {
        OfflinePlayer target = Bukkit.getOfflinePlayer(playerName);

        try {
            int amount = Integer.parseInt(amountStr);
            if (amount <= 0) {
                sender.sendMessage("§cAmount must be > 0");
                return;
            }

            // The balance is checked before removing, so this command never takes more than the
            // player holds: with a balance of 30, "take 50" is refused and nothing changes.
            double currentBalance = plugin.getEconomyManager().getBalance(target.getUniqueId());
            if (currentBalance < amount) {
                sender.sendMessage("§cPlayer does not have enough money");
                return;
            }

            plugin.getEconomyManager().removeMoney(target.getUniqueId(), amount);
            plugin.getMessageUtil().send(sender, "admin.take-success",
                    "{player}", playerName,
                    "{amount}", String.valueOf(amount));

            if (target.isOnline()) {
                plugin.getMessageUtil().send((Player) target, "admin.taken",
                        "{amount}", String.valueOf(amount));
            }
        } catch (NumberFormatException e) {
            sender.sendMessage("§cInvalid amount");
        }
    }

    private void handleTop(CommandSender sender) {
        // Fetch top balances off the main thread
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            // The top-10 query runs on an async task, keeping a possibly slow lookup off the
            // server thread.
            Map<UUID, Double> topPlayers = plugin.getEconomyManager().getTopBalances(10);

            // Return to main thread to send message
            plugin.getServer().getScheduler().runTask(plugin, () -> {
                sender.sendMessage("§6§l✦ Richest Players ✦");
                sender.sendMessage("");

                // Ranks follow the iteration order of the map returned by getTopBalances, so the
                // listing is only as ordered as that map.
                int rank = 1;
                for (Map.Entry<UUID, Double> entry : topPlayers.entrySet()) {
                    UUID uuid = entry.getKey();
                    double balance = entry.getValue();
                    OfflinePlayer player = Bukkit.getOfflinePlayer(uuid);

                    // The first three ranks get medal symbols and later ranks show as "#4", "#5"
                    // and so on.
                    String medal = switch (rank) {
                        case 1 -> "§6🥇";
                        case 2 -> "§7🥈";
                        case 3 -> "§c🥉";
                        default -> "§e#" + rank;
                    };

                    sender.sendMessage(medal + " §f" + player.getName() +
                            " §7- §a" + plugin.getMessageUtil().formatMoney((int) balance) + " coins");
                    rank++;
                }

                sender.sendMessage("");
            });
        });
    }

    private void handleReset(CommandSender sender, String playerName) {
        OfflinePlayer target = Bukkit.getOfflinePlayer(playerName);

        // Reset means setting the balance to economy.starting-balance, falling back to 50 when the
        // key is missing.
        int startingBalance = plugin.getConfig().getInt("economy.starting-balance", 50);
        plugin.getEconomyManager().setBalance(target.getUniqueId(), startingBalance);

        plugin.getMessageUtil().send(sender, "admin.reset-success", "{player}", playerName);

        if (target.isOnline()) {
            plugin.getMessageUtil().send((Player) target, "admin.balance-reset");
        }
    }

    /**
     * The help screen hides the shop and quests lines when their villager-only flags are set, and
     * lists the top line only to senders with moneysystem.top.
     */
    private void sendHelp(CommandSender sender) {
        sender.sendMessage("§8§m--------------------------------");
        sender.sendMessage("      §6§lMoneySystem Help");
        sender.sendMessage("§8§m--------------------------------");
        sender.sendMessage("§6Player Commands:");
        if (sender.hasPermission("moneysystem.top"))
            sender.sendMessage(" §e/money top       §7View richest players");
        sender.sendMessage(" §e/money help      §7Show this help menu");

        if (!plugin.getConfig().getBoolean("shop.restrict-gui-to-villager", false))
            sender.sendMessage(" §e/money shop      §7Open shop GUI");

        if (!plugin.getConfig().getBoolean("quests.restrict-gui-to-villager", false))
            sender.sendMessage(" §e/money quests    §7Open quests GUI");

        // The admin block is gated on moneysystem.admin alone, while each admin sub-command itself
        // checks its own, more specific permission.
        if (sender.hasPermission("moneysystem.admin")) {
            sender.sendMessage("");
            sender.sendMessage("§cAdmin Commands:");
            sender.sendMessage(" §c/money give <p> <a>   §7Give money");
            sender.sendMessage(" §c/money take <p> <a>   §7Take money");
            sender.sendMessage(" §c/money set <p> <a>    §7Set balance");
            sender.sendMessage(" §c/money reset <p>      §7Reset player");
            sender.sendMessage(" §c/money admin resetquests §7Force quest reset");
            sender.sendMessage(" §c/money admin resetshop   §7Force shop reset");
            sender.sendMessage(" §c/money admin reload      §7Reload config");
        }
        sender.sendMessage("§8§m--------------------------------");
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // The first argument gets sub-command names, the second argument after "admin" gets the
        // three admin actions, and any other second argument gets online player names unless the
        // first word is top or help.
        if (args.length == 1) {
            // give, set, take and reset are suggested to every sender regardless of permission;
            // only "admin" is gated, and shop and quests are hidden when their villager-only flags
            // are on.
            List<String> subCommands = new ArrayList<>(Arrays.asList("give", "set", "take", "top", "reset", "help"));

            if (sender.hasPermission("moneysystem.admin")) {
                subCommands.add("admin");
            }

            if (!plugin.getConfig().getBoolean("shop.restrict-gui-to-villager", false)) {
                subCommands.add("shop");
            }

            if (!plugin.getConfig().getBoolean("quests.restrict-gui-to-villager", false)) {
                subCommands.add("quests");
            }

            // The typed text is lowercased and the suggestions are all lowercase, so "GI" still
            // suggests "give".
            return subCommands.stream()
                    .filter(s -> s.startsWith(args[0].toLowerCase()))
                    .collect(Collectors.toList());
        } else if (args.length == 2 && args[0].equalsIgnoreCase("admin")) {
            // These actions are suggested without a permission check; onCommand still enforces
            // moneysystem.admin when one is run.
            return Arrays.asList("resetquests", "resetshop", "reload").stream()
                    .filter(s -> s.startsWith(args[1].toLowerCase()))
                    .collect(Collectors.toList());
        } else if (args.length == 2
                && !args[0].equalsIgnoreCase("top")
                && !args[0].equalsIgnoreCase("admin")
                && !args[0].equalsIgnoreCase("help")) {
            // Players
            return Bukkit.getOnlinePlayers().stream()
                    .map(Player::getName)
                    .filter(name -> name.toLowerCase().startsWith(args[1].toLowerCase()))
                    .collect(Collectors.toList());
        }

        return new ArrayList<>();
    }
}
