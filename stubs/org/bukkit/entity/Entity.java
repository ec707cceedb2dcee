// Stand-in for the Bukkit API (not part of the plug-in): an entity in a world, with metadata.
package org.bukkit.entity;

import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import org.bukkit.*;
import org.bukkit.metadata.*;
import org.bukkit.plugin.Plugin;

public class Entity implements Metadatable {
    private final UUID id;
    private final EntityType type;
    private final Map<String, List<MetadataValue>> metadata = new ConcurrentHashMap<>();
    private Location location;
    private volatile boolean dead;
    private String customName;
    private boolean customNameVisible, invulnerable, silent, persistent, gravity = true;

    public Entity(EntityType type, Location location) { this(type, location, UUID.randomUUID()); }

    public Entity(EntityType type, Location location, UUID id) {
        this.type = type;
        this.location = location.clone();
        this.id = id;
    }

    public UUID getUniqueId() { return id; }
    public EntityType getType() { return type; }
    public Location getLocation() { return location.clone(); }
    public World getWorld() { return location.getWorld(); }
    /**
     * Always moves the entity and returns true, even after remove(), where Bukkit returns false
     * for a removed entity or one with passengers.
     */
    public boolean teleport(Location to) { location = to.clone(); return true; }
    /**
     * Only marks the entity dead, and World drops it the next time its entity list is read.
     */
    public void remove() { dead = true; }
    public boolean isDead() { return dead; }
    public void setCustomName(String name) { customName = name; }
    public void setCustomNameVisible(boolean flag) { customNameVisible = flag; }
    public void setInvulnerable(boolean flag) { invulnerable = flag; }
    public void setSilent(boolean flag) { silent = flag; }
    public void setPersistent(boolean flag) { persistent = flag; }
    public void setGravity(boolean flag) { gravity = flag; }

    public void setMetadata(String key, MetadataValue value) {
        List<MetadataValue> values = metadata.computeIfAbsent(key, k -> new ArrayList<>());
        synchronized (values) {
            values.removeIf(v -> v.getOwningPlugin() == value.getOwningPlugin());
            values.add(value);
        }
    }

    public List<MetadataValue> getMetadata(String key) {
        List<MetadataValue> values = metadata.get(key);
        if (values == null) return Collections.emptyList();
        synchronized (values) { return Collections.unmodifiableList(new ArrayList<>(values)); }
    }

    public boolean hasMetadata(String key) { return !getMetadata(key).isEmpty(); }

    public void removeMetadata(String key, Plugin owningPlugin) {
        List<MetadataValue> values = metadata.get(key);
        if (values != null) synchronized (values) { values.removeIf(v -> v.getOwningPlugin() == owningPlugin); }
    }
}
