/*
 * Reads every .yml file in the backpacks folder under the data directory into backpack type
 * definitions, kept in an in-memory cache keyed by lowercased id. load clears the cache, lists the
 * folder in sorted path order and parses each file on its own, so one bad file is logged and
 * skipped without stopping the rest. Each file yields item, storage, chain and upgrade settings,
 * plus a map of numbered levels with their own upgrade costs for INTERNAL_LEVEL types. Costs come
 * from the newer costs section, with the older cost type, amount and required-items keys folded
 * in. get and all read only from the cache, so they find nothing until load has run.
 */
package hu.evviro.vbackpacks.config;

import hu.evviro.vbackpacks.backpack.BackpackLevel;
import hu.evviro.vbackpacks.backpack.BackpackType;
import hu.evviro.vbackpacks.backpack.BackpackUpgradeType;
import hu.evviro.vbackpacks.backpack.RequiredItem;
import hu.evviro.vbackpacks.backpack.UpgradeCostType;
import hu.evviro.vbackpacks.cost.CostRequirement;
import hu.evviro.vbackpacks.cost.CurrencyCostRequirement;
import hu.evviro.vbackpacks.cost.CurrencyCostType;
import hu.evviro.vbackpacks.cost.ItemCostProviderType;
import hu.evviro.vbackpacks.cost.ItemCostRequirement;
import hu.evviro.vbackpacks.libs.caffeine.cache.Cache;
import hu.evviro.vbackpacks.libs.caffeine.cache.Caffeine;
import hu.evviro.vbackpacks.libs.configurate.CommentedConfigurationNode;
import hu.evviro.vbackpacks.libs.configurate.yaml.NodeStyle;
import hu.evviro.vbackpacks.libs.configurate.yaml.YamlConfigurationLoader;
import hu.evviro.vbackpacks.storage.StorageSearchMode;
import hu.evviro.vbackpacks.util.ItemUtil;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.logging.Logger;
import java.util.stream.Stream;

import org.bukkit.Material;

public class BackpackConfigLoader {

    private final Path dataDirectory;
    private final ConfigManager configManager;
    private final Logger logger;
    /**
     * Unbounded cache that only ever receives enabled types; ids are stored lowercased so get can
     * match case-insensitively.
     */
    private final Cache<String, BackpackType> cache = Caffeine.newBuilder().build();

    public BackpackConfigLoader(Path dataDirectory, ConfigManager configManager, Logger logger) {
        this.dataDirectory = dataDirectory;
        this.configManager = configManager;
        this.logger = logger;
    }

    /**
     * Clearing first means a reload drops types whose files were removed or disabled; if creating
     * or listing the folder throws, the cache stays empty and the failure is only logged.
     */
    public void load() {
        cache.invalidateAll();
        Path directory = dataDirectory.resolve("backpacks");
        try {
            Files.createDirectories(directory);
            try (Stream<Path> stream = Files.list(directory)) {
                // Sorting fixes the load order, so when two enabled files resolve to the same id,
                // the one later in path order replaces the earlier one in the cache.
                stream.filter(path -> path.getFileName().toString().endsWith(".yml"))
                        .sorted()
                        .forEach(this::loadFile);
            }
        } catch (IOException exception) {
            logger.severe("Failed to load backpack configs: " + exception.getMessage());
        }
    }

    public Optional<BackpackType> get(String id) {
        // Lowercases the lookup key to match how ids are stored, so get("Big") finds a type loaded
        // as big.
        return Optional.ofNullable(cache.getIfPresent(id.toLowerCase()));
    }

    public List<BackpackType> all() {
        // Builds a new list sorted by id from the cached values; later reloads do not change a
        // list already returned.
        return cache.asMap().values().stream()
                .sorted(Comparator.comparing(BackpackType::getId))
                .toList();
    }

