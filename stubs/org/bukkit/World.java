// Stand-in for the Bukkit API (not part of the plug-in): a world with a block map and entities.
package org.bukkit;

import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.block.Block;
import org.bukkit.entity.*;
import org.bukkit.inventory.ItemStack;

public class World {
    private final Server server;
    private final String name;
    private final Map<List<Integer>, Material> blocks = new ConcurrentHashMap<>();
    private final List<Entity> entities = new CopyOnWriteArrayList<>();

    public World(Server server, String name) { this.server = server; this.name = name; }

    public String getName() { return name; }

    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }
    public Block getBlockAt(Location l) { return getBlockAt(l.getBlockX(), l.getBlockY(), l.getBlockZ()); }

    /** Non-API: the block map behind Block. */
    public Material type(int x, int y, int z) { return blocks.getOrDefault(List.of(x, y, z), Material.AIR); }
    public void type(int x, int y, int z, Material m) {
        if (m == Material.AIR) blocks.remove(List.of(x, y, z)); else blocks.put(List.of(x, y, z), m);
    }

    /**
     * Fires no spawn event, where Bukkit fires one, such as CreatureSpawnEvent, that can cancel
     * the spawn.
     */
    public Entity spawnEntity(Location loc, EntityType type) {
        Location at = at(loc);
        Entity e = switch (type) {
            case VILLAGER -> new Villager(at);
            case ARMOR_STAND -> new ArmorStand(at);
            case ITEM -> new Item(at, new ItemStack(Material.AIR));
            case PLAYER -> throw new IllegalArgumentException("Cannot spawn a player");
            default -> new LivingEntity(type, at);
        };
        entities.add(e);
        return e;
    }

    public Item dropItem(Location loc, ItemStack item) {
        Item e = new Item(at(loc), item);
        entities.add(e);
        return e;
    }

    private Location at(Location l) { return new Location(this, l.getX(), l.getY(), l.getZ(), l.getYaw(), l.getPitch()); }

    public List<Entity> getEntities() {
        entities.removeIf(Entity::isDead);
        List<Entity> list = new ArrayList<>(entities);
        for (Player p : server.getOnlinePlayers()) if (p.getWorld() == this) list.add(p);
        return list;
    }

    public Collection<Entity> getNearbyEntities(Location l, double x, double y, double z) {
        List<Entity> list = new ArrayList<>();
        for (Entity e : getEntities()) {
            Location o = e.getLocation();
            // Compares positions only, where Bukkit tests each entity's bounding box, so a large
            // entity just out of range is missed here.
            if (Math.abs(o.getX() - l.getX()) <= x && Math.abs(o.getY() - l.getY()) <= y && Math.abs(o.getZ() - l.getZ()) <= z) list.add(e);
        }
        return list;
    }
}
