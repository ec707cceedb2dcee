// Stand-in for the Bukkit API (not part of the plug-in): a metadata value that never changes.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public class FixedMetadataValue implements MetadataValue {
    private final Plugin owningPlugin;
    private final Object value;

    public FixedMetadataValue(Plugin owningPlugin, Object value) { this.owningPlugin = owningPlugin; this.value = value; }

    public Object value() { return value; }
    public Plugin getOwningPlugin() { return owningPlugin; }
    public String asString() { return value == null ? "" : value.toString(); }

    public int asInt() {
        if (value instanceof Number n) return n.intValue();
        // Bukkit gives 0 for Booleans.
        if (value instanceof Boolean b) return b ? 1 : 0;
        try { return Integer.parseInt(asString()); } catch (NumberFormatException e) { return 0; }
    }

    public boolean asBoolean() {
        if (value instanceof Boolean b) return b;
        if (value instanceof Number n) return n.intValue() != 0;
        // Bukkit gives true for other non-null, non-string values.
        return Boolean.parseBoolean(asString());
    }
}
