// Stand-in for the Bukkit API (not part of the plug-in): typed key/value data stored on item meta.
package org.bukkit.persistence;

import java.util.HashMap;
import java.util.Map;
import org.bukkit.NamespacedKey;

public class PersistentDataContainer {
    private final Map<NamespacedKey, Object> values = new HashMap<>();

    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        if (value == null) throw new IllegalArgumentException("value cannot be null");
        // Stores the value unconverted; Bukkit runs it through the type's toPrimitive, and get
        // through fromPrimitive.
        values.put(key, type.getPrimitiveType().cast(value));
    }

    public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) { return type.getPrimitiveType().isInstance(values.get(key)); }

    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        Object v = values.get(key);
        if (v == null) return null;
        if (!type.getPrimitiveType().isInstance(v)) throw new IllegalArgumentException("The found tag for " + key + " is not of type " + type.getPrimitiveType().getSimpleName());
        return type.getComplexType().cast(v);
    }

    public void remove(NamespacedKey key) { values.remove(key); }

    /** Non-API: a copy for cloned item meta. */
    public PersistentDataContainer copy() {
        PersistentDataContainer c = new PersistentDataContainer();
        c.values.putAll(values);
        return c;
    }

    @Override public boolean equals(Object o) { return o instanceof PersistentDataContainer c && values.equals(c.values); }
    @Override public int hashCode() { return values.hashCode(); }
}
