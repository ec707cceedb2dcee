// Stand-in for the Bukkit API (not part of the plug-in): something that can run commands.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);
    boolean hasPermission(String name);
    String getName();
}