    /**
     * Any exception while parsing, such as an unknown enum name or a non-numeric level key, is
     * caught at the end, so the whole file is skipped with a warning and nothing from it is
     * cached.
     */
    private void loadFile(Path path) {
        try {
            CommentedConfigurationNode root = YamlConfigurationLoader.builder()
                    .path(path)
                    .nodeStyle(NodeStyle.BLOCK)
                    .build()
                    .load();
            // Without an id key, the id is the file name minus its last extension, lowercased,
            // e.g. Small.Pack.yml gives small.pack.
            String id = root.node("id").getString(stripExtension(path.getFileName().toString())).toLowerCase();
            boolean enabled = root.node("enabled").getBoolean(true);
            // The value is upper-cased before valueOf, so internal_level also works, but an
            // unknown name throws and skips the file.
            BackpackUpgradeType upgradeType = BackpackUpgradeType.valueOf(root.node("upgrade-type").getString("INTERNAL_LEVEL").toUpperCase());
            // Levels are read only for INTERNAL_LEVEL types; every other type gets an empty
            // immutable map.
            Map<Integer, BackpackLevel> levels = upgradeType == BackpackUpgradeType.INTERNAL_LEVEL
                    ? loadLevels(root.node("levels"))
                    : Map.of();
            // Rows are clamped to 1..5 with 5 as the default, e.g. 8 becomes 5 and 0 becomes 1.
            int rows = Math.max(1, Math.min(5, root.node("storage", "rows").getInt(5)));
            // Pages come from storage.pages, else fixed.pages, else 1, and are then clamped
            // between 1 and settings.max-pages-hard-limit (default 20), e.g. 30 becomes 20; a hard
            // limit below 1 still gives 1 page.
            int fixedPages = Math.max(1, Math.min(configManager.integer("settings.max-pages-hard-limit", 20),
                    root.node("storage", "pages").getInt(root.node("fixed", "pages").getInt(1))));
            int chainLevel = root.node("chain", "level").getInt(1);
            String nextBackpack = nullableString(root.node("chain", "next-backpack"));
            CommentedConfigurationNode upgrade = root.node("upgrade");
            UpgradeCostType costType = UpgradeCostType.valueOf(upgrade.node("cost", "type").getString("NONE").toUpperCase());
            List<RequiredItem> requiredItems = loadRequiredItems(upgrade.node("required-items"));
            // The legacy cost type and required items are passed in so loadCosts can fold them
            // into the structured costs.
            CostRequirement costs = loadCosts(upgrade, costType, requiredItems);
            String targetBackpack = nullableString(upgrade.node("target-backpack"));
            // Without an explicit upgrade target the chain's next-backpack is used, which may
            // itself be null.
            if (targetBackpack == null) {
                targetBackpack = nextBackpack;
            }
            // This check runs only after all parsing, so a level-based type whose levels node has
            // no children is skipped with a warning instead of being built.
            if (upgradeType == BackpackUpgradeType.INTERNAL_LEVEL && levels.isEmpty()) {
                logger.warning("Skipping backpack '" + id + "': INTERNAL_LEVEL requires valid levels.");
                return;
            }
            // Most keys have defaults, so a sparse file still builds: material is read with CHEST
            // as both the key default and the fallback passed to ItemUtil.materialOr, a missing
            // custom-model-data gives null rather than 0 so absent and zero stay distinct, and an
            // unrecognised auto-place search mode becomes FIRST_EMPTY_GLOBAL through searchMode.
            // moneyCost reads upgrade.cost.amount directly, alongside the merged costs.
            BackpackType type = BackpackType.builder()
                    .id(id)
                    .enabled(enabled)
                    .upgradeType(upgradeType)
                    .material(ItemUtil.materialOr(Material.CHEST, root.node("item", "material").getString("CHEST")))
                    .customModelData(root.node("item", "custom-model-data").virtual() ? null
                            : root.node("item", "custom-model-data").getInt())
                    .name(root.node("item", "name").getString("&bBackpack"))
                    .lore(root.node("item", "lore").getList(String.class, List.of()))
                    .allowBackpacksInside(root.node("settings", "allow-backpacks-inside").getBoolean(false))
                    .allowShulkerBoxes(root.node("settings", "allow-shulker-boxes").getBoolean(true))
                    .allowCustomItems(root.node("settings", "allow-custom-items").getBoolean(true))
                    .allowSort(root.node("settings", "allow-sort").getBoolean(true))
                    .allowUpgrade(root.node("settings", "allow-upgrade").getBoolean(true))
                    .autoPlaceToFirstEmptySlot(root.node("settings", "auto-place-to-first-empty-slot").getBoolean(true))
                    .autoPlaceSearchMode(searchMode(root.node("settings", "auto-place-search-mode").getString("FIRST_EMPTY_GLOBAL")))
                    .allowClosedDragAndDrop(root.node("settings", "allow-closed-drag-and-drop").getBoolean(false))
                    .labelEnabled(root.node("settings", "label", "enabled").getBoolean(false))
                    .labelDefaultValue(root.node("settings", "label", "default").getString(""))
                    .hideLabelLineUntilSet(root.node("settings", "label", "hide-line-until-set").getBoolean(true))
                    .rows(rows)
                    .fixedPages(fixedPages)
                    .chainLevel(chainLevel)
                    .nextBackpack(nextBackpack)
                    .upgradeEnabled(upgrade.node("enabled").getBoolean(false))
                    .targetBackpack(targetBackpack)
                    .costType(costType)
                    .moneyCost(upgrade.node("cost", "amount").getDouble(0D))
                    .requiredItems(requiredItems)
                    .costs(costs)
                    .levels(levels)
                    .build();
            // Disabled types are still fully parsed and validated, but they are never cached, so
            // neither get nor all can return them.
            if (enabled) {
                cache.put(id, type);
            }
        } catch (Exception exception) {
            logger.warning("Skipping invalid backpack config '" + path.getFileName() + "': " + exception.getMessage());
        }
    }

