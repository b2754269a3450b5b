/*
 * Stand-in for the Paper server that loads and runs VBackPacks: it reads plugin.yml, creates the main
 * class, enables it, turns the lines below into players' input, and disables it on stop. Not Paper's
 * code, and no more of a server than the plug-in needs. Lines (one server tick runs after each):
 *   join <name> [op] | console <command line> | tick [n] | stop
 *   <name> cmd <command line> | give <MATERIAL> [amount] | hold <0-8> | interact right|left [sneak]
 *   <name> drop [sneak] | swap [sneak] | click <raw slot> [LEFT|RIGHT|SHIFT_LEFT|NUMBER_KEY:<n>|DROP]
 *   <name> drag <raw slot>... | close | chat <text> | show | quit | money <amount> | xp <levels>
 *   <name> perm <node> true|false
 */
package standin;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import me.clip.placeholderapi.PlaceholderAPI;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * Moves time only on input: each line ends with one scheduler tick and "tick n" runs n in all,
 * where Paper ticks on its own twenty times a second. A player who quits stays known, so a later
 * join returns the same Player object.
 */
public final class StandInServer implements Server {
    private final PrintStream out;
    private final PluginManager pluginManager = new PluginManager();
    private final ServicesManager servicesManager = new ServicesManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final World world = new World();
    private final Map<String, Player> online = new LinkedHashMap<>();
    private final Map<String, Player> known = new HashMap<>();
    private final Map<UUID, Double> balances = new HashMap<>();
    private final List<String> log = new ArrayList<>();
    private final List<String> consoleCommands = new ArrayList<>();
    private final CommandSender console = new Console();
    private Map<String, Object> permissions = Map.of();
    private JavaPlugin plugin;

