/*
 * Static helpers for a backpack's flat item array. They resize the array to a new slot count, copy
 * one fixed-size page out of it, or write one page back into it.
 */
package hu.evviro.vbackpacks.backpack;

import java.util.Arrays;

import org.bukkit.inventory.ItemStack;

public final class BackpackStorage {
    private BackpackStorage() {
    }

    public static ItemStack[] resize(ItemStack[] source, int size) {
        // Slots past the source length stay null, a smaller size drops trailing items, and a null
        // source gives an all-empty array.
        ItemStack[] resized = new ItemStack[size];
        if (source != null) {
            System.arraycopy(source, 0, resized, 0, Math.min(source.length, resized.length));
        }
        return resized;
    }

    public static ItemStack[] page(ItemStack[] contents, int page, int pageSize) {
        ItemStack[] result = new ItemStack[pageSize];
        // Pages are 1-based, and page 0 or lower counts as page 1. For example, page 3 with
        // pageSize 27 starts at index 54, and a short last page leaves its trailing slots null.
        int start = Math.max(0, page - 1) * pageSize;
        if (contents != null && start < contents.length) {
            System.arraycopy(contents, start, result, 0, Math.min(pageSize, contents.length - start));
        }
        return result;
    }

    public static void writePage(ItemStack[] contents, int page, int pageSize, ItemStack[] pageItems) {
        int start = Math.max(0, page - 1) * pageSize;
        // Clearing the page range first means null or shorter pageItems empty the rest of that
        // page instead of leaving old items there.
        Arrays.fill(contents, start, Math.min(start + pageSize, contents.length), null);
        if (pageItems != null && start < contents.length) {
            System.arraycopy(pageItems, 0, contents, start, Math.min(pageItems.length, contents.length - start));
        }
    }
}
