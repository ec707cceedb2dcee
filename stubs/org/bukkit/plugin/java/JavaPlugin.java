// Stand-in for the Bukkit API (not part of the plug-in): base class of a plug-in's main class.
package org.bukkit.plugin.java;

import java.io.*;
import java.nio.file.*;
import java.util.List;
import java.util.Locale;
import java.util.logging.*;
import org.bukkit.Server;
import org.bukkit.command.*;
import org.bukkit.configuration.file.*;
import org.bukkit.plugin.*;

public abstract class JavaPlugin implements Plugin {
    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder, configFile;
    private Logger logger;
    private FileConfiguration config;
    private boolean enabled;

    /**
     * Bukkit's constructor throws unless its plug-in class loader loaded the class; this one
     * accepts any caller.
     */
    public JavaPlugin() {}

    /** Non-API: what the server's plug-in loader gives a plug-in. */
    public final void init(Server server, PluginDescriptionFile description, File dataFolder) {
        this.server = server;
        this.description = description;
        this.dataFolder = dataFolder;
        this.configFile = new File(dataFolder, "config.yml");
        logger = new Logger(description.getName(), null) {};
        logger.setUseParentHandlers(false);
        logger.setLevel(Level.INFO);
        logger.addHandler(new Handler() {
            private final SimpleFormatter formatter = new SimpleFormatter();
            @Override public void publish(LogRecord r) {
                // Bukkit's plug-in logger prefixes each message with the plug-in name (or the
                // plugin.yml prefix) and hands it to the server logger.
                server.print("[log] " + r.getLevel().getName() + ": " + formatter.formatMessage(r));
                if (r.getThrown() != null) r.getThrown().printStackTrace();
            }
            @Override public void flush() {}
            @Override public void close() {}
        });
    }

    public void onLoad() {}
    public void onEnable() {}
    public void onDisable() {}

    /** Public here (protected in the real API) so that the stand-in plug-in manager can call it. */
    public final void setEnabled(boolean enabled) {
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        if (enabled) onEnable(); else onDisable();
    }

    public final boolean isEnabled() { return enabled; }
    public final String getName() { return description.getName(); }
    public final Server getServer() { return server; }
    public final PluginDescriptionFile getDescription() { return description; }
    public final File getDataFolder() { return dataFolder; }
    public Logger getLogger() { return logger; }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    /**
     * Bukkit also sets the embedded config.yml resource as defaults of the loaded configuration;
     * this stub sets none.
     */
    public void reloadConfig() { config = YamlConfiguration.loadConfiguration(configFile); }

    public void saveConfig() {
        try {
            getConfig().save(configFile);
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not save config to " + configFile, e);
        }
    }

    public void saveDefaultConfig() { if (!configFile.exists()) saveResource("config.yml", false); }

    public InputStream getResource(String filename) { return getClass().getClassLoader().getResourceAsStream(filename); }

    public void saveResource(String resourcePath, boolean replace) {
        if (resourcePath == null || resourcePath.isEmpty()) throw new IllegalArgumentException("ResourcePath cannot be null or empty");
        resourcePath = resourcePath.replace('\\', '/');
        File out = new File(dataFolder, resourcePath);
        try (InputStream in = getResource(resourcePath)) {
            if (in == null) throw new IllegalArgumentException("The embedded resource '" + resourcePath + "' cannot be found");
            if (out.exists() && !replace) {
                logger.warning("Could not save " + out.getName() + " to " + out + " because " + out.getName() + " already exists.");
                return;
            }
            out.getParentFile().mkdirs();
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not save " + out.getName() + " to " + out, e);
        }
    }

    public PluginCommand getCommand(String name) {
        PluginCommand command = server.getPluginCommand(name.toLowerCase(Locale.ENGLISH));
        if (command == null || command.getPlugin() != this) command = server.getPluginCommand(getName().toLowerCase(Locale.ENGLISH) + ":" + name);
        return command != null && command.getPlugin() == this ? command : null;
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) { return false; }
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) { return null; }

    @Override public String toString() { return description == null ? getClass().getName() : description.getFullName(); }
}
