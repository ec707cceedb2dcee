// Stand-in for the Bukkit API (not part of the plug-in): a metadata value owned by a plug-in.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public interface MetadataValue {
    Object value();
    int asInt();
    boolean asBoolean();
    String asString();
    Plugin getOwningPlugin();
}
