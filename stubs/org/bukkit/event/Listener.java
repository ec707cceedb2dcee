// Stand-in for the Bukkit API (not part of the plug-in): marks a class holding event handlers.
package org.bukkit.event;

public interface Listener {
}
