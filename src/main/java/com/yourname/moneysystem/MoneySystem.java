/*
 * Startup copies config.yml and messages.yml into the data folder when they are absent and loads
 * the messages. It then creates one instance of each manager and utility and keeps them in fields
 * that commands, listeners and the static API reach through the getters. Every manager field is
 * filled before any command, listener or the API receives the plugin, so none of them gets a null
 * getter result during its own setup. Shutdown first has the economy save its cached balances,
 * which queues database writes, and only then calls close, so the wait in close covers that save.
 */
package com.yourname.moneysystem;

import com.yourname.moneysystem.api.MoneySystemAPI;
import com.yourname.moneysystem.commands.BalanceCommand;
import com.yourname.moneysystem.commands.MainCommand;
import com.yourname.moneysystem.commands.MoneyCommand;
import com.yourname.moneysystem.commands.QuestCommand;
import com.yourname.moneysystem.commands.TransferCommand;
import com.yourname.moneysystem.commands.VillagerCommand;
import com.yourname.moneysystem.database.DatabaseManager;
import com.yourname.moneysystem.listeners.ATMListener;
import com.yourname.moneysystem.listeners.EntityDamageListener;
import com.yourname.moneysystem.listeners.EntityDeathListener;
import com.yourname.moneysystem.listeners.HumanMobKillListener;
import com.yourname.moneysystem.listeners.InventoryListener;
import com.yourname.moneysystem.listeners.PlayerListener;
import com.yourname.moneysystem.managers.EconomyManager;
import com.yourname.moneysystem.managers.QuestManager;
import com.yourname.moneysystem.managers.ShopManager;
import com.yourname.moneysystem.managers.TransferManager;
import com.yourname.moneysystem.managers.VillagerManager;
import com.yourname.moneysystem.utils.MessageUtil;
import com.yourname.moneysystem.utils.NBTUtil;

import java.io.File;

import org.bukkit.command.CommandExecutor;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Main class: opens the database, builds the managers in the order their constructors need, and
 * wires the commands and listeners.
 */
public class MoneySystem extends JavaPlugin {

    private DatabaseManager databaseManager;
    private NBTUtil nbtUtil;
    private MessageUtil messageUtil;
    private EconomyManager economyManager;
    private ShopManager shopManager;
    private QuestManager questManager;
    private VillagerManager villagerManager;
    private TransferManager transferManager;
    private FileConfiguration messagesConfig;

    @Override
    public void onEnable() {
        // saveDefaultConfig leaves an existing config.yml alone. messages.yml is checked by hand
        // because saveResource with replace set to false logs a warning when the file is already
        // there.
        saveDefaultConfig();
        if (!new File(getDataFolder(), "messages.yml").exists()) {
            saveResource("messages.yml", false);
        }
        // This must run before MessageUtil is constructed, since its constructor copies
        // getMessagesConfig() and would otherwise keep null.
        reloadMessagesConfig();

        // The database comes first because its constructor creates the tables, and EconomyManager
        // is handed this instance directly.
        databaseManager = new DatabaseManager(this);
        nbtUtil = new NBTUtil(this);
        messageUtil = new MessageUtil(this);
        economyManager = new EconomyManager(this, databaseManager);
        shopManager = new ShopManager(this);
        questManager = new QuestManager(this);
        villagerManager = new VillagerManager(this);
        transferManager = new TransferManager(this);

        register("balance", new BalanceCommand(this));
        register("money", new MoneyCommand(this));
        register("quest", new QuestCommand(this));
        register("villager", new VillagerCommand(this));
        register("transfer", new TransferCommand(this));
        register("moneysystem", new MainCommand(this));

        // Each listener is registered with this plugin as its owner, so Bukkit unregisters it when
        // the plugin is disabled.
        for (Listener listener : new Listener[]{new ATMListener(this), new EntityDamageListener(this),
                new EntityDeathListener(this), new HumanMobKillListener(this), new InventoryListener(this),
                new PlayerListener(this)}) {
            getServer().getPluginManager().registerEvents(listener, this);
        }

        MoneySystemAPI.initialize(this);

        // Players who are already online during a reload fire no join event, so their balances are
        // loaded here; later joins go through PlayerListener.
        for (Player player : getServer().getOnlinePlayers()) {
            economyManager.loadPlayerBalance(player.getUniqueId());
        }
        getLogger().info("MoneySystem enabled!");
    }

    @Override
    public void onDisable() {
        // Each field is null-checked because onDisable can still run after an onEnable that threw
        // part way. Saving must come before close, whose join waits for the writes the save
        // queues.
        if (economyManager != null) economyManager.saveAll();
        if (transferManager != null) transferManager.removeAllHolograms();
        if (databaseManager != null) databaseManager.close();
    }

    /**
     * Binds an executor to a command declared in plugin.yml and, when it also implements
     * TabCompleter, uses it for tab suggestions too.
     */
    private void register(String name, CommandExecutor executor) {
        PluginCommand command = getCommand(name);
        command.setExecutor(executor);
        if (executor instanceof TabCompleter) {
            command.setTabCompleter((TabCompleter) executor);
        }
    }

    /**
     * Re-reads messages.yml from disk into a new object; MessageUtil keeps the previous object
     * until its own reload() is called.
     */
    public void reloadMessagesConfig() {
        messagesConfig = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "messages.yml"));
    }

    public FileConfiguration getMessagesConfig() { return messagesConfig; }
    public DatabaseManager getDatabaseManager() { return databaseManager; }
    public NBTUtil getNbtUtil() { return nbtUtil; }
    public MessageUtil getMessageUtil() { return messageUtil; }
    public EconomyManager getEconomyManager() { return economyManager; }
    public ShopManager getShopManager() { return shopManager; }
    public QuestManager getQuestManager() { return questManager; }
    public VillagerManager getVillagerManager() { return villagerManager; }
    public TransferManager getTransferManager() { return transferManager; }
}
