/*
 * Starts the backpack plugin and shuts it down again. On enable it copies the bundled default
 * files, loads config, language and backpack types, and then builds the item, cache, manager,
 * hook, GUI, listener and command services on top of them. It publishes the API both through the
 * static provider and through Bukkit's services manager. Reloads from the API and from the command
 * both go through reloadRuntime, which flushes the cache before it reads the files again. On
 * disable it saves open sessions, stops the cache, withdraws the API and clears the static
 * blocked-item registrations.
 */
package hu.evviro.vbackpacks;

import hu.evviro.vbackpacks.api.VBackPacksApi;
import hu.evviro.vbackpacks.api.VBackPacksApiImpl;
import hu.evviro.vbackpacks.api.VBackPacksProvider;
import hu.evviro.vbackpacks.backpack.BackpackManager;
import hu.evviro.vbackpacks.cache.BackpackCacheService;
import hu.evviro.vbackpacks.command.CommandManager;
import hu.evviro.vbackpacks.command.VBackPacksCommand;
import hu.evviro.vbackpacks.config.BackpackConfigLoader;
import hu.evviro.vbackpacks.config.ConfigManager;
import hu.evviro.vbackpacks.config.LangManager;
import hu.evviro.vbackpacks.cost.UpgradeCostService;
import hu.evviro.vbackpacks.gui.BackpackGui;
import hu.evviro.vbackpacks.gui.GuiItems;
import hu.evviro.vbackpacks.gui.UpgradeGui;
import hu.evviro.vbackpacks.hook.PlaceholderApiHook;
import hu.evviro.vbackpacks.hook.VaultHook;
import hu.evviro.vbackpacks.item.BackpackItemFactory;
import hu.evviro.vbackpacks.item.BackpackItemReader;
import hu.evviro.vbackpacks.item.ItemSerializer;
import hu.evviro.vbackpacks.label.BackpackLabelService;
import hu.evviro.vbackpacks.listener.BackpackOpenListener;
import hu.evviro.vbackpacks.listener.InventoryListener;
import hu.evviro.vbackpacks.listener.PlayerQuitListener;
import hu.evviro.vbackpacks.listener.PluginDisableSaveHandler;
import hu.evviro.vbackpacks.sort.BackpackSorter;
import hu.evviro.vbackpacks.translation.ItemNameResolver;
import hu.evviro.vbackpacks.util.DebugLogger;
import hu.evviro.vbackpacks.util.ItemStorageRestriction;
import hu.evviro.vbackpacks.util.NamespaceKeys;
import hu.evviro.vbackpacks.util.TextFormatter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Bukkit;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

public class VBackPacksPlugin extends JavaPlugin {

    /**
     * Only objects that onDisable or a reload needs later are kept as fields; every other service
     * lives only as a local variable in onEnable.
     */
    private ConfigManager configManager;
    private LangManager langManager;
    private BackpackConfigLoader backpackConfigLoader;
    private PluginDisableSaveHandler disableSaveHandler;
    private DebugLogger debugLogger;
    private VBackPacksApi api;
    private BackpackCacheService backpackCacheService;