    /**
     * Builds one entry per child of the levels node into a LinkedHashMap, which keeps the order in
     * which childrenMap yields the keys.
     */
    private Map<Integer, BackpackLevel> loadLevels(CommentedConfigurationNode node) throws Exception {
        Map<Integer, BackpackLevel> levels = new LinkedHashMap<>();
        int hardLimit = configManager.integer("settings.max-pages-hard-limit", 20);
        for (Map.Entry<Object, ? extends CommentedConfigurationNode> entry : node.childrenMap().entrySet()) {
            // Keys must parse as integers; a key like two throws NumberFormatException, which
            // skips the whole backpack file.
            int level = Integer.parseInt(String.valueOf(entry.getKey()));
            CommentedConfigurationNode levelNode = entry.getValue();
            CommentedConfigurationNode upgrade = levelNode.node("upgrade");
            UpgradeCostType costType = UpgradeCostType.valueOf(upgrade.node("cost", "type").getString("NONE").toUpperCase());
            List<RequiredItem> requiredItems = loadRequiredItems(upgrade.node("required-items"));
            CostRequirement costs = loadCosts(upgrade, costType, requiredItems);
            // Each level's pages default to 1 and are clamped to 1..hard limit; next-level
            // defaults to level + 1, e.g. level 2 points to 3 unless set.
            levels.put(level, BackpackLevel.builder()
                    .level(level)
                    .pages(Math.max(1, Math.min(hardLimit, levelNode.node("pages").getInt(1))))
                    .upgradeEnabled(upgrade.node("enabled").getBoolean(false))
                    .nextLevel(upgrade.node("next-level").getInt(level + 1))
                    .costType(costType)
                    .moneyCost(upgrade.node("cost", "amount").getDouble(0D))
                    .requiredItems(requiredItems)
                    .costs(costs)
                    .build());
        }
        return levels;
    }

