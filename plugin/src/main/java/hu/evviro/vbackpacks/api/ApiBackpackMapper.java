/*
 * Turns internal backpack instances and types into the public API records. Contents are cloned
 * item by item, so changes to a returned array or its items do not reach the stored instance.
 */
package hu.evviro.vbackpacks.api;

import hu.evviro.vbackpacks.backpack.BackpackInstance;
import hu.evviro.vbackpacks.backpack.BackpackType;

import org.bukkit.inventory.ItemStack;

public final class ApiBackpackMapper {

    private ApiBackpackMapper() {
    }

    /**
     * When the type is null or has no positive row count, rows is 0 and slots falls back to the
     * raw content length. Otherwise slots is pages × rows × 9; for example, 3 pages of 6 rows
     * gives 162.
     */
    public static BackpackData data(BackpackInstance instance, BackpackType type) {
        int rows = type == null ? 0 : type.getRows();
        int slots = rows <= 0 ? instance.getContents().length : instance.getPages() * rows * 9;
        return new BackpackData(
                instance.getType(),
                instance.getInstanceId(),
                instance.getLevel(),
                instance.getPages(),
                instance.getDataVersion(),
                instance.getLabel(),
                rows,
                slots,
                cloneContents(instance.getContents())
        );
    }

    /**
     * The record fields follow the getter order one to one, and getName feeds displayName.
     */
    public static BackpackTypeView type(BackpackType type) {
        return new BackpackTypeView(
                type.getId(),
                type.isEnabled(),
                type.getUpgradeType(),
                type.getMaterial(),
                type.getCustomModelData(),
                type.getName(),
                type.getRows(),
                type.getFixedPages(),
                type.getChainLevel(),
                type.getNextBackpack(),
                type.getTargetBackpack(),
                type.isAllowBackpacksInside(),
                type.isAllowShulkerBoxes(),
                type.isAllowCustomItems(),
                type.isAllowSort(),
                type.isAllowUpgrade(),
                type.isAllowClosedDragAndDrop(),
                type.isAutoPlaceToFirstEmptySlot(),
                type.getAutoPlaceSearchMode(),
                type.isLabelEnabled(),
                type.getLabelDefaultValue(),
                type.isHideLabelLineUntilSet()
        );
    }

    /**
     * A null source yields an empty array, empty slots stay null, and every other stack is
     * replaced by its clone at the same index.
     */
    public static ItemStack[] cloneContents(ItemStack[] source) {
        if (source == null) {
            return new ItemStack[0];
        }
        ItemStack[] clone = new ItemStack[source.length];
        for (int index = 0; index < source.length; index++) {
            clone[index] = source[index] == null ? null : source[index].clone();
        }
        return clone;
    }
}