    @Override
    public void onEnable() {
        // reloadInternal reads from the data folder, so the defaults are written first to give a
        // fresh install files to load.
        saveDefaults();

        TextFormatter textFormatter = new TextFormatter();
        NamespaceKeys namespaceKeys = new NamespaceKeys(this);
        ItemSerializer itemSerializer = new ItemSerializer();

        this.configManager = new ConfigManager(getDataFolder().toPath());
        this.langManager = new LangManager(getDataFolder().toPath(), textFormatter, configManager);
        this.backpackConfigLoader = new BackpackConfigLoader(getDataFolder().toPath(), configManager, getLogger());
        this.debugLogger = new DebugLogger(getLogger());

        // The first load runs before any service below is built. A failed read surfaces as an
        // IllegalStateException and leaves onEnable, so nothing after this line is registered.
        reloadInternal();

        BackpackItemFactory backpackItemFactory = new BackpackItemFactory(namespaceKeys, textFormatter, itemSerializer, langManager);
        BackpackItemReader backpackItemReader = new BackpackItemReader(namespaceKeys, itemSerializer);
        backpackCacheService = new BackpackCacheService(backpackItemReader, backpackItemFactory, backpackConfigLoader, configManager, getLogger());
        // The cache service started here is stopped in onDisable.
        backpackCacheService.start(this);
        BackpackManager backpackManager = new BackpackManager(backpackConfigLoader, backpackCacheService, backpackItemFactory, langManager);

        VaultHook vaultHook = new VaultHook(this);
        PlaceholderApiHook placeholderApiHook = new PlaceholderApiHook();
        ItemNameResolver itemNameResolver = new ItemNameResolver(configManager, getDataFolder().toPath(), getLogger());
        UpgradeCostService upgradeCostService = new UpgradeCostService(vaultHook, placeholderApiHook, backpackItemReader, itemNameResolver, configManager, langManager);
        GuiItems guiItems = new GuiItems(configManager, langManager, textFormatter);
        BackpackSorter backpackSorter = new BackpackSorter();
        // The reload callback is a method reference, so an API-triggered reload also flushes dirty
        // cache entries before reloading.
        this.api = new VBackPacksApiImpl(backpackConfigLoader, backpackItemFactory, backpackManager, backpackSorter, this::reloadRuntime);
        // The version check only logs; the API is registered even when the running version is
        // older.
        verifyRuntimeApiVersion(api.apiVersion());
        VBackPacksProvider.register(api);
        // Both this registration and the provider entry above are removed in onDisable.
        Bukkit.getServicesManager().register(VBackPacksApi.class, api, this, ServicePriority.Normal);

        BackpackGui backpackGui = new BackpackGui(backpackManager, configManager, langManager, textFormatter, guiItems, backpackSorter);
        UpgradeGui upgradeGui = new UpgradeGui(backpackManager, langManager, textFormatter, guiItems, vaultHook, backpackItemFactory, upgradeCostService);
        BackpackLabelService backpackLabelService = new BackpackLabelService(this, backpackManager, langManager);

        // These setters close the loop between the GUIs, the label service and the manager.
        // BackpackGui needs the manager in its constructor, so the manager cannot receive the GUI
        // the same way.
        backpackGui.setUpgradeGui(upgradeGui);
        backpackGui.setLabelService(backpackLabelService);
        backpackManager.setBackpackGui(backpackGui);

        // The disable handler is created only after the manager is fully wired, and onDisable
        // skips it while it is still null.
        this.disableSaveHandler = new PluginDisableSaveHandler(backpackManager);

        Bukkit.getPluginManager().registerEvents(new BackpackOpenListener(backpackManager, configManager, this), this);
        Bukkit.getPluginManager().registerEvents(new InventoryListener(backpackManager, backpackGui, upgradeGui, configManager, langManager, this), this);
        // The label service is registered both as a service used by the GUI and as an event
        // listener.
        Bukkit.getPluginManager().registerEvents(backpackLabelService, this);
        Bukkit.getPluginManager().registerEvents(new PlayerQuitListener(backpackManager, configManager), this);

        CommandManager commandManager = new CommandManager(this);
        commandManager.register(new VBackPacksCommand(langManager, backpackConfigLoader, backpackItemFactory, backpackManager, this::reloadRuntime));

        getLogger().info("VBackPacks enabled.");
    }

    @Override
    public void onDisable() {
        // Each shutdown step checks for null, so a disable after an enable that stopped early only
        // touches what was actually created.
        if (disableSaveHandler != null) {
            // Open sessions are saved first, while the cache service is still running.
            disableSaveHandler.saveOpenSessions();
        }

        if (backpackCacheService != null) {
            backpackCacheService.stop();
            // The field is cleared so that a second disable does not stop the cache again.
            backpackCacheService = null;
        }

        if (api != null) {
            Bukkit.getServicesManager().unregister(VBackPacksApi.class, api);
            VBackPacksProvider.unregister(api);
            api = null;
        }

        // The blocked-item registrations are static, so they are cleared here explicitly.
        ItemStorageRestriction.clearApiRegistrations();
    }

