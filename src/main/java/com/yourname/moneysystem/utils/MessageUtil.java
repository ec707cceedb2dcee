/*
 * Sends configured texts and formats numbers and durations. The messages object is cached, so
 * after the plugin re-reads messages.yml, reload here must be called or the old texts keep being
 * sent.
 */
package com.yourname.moneysystem.utils;

import com.yourname.moneysystem.MoneySystem;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * Sends the texts of messages.yml with the prefix, placeholder values and & colour codes.
 */
public class MessageUtil {

    private final MoneySystem plugin;
    private FileConfiguration messages;

    public MessageUtil(MoneySystem plugin) {
        this.plugin = plugin;
        reload();
    }

    public void reload() {
        messages = plugin.getMessagesConfig();
    }

    /**
     * Placeholders come in pairs, e.g. send(player, "admin.received", "{amount}", "100").
     */
    public void send(CommandSender sender, String key, String... placeholders) {
        // A missing key is sent as the key itself, and a missing prefix as nothing.
        String message = messages.getString("prefix", "") + messages.getString(key, key);
        // An unpaired last placeholder is ignored; three arguments, for example, apply only the
        // first pair.
        for (int i = 0; i + 1 < placeholders.length; i += 2) {
            message = message.replace(placeholders[i], placeholders[i + 1]);
        }
        // Colours are translated after the replacing, so & codes inside placeholder values become
        // colours too.
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', message));
    }

    public String formatMoney(int amount) {
        // Groups digits with the default locale's separator, for example 1000000 as 1,000,000 in
        // English.
        return String.format("%,d", amount);
    }

    public String formatTime(long millis) {
        // For example, 3725000 ms gives 1h 2m 5s and 61000 ms gives 1m 1s. Zero inner units stay,
        // so 3600000 ms gives 1h 0m 0s.
        long seconds = millis / 1000;
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        if (hours > 0) return hours + "h " + minutes + "m " + seconds % 60 + "s";
        if (minutes > 0) return minutes + "m " + seconds % 60 + "s";
        return seconds + "s";
    }
}
