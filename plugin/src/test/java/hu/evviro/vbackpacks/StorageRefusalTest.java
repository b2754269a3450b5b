/*
 * Checks that a shulker box, a second backpack and an item blocked through setBlockedItems are
 * refused, whether moved by shift-click, cursor click or drag. The refused item stays on the
 * cursor and the stored contents stay empty.
 */
package hu.evviro.vbackpacks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** Job 6: backpacks, shulker boxes and items blocked through the API stay out of the backpack. */
class StorageRefusalTest extends ServerTest {

    @Test
    void forbiddenItemsAreRefusedByShiftClickCursorAndDrag() {
        Player steve = join("Steve");
        ItemStack backpack = give(steve, "common", 1);
        give(steve, "leather", 1);
        run("Steve give SHULKER_BOX", "Steve give DIAMOND 3");
        api().setBlockedItems(new NamespacedKey(server.plugin(), "test"), List.of(new ItemStack(Material.DIAMOND)));
        // Hotbar 1 holds the leather backpack, which is shift-clicked (raw 64). Hotbar 2 holds the
        // shulker box (raw 65), which is picked up and refused at slot 0. The diamonds in hotbar 3
        // are raw 66.
        run("Steve interact right", "Steve click 64 SHIFT_LEFT", "Steve click 65", "Steve click 0");
        assertEquals(Material.SHULKER_BOX, steve.getItemOnCursor().getType());
        run("Steve close", "Steve interact right", "Steve click 66", "Steve drag 0 1");
        assertTrue(lastMessage(steve).endsWith("That item can't go into this backpack."));
        assertEquals(Material.DIAMOND, steve.getItemOnCursor().getType());
        run("Steve close");
        assertEquals(List.of(), stored(backpack));
        assertTrue(api().isBackpack(steve.getInventory().getItem(1)));
    }
}
