/*
 * Handles /vbackpacks. onCommand picks a subcommand from the first argument, ignoring case and
 * defaulting to help, and each handler checks its own permission before it uses the type loader,
 * the item factory or the backpack manager. reload runs the supplied action and reports failure if
 * that action throws a RuntimeException. onTabComplete suggests subcommands, and for give it also
 * suggests online player names and backpack type ids.
 */
package hu.evviro.vbackpacks.command;

import hu.evviro.vbackpacks.api.BackpackOpenCause;
import hu.evviro.vbackpacks.backpack.BackpackInstance;
import hu.evviro.vbackpacks.backpack.BackpackManager;
import hu.evviro.vbackpacks.backpack.BackpackType;
import hu.evviro.vbackpacks.config.BackpackConfigLoader;
import hu.evviro.vbackpacks.config.LangManager;
import hu.evviro.vbackpacks.item.BackpackItemFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/** `/vbackpacks` command surface for operators and player convenience actions. */
public class VBackPacksCommand implements CommandExecutor, TabCompleter {

    private final LangManager lang;
    private final BackpackConfigLoader backpackLoader;
    private final BackpackItemFactory itemFactory;
    private final BackpackManager backpackManager;
    private final Runnable reloadAction;

    public VBackPacksCommand(
            LangManager lang,
            BackpackConfigLoader backpackLoader,
            BackpackItemFactory itemFactory,
            BackpackManager backpackManager,
            Runnable reloadAction
    ) {
        this.lang = lang;
        this.backpackLoader = backpackLoader;
        this.itemFactory = itemFactory;
        this.backpackManager = backpackManager;
        this.reloadAction = reloadAction;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        String sub = args.length == 0 ? "help" : args[0].toLowerCase();
        switch (sub) {
            case "help" -> help(sender);
            case "reload" -> reload(sender);
            case "list" -> list(sender);
            case "give" -> give(sender, args);
            case "open" -> open(sender);
            case "info" -> info(sender);
            default -> lang.send(sender, "unknown-command");
        }
        // Always returns true, so Bukkit never prints the plugin.yml usage text, even for an
        // unknown subcommand.
        return true;
    }

    /**
     * Needs no permission. It is also shown when give gets too few arguments.
     */
    private void help(CommandSender sender) {
        for (Component line : lang.list("help")) {
            sender.sendMessage(line);
        }
    }

    private void reload(CommandSender sender) {
        if (!has(sender, "vbackpacks.reload")) {
            lang.send(sender, "no-permission");
            return;
        }
        try {
            reloadAction.run();
            lang.send(sender, "reload-success");
        } catch (RuntimeException exception) {
            lang.send(sender, "reload-failed");
        }
    }

    private void list(CommandSender sender) {
        if (!has(sender, "vbackpacks.list")) {
            lang.send(sender, "no-permission");
            return;
        }
        // Each type appears as its id, a dash and its upgrade type's enum name, and the entries
        // are joined with commas into the backpacks placeholder.
        String names = String.join(", ", backpackLoader.all().stream()
                .map(type -> type.getId() + " - " + type.getUpgradeType().name())
                .toList());
        lang.send(sender, "list-header", Map.of("backpacks", names));
    }

