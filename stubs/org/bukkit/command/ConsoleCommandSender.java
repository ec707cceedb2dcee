// Stand-in for the Bukkit API (not part of the plug-in): the server console, which has every permission.
package org.bukkit.command;

import org.bukkit.Server;

public class ConsoleCommandSender implements CommandSender {
    private final Server server;

    public ConsoleCommandSender(Server server) { this.server = server; }

    public void sendMessage(String message) { for (String line : message.split("\n", -1)) server.print("[console] " + line); }
    public boolean hasPermission(String name) { return true; }
    public String getName() { return "CONSOLE"; }
}