    /**
     * The order matters: the config is loaded first because the debug flag comes from it, and the
     * language and type loaders were both built with configManager. The checked IOException is
     * rethrown unchecked.
     */
    private void reloadInternal() {
        try {
            configManager.load();
            debugLogger.setDebug(configManager.debug());
            langManager.load();
            backpackConfigLoader.load();
        } catch (IOException exception) {
            throw new IllegalStateException("Failed to reload VBackPacks configuration", exception);
        }
    }

    /**
     * Dirty cache entries are written out before the files are reloaded, so that reload does not
     * discard them.
     */
    private void reloadRuntime() {
        if (backpackCacheService != null) {
            backpackCacheService.flushDirty(true);
        }
        reloadInternal();
    }

    /**
     * The running version comes from the plugin description. An older runtime only produces a
     * warning; otherwise the pairing is logged at info level.
     */
    private void verifyRuntimeApiVersion(String requiredApiVersion) {
        String runtimeVersion = getDescription().getVersion();
        if (compareVersions(runtimeVersion, requiredApiVersion) < 0) {
            getLogger().warning("VBackPacks " + runtimeVersion + " is older than required API " + requiredApiVersion + ". BoxPvPCore custom-item storage requires VBackPacks 1.0.1 or newer.");
            return;
        }
        getLogger().info("VBackPacks " + runtimeVersion + " initialized with API " + requiredApiVersion + ".");
    }

    /**
     * Letters and other symbols are stripped before splitting, and missing or empty parts count as
     * 0. For example, "1.0.1-SNAPSHOT" becomes [1,0,1], and "1.0" equals "1.0.0". The comparison
     * is numeric, so "1.2" against "1.10" compares 2 with 10 and returns -1. A part too long for
     * an int makes parseInt throw.
     */
    private int compareVersions(String first, String second) {
        String[] firstParts = first.replaceAll("[^0-9.]", "").split("\\.");
        String[] secondParts = second.replaceAll("[^0-9.]", "").split("\\.");
        int count = Math.max(firstParts.length, secondParts.length);
        for (int index = 0; index < count; index++) {
            int firstPart = index < firstParts.length && !firstParts[index].isEmpty() ? Integer.parseInt(firstParts[index]) : 0;
            int secondPart = index < secondParts.length && !secondParts[index].isEmpty() ? Integer.parseInt(secondParts[index]) : 0;
            if (firstPart != secondPart) {
                return Integer.compare(firstPart, secondPart);
            }
        }
        return 0;
    }

    /**
     * Each file is copied from the jar only when it is absent, so edited files are never
     * overwritten.
     */
    private void saveDefaults() {
        saveResourceIfMissing("config.yml");
        saveResourceIfMissing("lang/hu.yml");
        saveResourceIfMissing("lang/en.yml");
        saveResourceIfMissing("backpacks/common.yml");
        saveResourceIfMissing("backpacks/travelers.yml");
        saveResourceIfMissing("backpacks/leather.yml");
        saveResourceIfMissing("backpacks/iron.yml");
        saveResourceIfMissing("backpacks/gold.yml");
        saveResourceIfMissing("backpacks/diamond.yml");
    }

    private void saveResourceIfMissing(String resource) {
        // The slash is turned into the platform separator only for the filesystem path;
        // saveResource still gets the slash form that jar entries use.
        Path target = getDataFolder().toPath().resolve(resource.replace("/", File.separator));
        if (Files.exists(target)) {
            return;
        }

        try {
            // Parent folders such as lang or backpacks are created first, and a failure stops
            // enabling with an IllegalStateException.
            Files.createDirectories(target.getParent());
        } catch (IOException exception) {
            throw new IllegalStateException("Could not create data folder for " + resource, exception);
        }

        saveResource(resource, false);
    }

}
