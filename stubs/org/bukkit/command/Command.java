// Stand-in for the Bukkit API (not part of the plug-in): a named command with usage text.
package org.bukkit.command;

import java.util.*;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public abstract class Command {
    private final String name;
    private String description = "";
    private String usageMessage;
    private List<String> aliases = new ArrayList<>();

    protected Command(String name) { this.name = name; this.usageMessage = "/" + name; }

    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);

    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        List<String> names = new ArrayList<>();
        if (args.length == 0) return names;
        String last = args[args.length - 1].toLowerCase(Locale.ROOT);
        // Offers each online player whose name starts with the last argument, where Bukkit also
        // leaves out players the sending player cannot see.
        for (Player p : Bukkit.getOnlinePlayers()) if (p.getName().toLowerCase(Locale.ROOT).startsWith(last)) names.add(p.getName());
        names.sort(String.CASE_INSENSITIVE_ORDER);
        return names;
    }

    public String getName() { return name; }
    public String getDescription() { return description; }
    public String getUsage() { return usageMessage; }
    public List<String> getAliases() { return aliases; }
    public Command setDescription(String description) { this.description = description == null ? "" : description; return this; }
    public Command setUsage(String usage) { this.usageMessage = usage == null ? "" : usage; return this; }
    public Command setAliases(List<String> aliases) { this.aliases = new ArrayList<>(aliases); return this; }
}
