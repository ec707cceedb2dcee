// Stand-in for the Bukkit API (not part of the plug-in): an online player; output goes to the server's lines.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.*;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.*;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;

public class Player extends HumanEntity implements OfflinePlayer, CommandSender {
    private final Spigot spigot = new Spigot();
    private Block target;

    public Player(String name, Location location) {
        super(EntityType.PLAYER, location, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
    }

    private void print(String tag, String text) {
        for (String line : String.valueOf(text).split("\n", -1)) Bukkit.getServer().print("[" + getName() + tag + "] " + line);
    }

    public boolean isOnline() { return Bukkit.getServer().getOnlinePlayers().contains(this); }
    public boolean isOp() { return Bukkit.getServer().ops.contains(getUniqueId()); }
    public void setOp(boolean value) { if (value) Bukkit.getServer().ops.add(getUniqueId()); else Bukkit.getServer().ops.remove(getUniqueId()); }

    public boolean hasPermission(String name) {
        if (isOp()) return true;
        for (Plugin p : Bukkit.getPluginManager().getPlugins()) if (p.getDescription().isDefaultPermission(name)) return true;
        return false;
    }

    public void sendMessage(String message) { if (message != null) print("", message); }
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) { print(" title", Objects.toString(title, "") + " | " + Objects.toString(subtitle, "")); }
    /**
     * Empty here, where Bukkit sends the sound to the player's client.
     */
    public void playSound(Location location, String sound, float volume, float pitch) {}
    public Spigot spigot() { return spigot; }

    /**
     * Ignores the transparent set and traces no line of sight; it returns the block given to
     * setTargetBlock if it is within maxDistance, and otherwise the block one above the player's
     * block position.
     */
    public Block getTargetBlock(Set<Material> transparent, int maxDistance) {
        Location eye = getLocation();
        if (target != null && target.getWorld() == getWorld() && target.getLocation().add(0.5, 0.5, 0.5).distance(eye) <= maxDistance) return target;
        return getWorld().getBlockAt(eye.getBlockX(), eye.getBlockY() + 1, eye.getBlockZ());
    }

    /** Non-API: the block this player looks at. */
    public void setTargetBlock(Block block) { target = block; }

    public class Spigot {
        public void sendMessage(ChatMessageType position, BaseComponent component) { sendMessage(position, new BaseComponent[]{component}); }

        public void sendMessage(ChatMessageType position, BaseComponent... components) {
            String text = BaseComponent.toPlainText(components);
            if (position == ChatMessageType.ACTION_BAR) print(" actionbar", text); else print("", text);
        }
    }
}
