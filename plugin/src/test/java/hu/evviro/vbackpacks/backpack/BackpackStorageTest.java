/*
 * Checks BackpackStorage's static page helpers on a 5-slot array with 2-slot pages, where page p
 * starts at index (p - 1) × 2.
 */
package hu.evviro.vbackpacks.backpack;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class BackpackStorageTest {
    private static final ItemStack A = new ItemStack(Material.STONE);
    private static final ItemStack B = new ItemStack(Material.DIRT);

    @Test
    void pagesReadAndWriteTheirOwnRangeOnly() {
        ItemStack[] contents = {A, null, B, A, B};
        assertArrayEquals(new ItemStack[]{B, A}, BackpackStorage.page(contents, 2, 2));
        assertArrayEquals(new ItemStack[]{B, null}, BackpackStorage.page(contents, 3, 2), "a short last page is padded");
        assertArrayEquals(new ItemStack[]{A, null}, BackpackStorage.page(contents, 0, 2), "page 0 reads page 1");
        // A short page array clears the rest of the page: writing {null} to page 2 empties both
        // index 2 and index 3.
        BackpackStorage.writePage(contents, 2, 2, new ItemStack[]{null});
        assertArrayEquals(new ItemStack[]{A, null, null, null, B}, contents);
        // Page 3 covers index 4 and a nonexistent index 5, so only A is written.
        BackpackStorage.writePage(contents, 3, 2, new ItemStack[]{A, B});
        assertArrayEquals(new ItemStack[]{A, null, null, null, A}, contents, "nothing is written past the end");
        assertEquals(3, BackpackStorage.resize(contents, 3).length);
    }
}
