// Stand-in for the Bukkit API (not part of the plug-in): a configuration section kept in an ordered map.
package org.bukkit.configuration;

import java.util.*;

public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();

    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        map.forEach((k, v) -> {
            keys.add(k);
            if (deep && v instanceof ConfigurationSection s) for (String c : s.getKeys(true)) keys.add(k + "." + c);
        });
        return keys;
    }

    public boolean contains(String path) { return get(path) != null; }
    public Object get(String path) { return get(path, null); }

    /**
     * Looks only in this section's own maps, where Bukkit falls back to the configuration's
     * default section before returning def.
     */
    public Object get(String path, Object def) {
        if (path.isEmpty()) return this;
        MemorySection s = this;
        int i;
        while ((i = path.indexOf('.')) >= 0) {
            if (!(s.map.get(path.substring(0, i)) instanceof MemorySection child)) return def;
            s = child;
            path = path.substring(i + 1);
        }
        Object v = s.map.get(path);
        return v == null ? def : v;
    }

    public void set(String path, Object value) {
        MemorySection s = this;
        int i;
        while ((i = path.indexOf('.')) >= 0) {
            String k = path.substring(0, i);
            Object child = s.map.get(k);
            if (!(child instanceof MemorySection)) {
                if (value == null) return;
                s.map.put(k, child = new MemorySection());
            }
            s = (MemorySection) child;
            path = path.substring(i + 1);
        }
        if (value == null) s.map.remove(path); else s.map.put(path, value);
    }

    public ConfigurationSection getConfigurationSection(String path) { return get(path) instanceof ConfigurationSection s ? s : null; }
    public String getString(String path) { return getString(path, null); }

    public String getString(String path, String def) {
        Object v = get(path);
        return v == null || v instanceof ConfigurationSection ? def : v.toString();
    }

    public int getInt(String path, int def) { return get(path) instanceof Number n ? n.intValue() : def; }
    public double getDouble(String path, double def) { return get(path) instanceof Number n ? n.doubleValue() : def; }
    public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean b ? b : def; }
    public List<?> getList(String path) { return get(path) instanceof List<?> l ? l : null; }

    protected Map<String, Object> toMap() {
        Map<String, Object> out = new LinkedHashMap<>();
        map.forEach((k, v) -> out.put(k, v instanceof MemorySection s ? s.toMap() : v));
        return out;
    }

    /** Reads a loaded YAML map: nested maps become sections, maps inside lists stay maps. */
    protected void fromMap(Map<?, ?> source) {
        source.forEach((k, v) -> {
            if (v instanceof Map<?, ?> m) {
                MemorySection child = new MemorySection();
                child.fromMap(m);
                map.put(String.valueOf(k), child);
            } else map.put(String.valueOf(k), v);
        });
    }
}
