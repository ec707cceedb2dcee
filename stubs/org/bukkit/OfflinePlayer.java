// Stand-in for the Bukkit API (not part of the plug-in): a player who may be offline.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    UUID getUniqueId();
    String getName();
    boolean isOnline();
    boolean isOp();
    void setOp(boolean value);
}