    private StandInServer(PrintStream out) {
        this.out = out;
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: java -jar <stand-in server jar> <plug-in jar> [data folder]");
            System.exit(2);
        }
        URLClassLoader loader = new URLClassLoader(new URL[]{Path.of(args[0]).toUri().toURL()}, StandInServer.class.getClassLoader());
        StandInServer server = start(loader, Path.of(args.length > 1 ? args[1] : "plugins/VBackPacks"), System.out);
        BufferedReader reader = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = reader.readLine()) != null && !line.trim().equals("stop")) {
            try {
                server.input(line);
            } catch (RuntimeException exception) {
                server.log("error: " + exception);
            }
        }
        server.stop();
    }

    /** Loads the plug-in whose plugin.yml the loader holds, with the given data folder, and enables it. */
    public static StandInServer start(ClassLoader loader, Path dataFolder, PrintStream out) {
        StandInServer server = new StandInServer(out);
        Bukkit.setServer(server);
        Economy economy = server.new MemoryEconomy();
        server.pluginManager.addPlugin(() -> "Vault");
        server.servicesManager.register(Economy.class, economy, () -> "Vault", ServicePriority.Normal);
        server.pluginManager.addPlugin(() -> "PlaceholderAPI");
        PlaceholderAPI.register("vault_eco_balance", player -> String.valueOf(server.balance(player)));
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) {
                throw new IllegalArgumentException("No plugin.yml in the plug-in");
            }
            Map<String, Object> yaml = new Yaml().load(in);
            PluginDescriptionFile description = new PluginDescriptionFile(
                    String.valueOf(yaml.get("name")), String.valueOf(yaml.get("version")), String.valueOf(yaml.get("main")), yaml);
            if (yaml.get("permissions") instanceof Map<?, ?> declared) {
                server.permissions = new HashMap<>();
                declared.forEach((node, settings) -> server.permissions.put(String.valueOf(node), settings));
            }
            server.plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
            server.plugin.init(server, description, dataFolder.toFile(), loader);
            server.pluginManager.addPlugin(server.plugin);
            server.log("Enabling " + description.getName() + " v" + description.getVersion());
            server.plugin.onEnable();
        } catch (Exception exception) {
            throw new IllegalStateException("Could not enable the plug-in", exception);
        }
        return server;
    }

    /** Disables the plug-in and forgets every registration, as a server shutdown does. */
    public void stop() {
        log("Disabling " + plugin.getName());
        plugin.onDisable();
        scheduler.cancelTasks();
        HandlerList.unregisterAll();
        PlaceholderAPI.unregisterAll();
        Bukkit.setServer(null);
    }

    public JavaPlugin plugin() {
        return plugin;
    }

    public World world() {
        return world;
    }

    public List<String> log() {
        return log;
    }

    public List<String> consoleCommands() {
        return consoleCommands;
    }

    public double balance(OfflinePlayer player) {
        return balances.getOrDefault(player.getUniqueId(), 0D);
    }

    public Player player(String name) {
        return known.get(name.toLowerCase(Locale.ROOT));
    }

    /** A player who joins again gets back the same inventory, as the server's player data keeps it. */
    public Player join(String name, boolean op) {
        Player player = known.computeIfAbsent(name.toLowerCase(Locale.ROOT), key -> new Player(name, op, world));
        online.put(name.toLowerCase(Locale.ROOT), player);
        log(name + " joined the game");
        return player;
    }

    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ", -1);
        PluginCommand command = plugin.getCommand(words[0].toLowerCase(Locale.ROOT));
        return command == null ? List.of() : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** Runs one input line, then one server tick. */
    public void input(String line) {
        String[] words = line.trim().split("\\s+");
        if (words[0].isEmpty()) {
            return;
        }
        switch (words[0]) {
            case "join" -> join(words[1], words.length > 2 && words[2].equals("op"));
            case "console" -> dispatchCommand(console, rest(line, 1));
            case "tick" -> {
                for (int tick = 1; tick < (words.length > 1 ? Integer.parseInt(words[1]) : 1); tick++) {
                    scheduler.tick();
                }
            }
            default -> playerInput(line, words);
        }
        scheduler.tick();
    }

    private void playerInput(String line, String[] words) {
        Player player = online.get(words[0].toLowerCase(Locale.ROOT));
        if (player == null || words.length < 2) {
            log("error: no player online named " + words[0]);
            return;
        }
        boolean sneak = Arrays.asList(words).contains("sneak");
        switch (words[1]) {
            case "cmd" -> dispatchCommand(player, rest(line, 2));
            case "give" -> player.getInventory().addItem(new ItemStack(Material.valueOf(words[2].toUpperCase(Locale.ROOT)), words.length > 3 ? Integer.parseInt(words[3]) : 1))
                    .values().forEach(left -> world.dropItemNaturally(player.getLocation(), left));
            case "hold" -> player.getInventory().setHeldItemSlot(Integer.parseInt(words[2]));
            case "interact" -> {
                player.setSneaking(sneak);
                Action action = words[2].equals("left") ? Action.LEFT_CLICK_AIR : Action.RIGHT_CLICK_AIR;
                pluginManager.callEvent(new PlayerInteractEvent(player, action, EquipmentSlot.HAND));
                player.setSneaking(false);
            }
            case "drop" -> drop(player, sneak);
            case "swap" -> swap(player, sneak);
            case "click" -> click(player, Integer.parseInt(words[2]), words.length > 3 ? words[3] : "LEFT");
            case "drag" -> drag(player, Arrays.stream(words, 2, words.length).map(Integer::valueOf).toList());
            case "close" -> player.closeInventory();
            case "chat" -> chat(player, rest(line, 2));
            case "show" -> show(player);
            case "quit" -> {
                if (player.hasScreenOpen()) {
                    player.closeInventory();
                }
                pluginManager.callEvent(new PlayerQuitEvent(player));
                online.remove(words[0].toLowerCase(Locale.ROOT));
                log(player.getName() + " left the game");
            }
            case "money" -> balances.put(player.getUniqueId(), Double.parseDouble(words[2]));
            case "xp" -> {
                player.setLevel(Integer.parseInt(words[2]));
                player.setExp(0F);
            }
            case "perm" -> player.setPermission(words[2], Boolean.parseBoolean(words[3]));
            default -> log("error: unknown input " + words[1]);
        }
    }

    private static String rest(String line, int skipWords) {
        String[] parts = line.trim().split("\\s+", skipWords + 1);
        return parts.length > skipWords ? parts[skipWords] : "";
    }

    /**
     * The event fires while the hand still holds the dropped item, which leaves the hand only
     * afterwards; Bukkit takes the item from the hand first and puts it back if the event is
     * cancelled.
     */
    private void drop(Player player, boolean sneak) {
        ItemStack held = player.getInventory().getItemInMainHand();
        if (held.getType().isAir()) {
            return;
        }
        player.setSneaking(sneak);
        ItemStack one = held.clone();
        one.setAmount(1);
        PlayerDropItemEvent event = new PlayerDropItemEvent(player, () -> one);
        pluginManager.callEvent(event);
        player.setSneaking(false);
        if (!event.isCancelled()) {
            held.setAmount(held.getAmount() - 1);
            player.getInventory().setItemInMainHand(held.getAmount() > 0 ? held : null);
            world.dropItemNaturally(player.getLocation(), one);
        }
    }

    /**
     * Items a listener sets on the event are ignored: an uncancelled swap exchanges the hands as
     * they were, where Bukkit puts the event's items in the hands.
     */
    private void swap(Player player, boolean sneak) {
        PlayerInventory inventory = player.getInventory();
        ItemStack main = inventory.getItemInMainHand();
        ItemStack off = inventory.getItemInOffHand();
        player.setSneaking(sneak);
        PlayerSwapHandItemsEvent event = new PlayerSwapHandItemsEvent(player, off);
        pluginManager.callEvent(event);
        player.setSneaking(false);
        if (!event.isCancelled()) {
            inventory.setItemInMainHand(off);
            inventory.setItemInOffHand(main);
        }
    }

    /**
     * Fires on the calling thread, where Paper fires AsyncChatEvent off the main thread, and no
     * chat renderer runs: each receiver gets "<name> " plus the event's message.
     */
    private void chat(Player player, String text) {
        AsyncChatEvent event = new AsyncChatEvent(player, Component.text(text));
        pluginManager.callEvent(event);
        if (!event.isCancelled()) {
            Component message = Component.text("<" + player.getName() + "> ").append(event.message());
            online.values().forEach(receiver -> receiver.sendMessage(message));
        }
    }

    /** Fires the click; when no listener cancelled it, the game's own result follows. */
    private void click(Player player, int rawSlot, String clickName) {
        String[] parts = clickName.toUpperCase(Locale.ROOT).split(":");
        ClickType type = ClickType.valueOf(parts[0]);
        int hotbar = parts.length > 1 ? Integer.parseInt(parts[1]) : -1;
        InventoryView view = player.getOpenInventory();
        InventoryClickEvent event = new InventoryClickEvent(view, rawSlot, type, hotbar);
        pluginManager.callEvent(event);
        if (event.isCancelled() || player.getOpenInventory() != view) {
            return;
        }
        ItemStack current = view.getItem(rawSlot);
        ItemStack cursor = player.getItemOnCursor();
        switch (type) {
            case LEFT, RIGHT -> {
                boolean right = type == ClickType.RIGHT;
                if (cursor == null && current != null) {
                    int take = right ? (current.getAmount() + 1) / 2 : current.getAmount();
                    ItemStack taken = current.clone();
                    taken.setAmount(take);
                    current.setAmount(current.getAmount() - take);
                    view.setItem(rawSlot, current.getAmount() > 0 ? current : null);
                    player.setItemOnCursor(taken);
                } else if (cursor != null && (current == null || current.isSimilar(cursor))) {
                    int have = current == null ? 0 : current.getAmount();
                    int move = Math.min(right ? 1 : cursor.getAmount(), cursor.getMaxStackSize() - have);
                    ItemStack placed = cursor.clone();
                    placed.setAmount(have + move);
                    view.setItem(rawSlot, placed);
                    cursor.setAmount(cursor.getAmount() - move);
                    player.setItemOnCursor(cursor.getAmount() > 0 ? cursor : null);
                } else if (cursor != null) {
                    view.setItem(rawSlot, cursor);
                    player.setItemOnCursor(current);
                }
            }
            case SHIFT_LEFT, SHIFT_RIGHT -> {
                Inventory top = view.getTopInventory();
                // Shift-clicking in the player's own inventory view does nothing here, while the
                // game moves the stack between the hotbar and the main storage.
                if (current == null || top.getType() == InventoryType.CRAFTING) {
                    return;
                }
                Inventory target = rawSlot < top.getSize() ? view.getBottomInventory() : top;
                ItemStack left = target.addItem(current).get(0);
                view.setItem(rawSlot, left);
            }
            case NUMBER_KEY -> {
                ItemStack hotbarItem = view.getBottomInventory().getItem(hotbar);
                view.getBottomInventory().setItem(hotbar, current);
                view.setItem(rawSlot, hotbarItem);
            }
            case DROP -> {
                if (current != null) {
                    ItemStack one = current.clone();
                    one.setAmount(1);
                    current.setAmount(current.getAmount() - 1);
                    view.setItem(rawSlot, current.getAmount() > 0 ? current : null);
                    world.dropItemNaturally(player.getLocation(), one);
                }
            }
            // Other click kinds, such as a double click or a control drop, change nothing here,
            // while the game gathers matching items or drops the whole stack.
            default -> {
            }
        }
    }

    /** Spreads the cursor evenly over the slots that can take it; when no listener cancelled it, they get it. */
    private void drag(Player player, List<Integer> rawSlots) {
        ItemStack cursor = player.getItemOnCursor();
        if (cursor == null) {
            return;
        }
        InventoryView view = player.getOpenInventory();
        // Every drag splits evenly, like the game's left-button drag; there is no right-button
        // drag that places one item per slot.
        int each = Math.max(1, cursor.getAmount() / rawSlots.size());
        int remaining = cursor.getAmount();
        Map<Integer, ItemStack> newItems = new LinkedHashMap<>();
        for (int rawSlot : rawSlots) {
            ItemStack existing = view.getItem(rawSlot);
            if (remaining <= 0 || existing != null && !existing.isSimilar(cursor)) {
                continue;
            }
            int have = existing == null ? 0 : existing.getAmount();
            int add = Math.min(Math.min(each, remaining), cursor.getMaxStackSize() - have);
            ItemStack placed = cursor.clone();
            placed.setAmount(have + add);
            newItems.put(rawSlot, placed);
            remaining -= add;
        }
        Set<Integer> touched = new LinkedHashSet<>(rawSlots);
        InventoryDragEvent event = new InventoryDragEvent(view, cursor.clone(), newItems, touched);
        pluginManager.callEvent(event);
        if (event.isCancelled()) {
            return;
        }
        newItems.forEach(view::setItem);
        cursor.setAmount(remaining);
        player.setItemOnCursor(remaining > 0 ? cursor : null);
    }

    private void show(Player player) {
        InventoryView view = player.getOpenInventory();
        if (player.hasScreenOpen()) {
            log("[" + player.getName() + " screen] " + plain(view.getTopInventory().title()));
            showSlots(view.getTopInventory());
        }
        log("[" + player.getName() + " cursor] " + (player.getItemOnCursor() == null ? "empty" : describe(player.getItemOnCursor())));
        log("[" + player.getName() + " inventory] held slot " + player.getInventory().getHeldItemSlot()
                + "; raw slot = screen size + 27 + hotbar slot, or screen size + slot - 9");
        showSlots(player.getInventory());
    }

    private void showSlots(Inventory inventory) {
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            if (inventory.getItem(slot) != null) {
                log("  slot " + slot + ": " + describe(inventory.getItem(slot)));
            }
        }
    }

    private static String describe(ItemStack item) {
        List<Component> lore = item.hasItemMeta() ? item.getItemMeta().lore() : null;
        return item.describe() + (lore == null ? "" : " | " + String.join(" | ", lore.stream().map(StandInServer::plain).toList()));
    }

    private static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    @Override
    public void log(String line) {
        log.add(line);
        if (out != null) {
            out.println(line);
        }
    }

    @Override
    public boolean permissionDefault(String node, boolean op) {
        Object settings = permissions.get(node);
        String value = settings instanceof Map<?, ?> map && map.get("default") != null ? String.valueOf(map.get("default")) : "op";
        return switch (value.toLowerCase(Locale.ROOT)) {
            case "true" -> true;
            case "false" -> false;
            case "not op" -> !op;
            default -> op;
        };
    }

    @Override
    public String getMinecraftVersion() {
        // Fixed here; Paper reports the game version it actually runs.
        return "1.21.4";
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public Player getPlayerExact(String name) {
        return online.get(name.toLowerCase(Locale.ROOT));
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return List.copyOf(online.values());
    }

    @Override
    public CommandSender getConsoleSender() {
        return console;
    }

    /** Plug-in commands go to their executor; the economy's "eco take <player> <amount>" is the stand-in's own. */
    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        if (sender == console) {
            consoleCommands.add(commandLine);
            log("[console command] " + commandLine);
        }
        PluginCommand command = plugin.getCommand(words[0].toLowerCase(Locale.ROOT));
        if (command != null) {
            return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
        if (words.length == 4 && words[0].equals("eco") && words[1].equals("take") && known.containsKey(words[2].toLowerCase(Locale.ROOT))) {
            Player target = known.get(words[2].toLowerCase(Locale.ROOT));
            try {
                balances.put(target.getUniqueId(), balance(target) - Double.parseDouble(words[3]));
            } catch (NumberFormatException exception) {
                log("Invalid amount: " + words[3]);
            }
            return true;
        }
        log("Unknown command: " + commandLine);
        return false;
    }

    @Override
    public Inventory createInventory(InventoryHolder holder, int size, Component title) {
        return new Inventory(holder, InventoryType.CHEST, size, title);
    }

    private final class Console implements CommandSender {
        @Override
        public void sendMessage(Component message) {
            log("[CONSOLE] " + plain(message));
        }

        @Override
        public boolean hasPermission(String permission) {
            // Always true here; Bukkit's console, an operator, still gets false for a node whose
            // default is false or not op.
            return true;
        }
    }

    /** The balances a Vault economy plug-in would keep, in memory. */
    private final class MemoryEconomy implements Economy {
        @Override
        public boolean has(OfflinePlayer player, double amount) {
            return balance(player) >= amount;
        }

        @Override
        public EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
            if (amount < 0 || !has(player, amount)) {
                return new EconomyResponse(EconomyResponse.ResponseType.FAILURE);
            }
            balances.put(player.getUniqueId(), balance(player) - amount);
            return new EconomyResponse(EconomyResponse.ResponseType.SUCCESS);
        }
    }
}
