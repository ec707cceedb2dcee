// Stand-in for the Bukkit API (not part of the plug-in): the in-memory server (worlds, players, commands).
package org.bukkit;

import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.Consumer;
import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.*;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
    private final Consumer<String> out;
    private final Map<String, World> worlds = new ConcurrentHashMap<>();
    private final List<Player> online = new CopyOnWriteArrayList<>();
    private final Map<UUID, String> seen = new ConcurrentHashMap<>();
    private final BukkitScheduler scheduler = new BukkitScheduler(this);
    private final PluginManager pluginManager = new PluginManager(this);
    private final ConsoleCommandSender console = new ConsoleCommandSender(this);
    /** Non-API: operators by UUID, and the command map (names, aliases and "plugin:name"). */
    public final Set<UUID> ops = ConcurrentHashMap.newKeySet();
    public final Map<String, PluginCommand> commands = new ConcurrentHashMap<>();

    public Server(Consumer<String> out) { this.out = out; }

    /** Non-API: one line of server output. */
    public void print(String line) { out.accept(line); }

    /** Non-API: the world of that name, created when missing. */
    public World world(String name) { return worlds.computeIfAbsent(name, n -> new World(this, n)); }

    /** Non-API: the online player of that name, joining (PlayerJoinEvent) when not online. */
    public Player join(String name) {
        Player p = getPlayerExact(name);
        if (p != null) return p;
        p = new Player(name, new Location(world("world"), 0.5, 64, 0.5));
        seen.put(p.getUniqueId(), name);
        online.add(p);
        pluginManager.callEvent(new PlayerJoinEvent(p));
        return p;
    }

    public BukkitScheduler getScheduler() { return scheduler; }
    public PluginManager getPluginManager() { return pluginManager; }
    public ConsoleCommandSender getConsoleSender() { return console; }
    public World getWorld(String name) { return worlds.get(name); }
    public Collection<? extends Player> getOnlinePlayers() { return Collections.unmodifiableList(online); }

    /** Non-API: the player leaves. */
    public void quit(Player p) { online.remove(p); }

    public Player getPlayerExact(String name) {
        for (Player p : online) if (p.getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    /** The player of that name, else the online player with the shortest name that begins with it. */
    public Player getPlayer(String name) {
        Player found = getPlayerExact(name);
        if (found != null) return found;
        String prefix = name.toLowerCase(Locale.ROOT);
        for (Player p : online) {
            if (p.getName().toLowerCase(Locale.ROOT).startsWith(prefix) && (found == null || p.getName().length() < found.getName().length())) found = p;
        }
        return found;
    }

    @Deprecated
    public OfflinePlayer getOfflinePlayer(String name) {
        Player p = getPlayerExact(name);
        if (p != null) return p;
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        seen.putIfAbsent(id, name);
        return new Offline(id, name);
    }

    public OfflinePlayer getOfflinePlayer(UUID id) {
        for (Player p : online) if (p.getUniqueId().equals(id)) return p;
        return new Offline(id, seen.get(id));
    }

    /**
     * Counts every online player plus the console as recipients, unlike Bukkit, which counts only
     * those holding the user broadcast permission.
     */
    public int broadcastMessage(String message) {
        for (String line : message.split("\n", -1)) print("[broadcast] " + line);
        return online.size() + 1;
    }

    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        if (size <= 0 || size > 54 || size % 9 != 0) throw new IllegalArgumentException("Chests must have a size that is a multiple of 9 between 9 and 54!");
        return new Inventory(owner, size, title, InventoryType.CHEST);
    }

    public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase(Locale.ENGLISH)); }

    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ");
        PluginCommand command = parts.length == 0 ? null : getPluginCommand(parts[0]);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        return true;
    }

    private final class Offline implements OfflinePlayer {
        private final UUID id;
        private final String name;
        Offline(UUID id, String name) { this.id = id; this.name = name; }
        public UUID getUniqueId() { return id; }
        public String getName() { return name; }
        public boolean isOnline() { return false; }
        public boolean isOp() { return ops.contains(id); }
        public void setOp(boolean value) { if (value) ops.add(id); else ops.remove(id); }
        @Override public boolean equals(Object o) { return o instanceof OfflinePlayer other && id.equals(other.getUniqueId()); }
        @Override public int hashCode() { return id.hashCode(); }
    }
}
