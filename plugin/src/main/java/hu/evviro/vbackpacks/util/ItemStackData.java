package hu.evviro.vbackpacks.util;

import org.bukkit.inventory.ItemStack;

/**
 * Comparisons of item stacks used by storage, sorting and restrictions.
 */
public final class ItemStackData {
    private ItemStackData() {
    }

    /**
     * True when neither stack is empty and both are the same item, amount aside.
     */
    public static boolean matchesIgnoringAmount(ItemStack first, ItemStack second) {
        // The emptiness checks come first, so isSimilar is never called on null and two empty
        // stacks never match.
        return !ItemUtil.isEmpty(first) && !ItemUtil.isEmpty(second) && first.isSimilar(second);
    }
}
