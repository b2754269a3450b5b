package hu.evviro.vbackpacks.util;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.block.ShulkerBox;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BlockStateMeta;

/**
 * Small item predicates used across backpack component code.
 */
public final class ItemUtil {
    private ItemUtil() {
    }

    /**
     * Checks whether an item reference is null, air or has no amount.
     *
     * @param item the stack to check, may be null
     * @return Whether the item is empty.
     */
    public static boolean isEmpty(ItemStack item) {
        // A non-positive amount counts as empty even when the material is set.
        return item == null || item.getType().isAir() || item.getAmount() <= 0;
    }

    /**
     * Checks whether the item is a shulker box.
     *
     * @param item the stack to check, may be null
     * @return Whether the item is a shulker box.
     */
    public static boolean isShulkerBox(ItemStack item) {
        if (isEmpty(item)) {
            return false;
        }
        // Falls back to the material name for shulker box items whose meta is not a ShulkerBox
        // block state.
        return item.getItemMeta() instanceof BlockStateMeta meta && meta.getBlockState() instanceof ShulkerBox
                || item.getType().name().endsWith("SHULKER_BOX");
    }

    /**
     * Clones an array snapshot and removes empty entries.
     *
     * @param source the stacks to copy, may be null
     * @return clones of the non-empty stacks, in order
     */
    public static List<ItemStack> cloneNonEmpty(ItemStack[] source) {
        List<ItemStack> items = new ArrayList<>();
        if (source == null) {
            return items;
        }
        for (ItemStack item : source) {
            if (!isEmpty(item)) {
                items.add(item.clone());
            }
        }
        return items;
    }

    /**
     * Resolves a Bukkit material name with a fallback value.
     *
     * @param fallback material returned when the name matches none
     * @param value material name, may be null
     * @return Resolved material or fallback.
     */
    public static Material materialOr(Material fallback, String value) {
        // A null value is matched as an empty name, and any unmatched name yields the fallback.
        Material material = Material.matchMaterial(value == null ? "" : value);
        return material == null ? fallback : material;
    }
}
