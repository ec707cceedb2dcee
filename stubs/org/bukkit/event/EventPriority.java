// Stand-in for the Bukkit API (not part of the plug-in): handler order, first to last.
package org.bukkit.event;

public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