    /**
     * Expects give <player> <type> [level]. The player must be online under that exact name, and
     * the type id is lowercased before lookup. The level defaults to 1, and a non-numeric level
     * stops the command before any item is created.
     */
    private void give(CommandSender sender, String[] args) {
        if (!has(sender, "vbackpacks.give")) {
            lang.send(sender, "no-permission");
            return;
        }
        if (args.length < 3) {
            help(sender);
            return;
        }

        Player target = Bukkit.getPlayerExact(args[1]);
        if (target == null) {
            lang.send(sender, "player-not-found", Map.of("player", args[1]));
            return;
        }

        BackpackType type = backpackLoader.get(args[2].toLowerCase()).orElse(null);
        if (type == null) {
            lang.send(sender, "unknown-backpack", Map.of("backpack", args[2]));
            return;
        }

        int level = 1;
        if (args.length >= 4) {
            try {
                level = Integer.parseInt(args[3]);
            } catch (NumberFormatException exception) {
                lang.send(sender, "invalid-level", Map.of("level", args[3]));
                return;
            }
        }

        ItemStack item = itemFactory.create(type, level);
        // addItem returns the stacks that did not fit. Each one is dropped at the target's
        // location and the sender is warned, but the success messages are still sent.
        Map<Integer, ItemStack> leftovers = target.getInventory().addItem(item);
        if (!leftovers.isEmpty()) {
            leftovers.values().forEach(left -> target.getWorld().dropItemNaturally(target.getLocation(), left));
            lang.send(sender, "inventory-full-dropped");
        }

        lang.send(sender, "backpack-given", Map.of("backpack", type.getId(), "player", target.getName()));
        lang.send(target, "backpack-received", Map.of("backpack", type.getId()));
    }

    /**
     * Opens the backpack held in the player's main hand with the COMMAND cause. A non-player
     * sender only gets the only-player message.
     */
    private void open(CommandSender sender) {
        if (sender instanceof Player player) {
            if (!has(sender, "vbackpacks.open")) {
                lang.send(sender, "no-permission");
                return;
            }
            backpackManager.open(player, player.getInventory().getItemInMainHand(), BackpackOpenCause.COMMAND);
            return;
        }
        lang.send(sender, "only-player");
    }

    private void info(CommandSender sender) {
        if (sender instanceof Player player) {
            if (!has(sender, "vbackpacks.info")) {
                lang.send(sender, "no-permission");
                return;
            }
            BackpackInstance instance = backpackManager.read(player.getInventory().getItemInMainHand()).orElse(null);
            if (instance == null) {
                lang.send(sender, "not-a-backpack");
                return;
            }

            BackpackType type = backpackLoader.get(instance.getType()).orElse(null);
            // Slots are pages times rows times 9 columns, so 2 pages of 3 rows give 54. An unknown
            // type gives 0.
            int slots = type == null ? 0 : instance.getPages() * type.getRows() * 9;
            lang.send(sender, "info", Map.of(
                    "type", instance.getType(),
                    "upgrade_type", type == null ? "UNKNOWN" : type.getUpgradeType().name(),
                    "instance_id", instance.getInstanceId().toString(),
                    "level", String.valueOf(instance.getLevel()),
                    "pages", String.valueOf(instance.getPages()),
                    "slots", String.valueOf(slots),
                    "chain_level", type == null ? "-" : String.valueOf(type.getChainLevel()),
                    "next_backpack", type == null || type.getNextBackpack() == null ? "-" : type.getNextBackpack(),
                    "data_version", String.valueOf(instance.getDataVersion())
            ));
            return;
        }
        lang.send(sender, "only-player");
    }

    /**
     * vbackpacks.admin grants every subcommand that checks permissions here.
     */
    private boolean has(CommandSender sender, String permission) {
        return sender.hasPermission(permission) || sender.hasPermission("vbackpacks.admin");
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) {
            return filter(List.of("help", "reload", "list", "give", "open", "info"), args[0]);
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("give")) {
            return filter(Bukkit.getOnlinePlayers().stream().map(Player::getName).toList(), args[1]);
        }
        if (args.length == 3 && args[0].equalsIgnoreCase("give")) {
            return filter(backpackLoader.all().stream().map(BackpackType::getId).toList(), args[2]);
        }
        return List.of();
    }

    /**
     * Keeps values that start with the prefix, ignoring case, and returns them in their original
     * casing. An empty prefix keeps every value.
     */
    private List<String> filter(List<String> values, String prefix) {
        List<String> result = new ArrayList<>();
        for (String value : values) {
            if (value.toLowerCase().startsWith(prefix.toLowerCase())) {
                result.add(value);
            }
        }
        return result;
    }
}
