/*
 * Builds a sorted copy of a backpack's contents. It clones the non-empty stacks and orders them by
 * material name, item meta text, display name and amount. Stacks that can combine are then merged
 * up to their max stack size, and the merged list is reordered with larger amounts first among
 * equal keys. The result is an array the size of the source, filled from index zero, with the
 * remaining slots left null.
 */
package hu.evviro.vbackpacks.sort;

import hu.evviro.vbackpacks.util.ItemStackData;
import hu.evviro.vbackpacks.util.ItemUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.inventory.ItemStack;

public class BackpackSorter {
    public ItemStack[] sort(ItemStack[] source, SortMode mode) {
        List<ItemStack> input = ItemUtil.cloneNonEmpty(source);
        Comparator<ItemStack> comparator = Comparator.comparing((ItemStack item) -> item.getType().name())
                .thenComparing(item -> item.hasItemMeta() ? String.valueOf(item.getItemMeta()) : "")
                .thenComparing(item -> item.hasItemMeta() && item.getItemMeta().hasDisplayName() ? String.valueOf(item.getItemMeta().displayName()) : "")
                .thenComparingInt(ItemStack::getAmount);
        // Sorting before merging puts matching stacks next to each other, and partial stacks are
        // topped up in this order.
        input.sort(comparator);

        List<ItemStack> merged = mergeSimilar(input);
        merged.sort(Comparator.comparing((ItemStack item) -> item.getType().name())
                .thenComparing(item -> item.hasItemMeta() ? String.valueOf(item.getItemMeta()) : "")
                .thenComparing(item -> item.hasItemMeta() && item.getItemMeta().hasDisplayName() ? String.valueOf(item.getItemMeta().displayName()) : "")
                .thenComparing(Comparator.comparingInt(ItemStack::getAmount).reversed()));

        ItemStack[] result = new ItemStack[source.length];
        // Copies at most source.length stacks; slots past the end of the merged list stay null.
        for (int index = 0; index < merged.size() && index < result.length; index++) {
            result[index] = merged.get(index);
        }
        return result;
    }

    private List<ItemStack> mergeSimilar(List<ItemStack> input) {
        List<ItemStack> result = new ArrayList<>();
        for (ItemStack original : input) {
            int remaining = original.getAmount();
            for (ItemStack target : result) {
                if (remaining <= 0) {
                    break;
                }
                if (!canStack(target, original)) {
                    continue;
                }
                // Fills the target only up to its max stack size: with a target of 40 and a max of
                // 64, remaining 30 gives move = min(30, 24) = 24, so the target reaches 64 and 6
                // remain.
                int move = Math.min(remaining, target.getMaxStackSize() - target.getAmount());
                target.setAmount(target.getAmount() + move);
                remaining -= move;
            }
            // Leftover amount becomes new clones, each capped at max stack size, so the 6 left
            // over above become one stack of 6.
            while (remaining > 0) {
                ItemStack copy = original.clone();
                copy.setAmount(Math.min(remaining, copy.getMaxStackSize()));
                result.add(copy);
                remaining -= copy.getAmount();
            }
        }
        return result;
    }

    /**
     * A target accepts more only while it is below its max stack size, has the same material and
     * matches under ItemStackData.matchesIgnoringAmount.
     */
    private boolean canStack(ItemStack target, ItemStack original) {
        return target.getAmount() < target.getMaxStackSize()
                && target.getType() == original.getType()
                && ItemStackData.matchesIgnoringAmount(target, original);
    }
}
