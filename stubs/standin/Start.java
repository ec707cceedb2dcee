// Stand-in server (not part of the plug-in): boots the plug-in on the in-memory server and runs scripted input lines.
package standin;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import org.bukkit.*;
import org.bukkit.block.Block;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.*;
import org.bukkit.event.*;
import org.bukkit.event.block.*;
import org.bukkit.event.entity.*;
import org.bukkit.event.inventory.*;
import org.bukkit.event.player.*;
import org.bukkit.inventory.*;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class Start {
    /** Player actions with their argument counts. */
    private static final String ACTIONS = " show0 close0 quit0 use0 interact0 attack0 click1 kill1 break1 fish1 eat1 pickup2 craft2 put3 tp3 look3 block4 ";

    private final List<String> captured = new ArrayList<>();
    private boolean capturing;
    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private JavaPlugin plugin;

    public static void main(String[] args) throws IOException {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        Start start = boot(new File(args.length > 0 ? args[0] : "server"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) start.run(line);
        start.stop();
        System.exit(0);
    }

    public static Start boot(File folder) {
        Start s = new Start();
        s.server = new Server(s::print);
        Bukkit.setServer(s.server);
        s.server.world("world");
        try (InputStream in = Start.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IllegalStateException("plugin.yml is not on the classpath");
            s.description = new PluginDescriptionFile(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        s.dataFolder = new File(folder, "plugins/" + s.description.getName());
        s.enable();
        s.pump();
        return s;
    }

    public JavaPlugin plugin() { return plugin; }
    public Server server() { return server; }

    public void stop() {
        server.getPluginManager().disablePlugin(plugin);
        pump();
    }

    public List<String> run(String... lines) {
        synchronized (captured) { captured.clear(); capturing = true; }
        try {
            for (String line : lines) {
                try {
                    line(line.endsWith("\r") ? line.substring(0, line.length() - 1) : line);
                } catch (Throwable e) {
                    e.printStackTrace();
                    print("[server] error: " + (e.getMessage() != null ? e.getMessage() : e.toString()));
                }
                pump();
            }
            synchronized (captured) { return new ArrayList<>(captured); }
        } finally {
            synchronized (captured) { capturing = false; }
        }
    }

    private void print(String line) {
        synchronized (captured) { if (capturing) captured.add(line); }
        System.out.println(line);
    }

    private void enable() {
        try {
            plugin = (JavaPlugin) Class.forName(description.getMain(), true, Start.class.getClassLoader()).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + description.getMain(), e);
        }
        plugin.init(server, description, dataFolder);
        plugin.onLoad();
        server.getPluginManager().enablePlugin(plugin);
    }

    /** Waits for background work, then runs the main-thread tasks due now, until neither is pending. */
    private void pump() {
        do settle(); while (server.getScheduler().runDueTasks());
    }

    private void settle() {
        try {
            if (!server.getScheduler().awaitAsync(30_000)) System.err.println("[stand-in] async tasks still running after 30 s");
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @SuppressWarnings("deprecation")
    private void line(String line) {
        if (line.isBlank() || line.startsWith("#")) return;
        String[] w = line.split(" ");
        if (line.startsWith("/")) {
            server.dispatchCommand(server.getConsoleSender(), line.substring(1));
        } else if (w[0].equals("op") && w.length == 2) {
            server.getOfflinePlayer(w[1]).setOp(true);
            print("[server] " + w[1] + " is op");
        } else if (line.equals("reload")) {
            // Reload builds a new instance through the same class loader, so static fields of the
            // plug-in keep their values, unlike a Bukkit reload, which loads the classes again in
            // a fresh loader.
            server.getPluginManager().disablePlugin(plugin);
            pump();
            enable();
        } else if (w[0].equals("wait") && w.length == 2) {
            for (int i = Integer.parseInt(w[1]); i > 0; i--) {
                server.getScheduler().advanceTick();
                if (server.getScheduler().runDueTasks()) pump();
            }
        } else if (w.length < 2 || !player(w[0], line.substring(w[0].length() + 1))) {
            print("[server] unknown line: " + line);
        }
    }

    private boolean player(String name, String rest) {
        String[] a = rest.split(" ");
        String action = a[0];
        if (!rest.startsWith("/") && !(action.equals("chat") && a.length > 1) && !rest.startsWith("tab /")
                && !ACTIONS.contains(" " + action + (a.length - 1) + " ")) return false;
        Player p = server.join(name);
        String tag = "[" + p.getName() + " " + action + "] ";
        switch (rest.startsWith("/") ? "/" : action) {
            case "/" -> server.dispatchCommand(p, rest.substring(1));
            case "tab" -> {
                String body = rest.substring(5);
                int sp = body.indexOf(' ');
                List<String> result = new ArrayList<>();
                if (sp < 0) {
                    for (String k : new TreeSet<>(server.commands.keySet())) if (!k.contains(":") && k.startsWith(body.toLowerCase(Locale.ROOT))) result.add(k);
                } else {
                    PluginCommand c = server.getPluginCommand(body.substring(0, sp));
                    if (c != null) result = c.tabComplete(p, body.substring(0, sp), body.substring(sp + 1).split(" ", -1));
                }
                print(tag + String.join(", ", result == null ? List.of() : result));
            }
            case "show" -> show(p);
            case "click" -> print("[" + p.getName() + " click " + a[1] + "] " + state(click(p, Integer.parseInt(a[1]))));
            case "put" -> {
                give(p, p.getItemOnCursor());
                p.setItemOnCursor(new ItemStack(Material.valueOf(a[2]), Integer.parseInt(a[3])));
                boolean cancelled = click(p, Integer.parseInt(a[1]));
                ItemStack held = p.getItemOnCursor();
                p.setItemOnCursor(null);
                give(p, held);
                print("[" + p.getName() + " put " + a[1] + "] " + state(cancelled));
            }
            case "close" -> p.closeInventory();
            case "quit" -> {
                p.closeInventory();
                server.quit(p);
            }
            case "chat" -> {
                // The event fires on the calling thread here, and the broadcast uses a fixed
                // "<name> message" form that ignores any format a listener sets, whereas Bukkit
                // fires player chat asynchronously and formats it with the event's format string.
                AsyncPlayerChatEvent e = call(new AsyncPlayerChatEvent(p, rest.substring(5)));
                if (!e.isCancelled()) server.broadcastMessage("<" + p.getName() + "> " + e.getMessage());
            }
            case "tp" -> p.teleport(new Location(p.getWorld(), Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3])));
            case "block" -> block(p, a).setType(Material.valueOf(a[4]));
            case "look" -> p.setTargetBlock(block(p, a));
            case "use" -> {
                Block b = p.getTargetBlock(null, 5);
                print(tag + b.getType() + " " + state(call(new PlayerInteractEvent(p, Action.RIGHT_CLICK_BLOCK, b)).isCancelled()));
            }
            case "interact", "attack" -> {
                Entity t = nearest(p);
                Cancellable e = t == null ? null : action.equals("attack") ? new EntityDamageByEntityEvent(p, t, EntityDamageEvent.DamageCause.ENTITY_ATTACK, 1)
                        : t instanceof ArmorStand s ? new PlayerArmorStandManipulateEvent(p, s) : new PlayerInteractEntityEvent(p, t);
                if (e != null) call((Event) e);
                print(tag + (t == null ? "nothing" : t.getType() + " " + state(e.isCancelled())));
            }
            case "kill" -> {
                LivingEntity mob = (LivingEntity) p.getWorld().spawnEntity(p.getLocation(), EntityType.valueOf(a[1]));
                mob.setKiller(p);
                // The drops list starts empty, unlike on a Bukkit server, which fills it with the
                // mob's loot before calling listeners.
                call(new EntityDeathEvent(mob, new ArrayList<>()));
                mob.remove();
            }
            case "break" -> {
                Location l = p.getLocation();
                Block b = p.getWorld().getBlockAt(l.getBlockX(), l.getBlockY() - 1, l.getBlockZ());
                b.setType(Material.valueOf(a[1]));
                // When not cancelled, the block's item goes straight into the inventory, with any
                // overflow dropped at the player, while a Bukkit server drops it as an item entity
                // at the block.
                boolean cancelled = call(new BlockBreakEvent(b, p)).isCancelled();
                if (!cancelled) {
                    b.setType(Material.AIR);
                    give(p, new ItemStack(Material.valueOf(a[1])));
                }
                print(tag + a[1] + " " + state(cancelled));
            }
            case "pickup" -> {
                Item item = p.getWorld().dropItem(p.getLocation(), new ItemStack(Material.valueOf(a[1]), Integer.parseInt(a[2])));
                boolean cancelled = call(new EntityPickupItemEvent(p, item)).isCancelled();
                if (!cancelled) {
                    give(p, item.getItemStack());
                    item.remove();
                }
                print(tag + a[1] + " " + state(cancelled));
            }
            case "fish" -> {
                Item caught = new Item(p.getLocation(), new ItemStack(Material.valueOf(a[1])));
                boolean cancelled = call(new PlayerFishEvent(p, caught, PlayerFishEvent.State.CAUGHT_FISH)).isCancelled();
                // The catch is added straight to the inventory rather than flying to the player as
                // an item entity as on a Bukkit server.
                if (!cancelled) give(p, caught.getItemStack());
                print(tag + a[1] + " " + state(cancelled));
            }
            case "craft" -> {
                ItemStack result = new ItemStack(Material.valueOf(a[1]), Integer.parseInt(a[2]));
                boolean cancelled = call(new CraftItemEvent(result::clone, p.getOpenInventory(), 0)).isCancelled();
                if (!cancelled) give(p, result);
                print(tag + a[1] + " " + state(cancelled));
            }
            case "eat" -> print(tag + a[1] + " " + state(call(new PlayerItemConsumeEvent(p, new ItemStack(Material.valueOf(a[1])))).isCancelled()));
            default -> { return false; }
        }
        return true;
    }

    private <E extends Event> E call(E event) {
        server.getPluginManager().callEvent(event);
        return event;
    }

    private static String state(boolean cancelled) { return cancelled ? "cancelled" : "not cancelled"; }

    private static Block block(Player p, String[] a) {
        return p.getWorld().getBlockAt(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
    }

    private static void give(Player p, ItemStack stack) {
        if (stack == null || stack.getType() == Material.AIR) return;
        for (ItemStack left : p.getInventory().addItem(stack).values()) p.getWorld().dropItem(p.getLocation(), left);
    }

    private static Entity nearest(Player p) {
        Entity best = null;
        for (Entity e : p.getWorld().getEntities()) {
            if (e != p && (best == null || e.getLocation().distance(p.getLocation()) < best.getLocation().distance(p.getLocation()))) best = e;
        }
        return best;
    }

    private boolean click(Player p, int rawSlot) {
        InventoryView view = p.getOpenInventory();
        InventoryClickEvent e = call(new InventoryClickEvent(view, rawSlot));
        Inventory inv = view.getInventory(rawSlot);
        // An uncancelled click always swaps the cursor and slot contents, with none of the stack
        // merging, splitting or shift handling that a Bukkit server performs.
        if (!e.isCancelled() && inv != null) {
            int slot = view.convertSlot(rawSlot);
            ItemStack inSlot = inv.getItem(slot);
            inv.setItem(slot, p.getItemOnCursor());
            p.setItemOnCursor(inSlot);
        }
        return e.isCancelled();
    }

    private void show(Player p) {
        String who = "[" + p.getName();
        InventoryView view = p.getOpenInventory();
        print(who + " view] " + (view.getType() == InventoryType.CRAFTING ? "none" : view.getTitle()));
        Inventory top = view.getTopInventory();
        for (int i = 0; view.getType() != InventoryType.CRAFTING && i < top.getSize(); i++) {
            ItemStack item = top.getItem(i);
            if (item == null) continue;
            ItemMeta meta = item.getItemMeta();
            print(who + " slot " + i + "] " + item.getType() + " x" + item.getAmount() + " " + (meta.hasDisplayName() ? meta.getDisplayName() : "")
                    + " | " + String.join(" / ", meta.hasLore() ? meta.getLore() : List.of()));
        }
        ItemStack cursor = p.getItemOnCursor();
        if (cursor.getType() != Material.AIR) print(who + " cursor] " + cursor.getType() + " x" + cursor.getAmount());
    }
}
