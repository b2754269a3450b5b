/*
 * Checks whether a player can pay an upgrade cost, takes that cost, and turns the check into
 * coloured display lines. check walks every item and currency requirement, records a CostLine for
 * each one and picks a failure key. withdraw reruns check and, only if it passes, takes currencies
 * first and items second, stopping at the first take that fails. Items are counted across
 * inventory slots, skipping empty slots and backpacks, and are matched either by material or by a
 * custom id found in persistent data. Custom currencies are defined in config, read through a
 * PlaceholderAPI placeholder, taken by dispatching a console command, and can be verified by
 * comparing the balance before and after.
 */
package hu.evviro.vbackpacks.cost;

import hu.evviro.vbackpacks.config.ConfigManager;
import hu.evviro.vbackpacks.config.LangManager;
import hu.evviro.vbackpacks.hook.PlaceholderApiHook;
import hu.evviro.vbackpacks.hook.VaultHook;
import hu.evviro.vbackpacks.item.BackpackItemReader;
import hu.evviro.vbackpacks.translation.ItemNameResolver;
import hu.evviro.vbackpacks.util.ItemUtil;
import hu.evviro.vbackpacks.util.TextFormatter;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class UpgradeCostService {

    private final VaultHook vaultHook;
    private final PlaceholderApiHook placeholderApiHook;
    private final BackpackItemReader backpackItemReader;
    private final ItemNameResolver itemNameResolver;
    private final ConfigManager config;
    private final LangManager lang;

    public UpgradeCostService(VaultHook vaultHook,
                              PlaceholderApiHook placeholderApiHook,
                              BackpackItemReader backpackItemReader,
                              ItemNameResolver itemNameResolver,
                              ConfigManager config,
                              LangManager lang) {
        this.vaultHook = vaultHook;
        this.placeholderApiHook = placeholderApiHook;
        this.backpackItemReader = backpackItemReader;
        this.itemNameResolver = itemNameResolver;
        this.config = config;
        this.lang = lang;
    }

    /**
     * Builds a line for every requirement even after one fails, so the display lists them all. The
     * failure key starts as missing costs and switches to missing plugin once an unavailable
     * non-vanilla item has no loaded plugin. It never switches back, and it is returned even when
     * success is true.
     */
    public CostCheckResult check(Player player, CostRequirement requirement) {
        List<CostLine> itemLines = new ArrayList<>();
        List<CostLine> currencyLines = new ArrayList<>();
        boolean success = true;
        String failure = "upgrade-missing-costs";

        for (ItemCostRequirement item : requirement.getItems()) {
            boolean available = hasItem(player, item);
            itemLines.add(new CostLine(available, itemDisplay(item)));
            if (!available) {
                success = false;
                // Plugin items can never match while their plugin is absent, because matchesCustom
                // returns false in that case. This check separates that situation from a player
                // who simply lacks the items.
                if (item.getProvider() != ItemCostProviderType.VANILLA && !pluginAvailable(pluginName(item.getProvider()))) {
                    failure = "upgrade-missing-plugin";
                }
            }
        }

        for (CurrencyCostRequirement currency : requirement.getCurrencies()) {
            boolean available = hasCurrency(player, currency);
            currencyLines.add(new CostLine(available, currencyDisplay(currency)));
            if (!available) {
                success = false;
            }
        }

        return new CostCheckResult(success, itemLines, currencyLines, failure);
    }

    /**
     * Rerunning check here tests the player's balance and inventory at the moment of payment, not
     * when a menu was drawn.
     */
    public CostWithdrawResult withdraw(Player player, CostRequirement requirement) {
        CostCheckResult check = check(player, requirement);
        if (!check.success()) {
            return new CostWithdrawResult(false, check.failureMessageKey());
        }

        // All currencies are taken before any items. The first take that fails ends the method
        // with the withdraw-failed key.
        for (CurrencyCostRequirement currency : requirement.getCurrencies()) {
            if (!withdrawCurrency(player, currency)) {
                return new CostWithdrawResult(false, "upgrade-cost-withdraw-failed");
            }
        }

        for (ItemCostRequirement item : requirement.getItems()) {
            if (!takeItem(player, item)) {
                return new CostWithdrawResult(false, "upgrade-cost-withdraw-failed");
            }
        }

        // Resyncs the client's view after takeItem has rewritten the inventory slots.
        player.updateInventory();
        return new CostWithdrawResult(true, "");
    }

    private boolean hasItem(Player player, ItemCostRequirement requirement) {
        return countItems(player, requirement) >= requirement.getAmount();
    }

    /**
     * Sums stack sizes across all matching slots, so stacks of 32 and 8 count as 40.
     */
    private int countItems(Player player, ItemCostRequirement requirement) {
        int count = 0;
        for (ItemStack item : player.getInventory().getContents()) {
            if (!matches(item, requirement)) {
                continue;
            }
            count += item.getAmount();
        }
        return count;
    }

    /**
     * Takes from slots in inventory order until the amount is reached. For example, with 10 needed
     * and matching stacks of 6 then 8, the first slot is emptied and set to null and the second
     * drops to 4. The edited array is written back with setContents, and the method returns true
     * only if the full amount was removed.
     */
    private boolean takeItem(Player player, ItemCostRequirement requirement) {
        int remaining = requirement.getAmount();
        ItemStack[] contents = player.getInventory().getContents();
        // Stops once remaining reaches zero, leaving later matching stacks untouched.
        for (int index = 0; index < contents.length && remaining > 0; index++) {
            ItemStack item = contents[index];
            if (!matches(item, requirement)) {
                continue;
            }

            int take = Math.min(remaining, item.getAmount());
            item.setAmount(item.getAmount() - take);
            remaining -= take;
            if (item.getAmount() <= 0) {
                contents[index] = null;
            }
        }

        player.getInventory().setContents(contents);
        return remaining == 0;
    }

    private boolean matches(ItemStack item, ItemCostRequirement requirement) {
        // Backpack items never count towards a cost, even when their material matches.
        if (ItemUtil.isEmpty(item) || backpackItemReader.isBackpack(item)) {
            return false;
        }

        return switch (requirement.getProvider()) {
            case VANILLA -> matchesVanilla(item, requirement);
            case MYTHICMOBS, ITEMSADDER, ORAXEN -> matchesCustom(item, requirement);
        };
    }

    private boolean matchesVanilla(ItemStack item, ItemCostRequirement requirement) {
        if (requirement.getMaterial() == null || item.getType() != requirement.getMaterial()) {
            return false;
        }

        Integer customModelData = requirement.getCustomModelData();
        if (customModelData == null) {
            return true;
        }

        ItemMeta meta = item.getItemMeta();
        // The Integer is unboxed here, so the comparison is by value.
        return meta != null && meta.hasCustomModelData() && meta.getCustomModelData() == customModelData;
    }

    // Custom plugin items are recognised by their id appearing as a whole value in the serialized
    // persistent data.
    private boolean matchesCustom(ItemStack item, ItemCostRequirement requirement) {
        // Fails outright when the item's plugin is not loaded or the requirement has no id.
        if (!pluginAvailable(pluginName(requirement.getProvider())) || requirement.getId() == null) {
            return false;
        }

        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return false;
        }

        String serialized = meta.getPersistentDataContainer().toString().toLowerCase();
        // Both the id and the serialized text are lowercased, so case is ignored. The lookarounds
        // reject a hit that touches a word character, dot, colon, slash or hyphen. For example, id
        // "ruby" matches inside "id=ruby}" but not inside "ruby_gem" or "pack:ruby".
        return Pattern.compile("(?<![\\w.:/-])" + Pattern.quote(requirement.getId().toLowerCase()) + "(?![\\w.:/-])").matcher(serialized).find();
    }

    private boolean hasCurrency(Player player, CurrencyCostRequirement requirement) {
        return switch (requirement.getType()) {
            // A Vault cost fails when the economy hook is unavailable; it is not skipped.
            case VAULT -> vaultHook.available() && vaultHook.has(player, requirement.getAmount());
            // The level is compared with the raw double, so an amount of 2.5 requires level 3.
            case XP_LEVEL -> player.getLevel() >= requirement.getAmount();
            // Points are rebuilt from the level and the progress bar by totalExperience.
            case XP_POINTS -> totalExperience(player) >= requirement.getAmount();
            case CUSTOM -> hasCustomCurrency(player, requirement);
        };
    }

    private boolean withdrawCurrency(Player player, CurrencyCostRequirement requirement) {
        return switch (requirement.getType()) {
            case VAULT -> vaultHook.withdraw(player, requirement.getAmount());
            case XP_LEVEL -> {
                // The cast truncates, so an amount of 2.5 removes 2 levels. Both experience
                // branches yield true, because the preceding check has already confirmed the
                // player has enough levels or points.
                player.setLevel(player.getLevel() - (int) requirement.getAmount());
                yield true;
            }
            case XP_POINTS -> {
                // giveExp with a negative value removes points, and a fractional amount is
                // truncated in the same way.
                player.giveExp(-(int) requirement.getAmount());
                yield true;
            }
            case CUSTOM -> withdrawCustomCurrency(player, requirement);
        };
    }

    /**
     * Fails when the currency is not configured, PlaceholderAPI is missing, or the placeholder
     * does not resolve to a number. With require_exact the balance must sit within tolerance of
     * the amount: with amount 100 and tolerance 0.01, a balance of 99.995 passes and 150 fails.
     * Otherwise any balance at or above the amount passes.
     */
    private boolean hasCustomCurrency(Player player, CurrencyCostRequirement requirement) {
        CustomCurrencyDefinition definition = customCurrency(requirement.getCurrency());
        if (definition == null || !placeholderApiHook.available()) {
            return false;
        }

        Double balance = balance(player, definition);
        if (balance == null) {
            return false;
        }

        return definition.requireExact()
                ? Math.abs(balance - requirement.getAmount()) <= definition.tolerance()
                : balance >= requirement.getAmount();
    }

    private boolean withdrawCustomCurrency(Player player, CurrencyCostRequirement requirement) {
        CustomCurrencyDefinition definition = customCurrency(requirement.getCurrency());
        if (definition == null) {
            return false;
        }

        // The player name, UUID and amount are substituted into the take command. The amount is
        // written without trailing zeros or an exponent, so 50.0 becomes "50" and 12.50 becomes
        // "12.5".
        String command = definition.takeCommand()
                .replace("%player%", player.getName())
                .replace("%uuid%", player.getUniqueId().toString())
                .replace("%amount%", BigDecimal.valueOf(requirement.getAmount()).stripTrailingZeros().toPlainString());
        // The balance is read before the command runs so that the drop can be measured afterwards.
        Double before = balance(player, definition);
        // If the server reports the command as unsuccessful, the withdrawal fails at once.
        if (!Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command)) {
            return false;
        }
        // A delayed check can't hold up this withdrawal, so only an immediate one is made here.
        if (!definition.verifyBalanceChange() || definition.verificationDelayTicks() > 0) {
            return true;
        }

        Double after = balance(player, definition);
        // Passes when the balance fell by at least the amount minus the tolerance. With a balance
        // of 200 before, amount 50, tolerance 0.01 and 150.005 after, the drop is 49.995, which is
        // at least 49.99. An unreadable balance before or after fails the check.
        return before != null && after != null && before - after >= requirement.getAmount() - definition.tolerance();
    }

    /**
     * Rebuilt from config on each call. Returns null when the id is null or when either
     * take-command or placeholder is blank. That makes both custom currency paths fail and makes
     * currencyDisplay show the raw id. The name defaults to the id, and the defaults are exactness
     * off, verification on, tolerance 0.01 and no delay.
     */
    private CustomCurrencyDefinition customCurrency(String id) {
        if (id == null) {
            return null;
        }

        String base = "pricing.currencies." + id + ".";
        String command = config.string(base + "take-command", "");
        String placeholder = config.string(base + "placeholder", "");
        if (command.isBlank() || placeholder.isBlank()) {
            return null;
        }

        return new CustomCurrencyDefinition(
                id,
                config.string(base + "name", id),
                placeholder,
                command,
                config.bool(base + "require_exact", false),
                config.bool(base + "verify_balance_change", true),
                Double.parseDouble(config.string(base + "balance_check_tolerance", "0.01")),
                config.integer(base + "verification_delay_ticks", 0)
        );
    }

    /**
     * Resolves the placeholder for this player, turns commas into dots and drops spaces before
     * parsing, so "1 234,5" reads as 1234.5. Text that still is not a number gives null instead of
     * an exception.
     */
    private Double balance(Player player, CustomCurrencyDefinition definition) {
        try {
            String value = placeholderApiHook.setPlaceholders(player, definition.placeholder())
                    .replace(",", ".")
                    .replace(" ", "");
            return Double.parseDouble(value);
        } catch (NumberFormatException exception) {
            return null;
        }
    }

    /**
     * Returns an empty list, without a header, when there are no cost lines at all. Otherwise it
     * returns the header, then the item lines, then the currency lines, each in requirement order.
     */
    public List<Component> displayLines(CostCheckResult check, TextFormatter formatter) {
        List<Component> lines = new ArrayList<>();
        if (check.itemLines().isEmpty() && check.currencyLines().isEmpty()) {
            return lines;
        }

        lines.add(formatter.component(lang.raw("cost-header")));
        check.itemLines().forEach(line -> lines.add(formatter.component(costLine(line))));
        check.currencyLines().forEach(line -> lines.add(formatter.component(costLine(line))));
        return lines;
    }

    private String costLine(CostLine line) {
        // A fixed colour code prefixes the dash, and the text colour depends on availability.
        return "&#AAB8C8- " + (line.available() ? "&#DDEBFF" : "&#FF6B6B") + line.text();
    }

    /**
     * When no display name is set, vanilla items fall back to the resolved material name and
     * plugin items to their raw id. For example, id "ruby" with amount 3 gives "ruby" followed by
     * a coloured "x3".
     */
    private String itemDisplay(ItemCostRequirement requirement) {
        String name = requirement.getDisplayName();
        if (name == null || name.isBlank()) {
            name = requirement.getProvider() == ItemCostProviderType.VANILLA
                    ? itemNameResolver.display(requirement.getMaterial())
                    : requirement.getId();
        }
        return name + " &#FFFFFFx" + requirement.getAmount();
    }

    private String currencyDisplay(CurrencyCostRequirement requirement) {
        // Uses the configured pattern, by default "#,###.##", so 1500.5 renders as "1,500.5" with
        // the default locale's separators.
        String amount = format(requirement.getAmount());
        return switch (requirement.getType()) {
            case VAULT -> "&#FFFFFF" + amount + "$";
            case XP_LEVEL -> "XP szint &#FFFFFFx" + amount;
            case XP_POINTS -> "XP pont &#FFFFFFx" + amount;
            case CUSTOM -> {
                CustomCurrencyDefinition definition = customCurrency(requirement.getCurrency());
                // A custom currency that is not configured shows its raw id as the label.
                yield (definition == null ? requirement.getCurrency() : definition.name()) + " &#FFFFFFx" + amount;
            }
        };
    }

    private String format(double amount) {
        // The pattern is read from config and a new formatter is built on every call.
        return new DecimalFormat(config.string("pricing.vault.format", "#,###.##")).format(amount);
    }

    private String pluginName(ItemCostProviderType provider) {
        return switch (provider) {
            // Vanilla maps to a blank name, which pluginAvailable treats as always available.
            case VANILLA -> "";
            case MYTHICMOBS -> "MythicMobs";
            case ITEMSADDER -> "ItemsAdder";
            case ORAXEN -> "Oraxen";
        };
    }

    private boolean pluginAvailable(String plugin) {
        // A plugin counts as available when the plugin manager returns it by name.
        return plugin.isBlank() || Bukkit.getPluginManager().getPlugin(plugin) != null;
    }

    /**
     * Adds the cost of every level below the current one, then the current bar's share of the next
     * level, rounded. At level 2 with the bar half full, this gives 7 + 9 = 16, plus round(0.5 ×
     * 11) = 6, for 22.
     */
    private int totalExperience(Player player) {
        int level = player.getLevel();
        float progress = player.getExp();
        int total = 0;
        for (int i = 0; i < level; i++) {
            total += xpToNextLevel(i);
        }
        return total + Math.round(progress * xpToNextLevel(level));
    }

    // Experience points needed to advance from the given level to the next one.
    private int xpToNextLevel(int level) {
        // The cost grows in three bands. For example, level 16 needs 37 + 1 × 5 = 42 and level 31
        // needs 112 + 9 = 121.
        if (level >= 30) {
            return 112 + (level - 30) * 9;
        }
        if (level >= 15) {
            return 37 + (level - 15) * 5;
        }
        return 7 + level * 2;
    }
}