    /**
     * Merges the structured costs section with the legacy fields: legacy items are used only when
     * costs.items is empty, while legacy money is added on top of any costs.currencies entries
     * whenever the legacy type includes VAULT.
     */
    private CostRequirement loadCosts(CommentedConfigurationNode upgrade, UpgradeCostType legacyType, List<RequiredItem> legacyItems) {
        List<ItemCostRequirement> itemCosts = new ArrayList<>();
        List<CurrencyCostRequirement> currencyCosts = new ArrayList<>();
        CommentedConfigurationNode costs = upgrade.node("costs");

        for (CommentedConfigurationNode itemNode : costs.node("items").childrenList()) {
            // The provider defaults to VANILLA and is upper-cased; an unknown name throws out to
            // loadFile and skips the file.
            ItemCostProviderType provider = ItemCostProviderType.valueOf(itemNode.node("provider").getString("VANILLA").toUpperCase());
            // matchMaterial gives null for a blank or unknown name, and that null is stored as is
            // rather than dropping the entry.
            Material material = Material.matchMaterial(itemNode.node("material").getString(""));
            itemCosts.add(ItemCostRequirement.builder()
                    .provider(provider)
                    .material(material)
                    .customModelData(itemNode.node("custom-model-data").virtual() ? null : itemNode.node("custom-model-data").getInt())
                    .id(nullableString(itemNode.node("id")))
                    .amount(itemNode.node("amount").getInt(1))
                    .displayName(nullableString(itemNode.node("display-name")))
                    .build());
        }

        for (CommentedConfigurationNode currencyNode : costs.node("currencies").childrenList()) {
            // Currency entries default to type VAULT, no currency name and amount 0; an unknown
            // type throws and skips the file.
            currencyCosts.add(CurrencyCostRequirement.builder()
                    .type(CurrencyCostType.valueOf(currencyNode.node("type").getString("VAULT").toUpperCase()))
                    .currency(nullableString(currencyNode.node("currency")))
                    .amount(currencyNode.node("amount").getDouble(0D))
                    .build());
        }

        // E.g. cost.type ITEMS with required-items of 16 DIAMOND and no costs.items yields one
        // VANILLA item cost of 16 DIAMOND.
        if (itemCosts.isEmpty() && (legacyType == UpgradeCostType.ITEMS || legacyType == UpgradeCostType.VAULT_AND_ITEMS)) {
            for (RequiredItem requiredItem : legacyItems) {
                itemCosts.add(ItemCostRequirement.builder()
                        .provider(ItemCostProviderType.VANILLA)
                        .material(requiredItem.getMaterial())
                        .amount(requiredItem.getAmount())
                        .build());
            }
        }
        double legacyMoney = upgrade.node("cost", "amount").getDouble(0D);
        // E.g. cost.type VAULT with amount 250 adds a VAULT currency cost of 250 with no currency
        // name; an amount of 0 or below adds nothing.
        if (legacyMoney > 0D && (legacyType == UpgradeCostType.VAULT || legacyType == UpgradeCostType.VAULT_AND_ITEMS)) {
            currencyCosts.add(CurrencyCostRequirement.builder()
                    .type(CurrencyCostType.VAULT)
                    .amount(legacyMoney)
                    .build());
        }
        return CostRequirement.builder()
                .items(itemCosts)
                .currencies(currencyCosts)
                .build();
    }

    /**
     * Keeps only entries whose material name matches and whose amount is present and positive, so
     * a missing amount (read as 0) drops the entry.
     */
    private List<RequiredItem> loadRequiredItems(CommentedConfigurationNode node) {
        List<RequiredItem> requiredItems = new ArrayList<>();
        for (CommentedConfigurationNode itemNode : node.childrenList()) {
            Material material = Material.matchMaterial(itemNode.node("material").getString(""));
            int amount = itemNode.node("amount").getInt(0);
            if (material != null && amount > 0) {
                requiredItems.add(new RequiredItem(material, amount));
            }
        }
        return requiredItems;
    }

    /**
     * Any failure, including an unknown name, falls back to FIRST_EMPTY_GLOBAL instead of failing
     * the file.
     */
    private StorageSearchMode searchMode(String value) {
        try {
            return StorageSearchMode.valueOf(value.toUpperCase());
        } catch (Exception exception) {
            return StorageSearchMode.FIRST_EMPTY_GLOBAL;
        }
    }

    private String stripExtension(String name) {
        int index = name.lastIndexOf('.');
        // index <= 0 keeps names with no dot or only a leading one, e.g. .yml stays .yml while
        // big.yml becomes big.
        return index <= 0 ? name : name.substring(0, index);
    }

    private String nullableString(CommentedConfigurationNode node) {
        // Treats an absent key and an explicit null alike as null, so callers can tell an unset
        // string from an empty one.
        return node.virtual() || node.raw() == null ? null : node.getString();
    }
}
