/*
 * Read-only copy of a backpack type's settings, filled by ApiBackpackMapper.type. The custom model
 * data is a boxed Integer, so it can hold no value. The autoPlace fields pair a switch with the
 * search mode it uses.
 */
package hu.evviro.vbackpacks.api;

import hu.evviro.vbackpacks.backpack.BackpackUpgradeType;
import hu.evviro.vbackpacks.storage.StorageSearchMode;

import org.bukkit.Material;

public record BackpackTypeView(
        String id,
        boolean enabled,
        BackpackUpgradeType upgradeType,
        Material material,
        Integer customModelData,
        String displayName,
        int rows,
        int fixedPages,
        int chainLevel,
        String nextBackpack,
        String targetBackpack,
        boolean allowBackpacksInside,
        boolean allowShulkerBoxes,
        boolean allowCustomItems,
        boolean allowSort,
        boolean allowUpgrade,
        boolean allowClosedDragAndDrop,
        boolean autoPlaceToFirstEmptySlot,
        StorageSearchMode autoPlaceSearchMode,
        boolean labelEnabled,
        String labelDefaultValue,
        boolean hideLabelLineUntilSet
) {
}
