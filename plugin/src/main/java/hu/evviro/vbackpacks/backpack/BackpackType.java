/*
 * Immutable configuration of one backpack kind, built through Lombok's builder: item appearance,
 * what it may hold, sorting, labels, size and upgrade costs. Its upgrade type decides where
 * capacity comes from: the per-level map for INTERNAL_LEVEL, otherwise fixedPages.
 */
package hu.evviro.vbackpacks.backpack;

import hu.evviro.vbackpacks.cost.CostRequirement;
import hu.evviro.vbackpacks.storage.StorageSearchMode;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

import org.bukkit.Material;

@Getter
@Builder
@AllArgsConstructor
public class BackpackType {
    private final String id;
    private final boolean enabled;
    private final BackpackUpgradeType upgradeType;
    private final Material material;
    private final Integer customModelData;
    private final String name;
    private final List<String> lore;
    private final boolean allowBackpacksInside;
    private final boolean allowShulkerBoxes;
    private final boolean allowCustomItems;
    private final boolean allowSort;
    private final boolean allowUpgrade;
    private final boolean autoPlaceToFirstEmptySlot;
    private final StorageSearchMode autoPlaceSearchMode;
    private final boolean allowClosedDragAndDrop;
    private final boolean labelEnabled;
    private final String labelDefaultValue;
    private final boolean hideLabelLineUntilSet;
    private final int rows;
    private final int fixedPages;
    private final int chainLevel;
    private final String nextBackpack;
    private final boolean upgradeEnabled;
    private final String targetBackpack;
    private final UpgradeCostType costType;
    private final double moneyCost;
    private final List<RequiredItem> requiredItems;
    private final CostRequirement costs;
    private final Map<Integer, BackpackLevel> levels;

    /**
     * With an empty levels map, a new level is built from the type-wide fields on each call, and
     * the argument is ignored. For example, chainLevel 0 gives level 1 with nextLevel 1, and
     * chainLevel 2 gives level 2 with nextLevel 3.
     */
    public BackpackLevel level(int level) {
        if (levels.isEmpty()) {
            // No explicit levels configured: derive a single level from the type's own settings
            return BackpackLevel.builder()
                .level(Math.max(1, chainLevel))
                .pages(fixedPages)
                .upgradeEnabled(upgradeEnabled)
                .nextLevel(Math.max(1, chainLevel + 1))
                .costType(costType)
                .moneyCost(moneyCost)
                .requiredItems(requiredItems)
                .costs(costs)
                .build();
        }
        // An unknown level number falls back to the entry for level 1, which is null if the map
        // has no key 1.
        return levels.getOrDefault(level, levels.get(1));
    }

    public int displayLevel() {
        // Only chain types report their position in the chain, and every other mode shows 1.
        return upgradeType == BackpackUpgradeType.TYPE_CHAIN ? chainLevel : 1;
    }

    public int pagesForLevel(int level) {
        // Only INTERNAL_LEVEL reads per-level page counts, while NONE and TYPE_CHAIN use
        // fixedPages whatever the level.
        return upgradeType == BackpackUpgradeType.INTERNAL_LEVEL ? level(level).getPages() : fixedPages;
    }
}
