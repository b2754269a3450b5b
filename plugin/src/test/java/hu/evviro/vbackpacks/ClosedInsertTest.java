/*
 * Tests putting items into a backpack that is not open, by clicking or dragging the cursor stack
 * onto it in the player's inventory. Also tests that a type without that option gets the ordinary
 * swap.
 */
package hu.evviro.vbackpacks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/**
 * Job 7: items go into a closed backpack clicked or dragged on in the player's own inventory (raw
 * slot 36 + n is hotbar slot n) where the type allows it.
 */
class ClosedInsertTest extends ServerTest {

    @Test
    void clickAndDragInsertIntoAnAllowingType() {
        Player steve = join("Steve");
        ItemStack backpack = give(steve, "travelers", 1);
        // The backpack sits in hotbar slot 0, stone in slot 1 and dirt in slot 2. A right click
        // inserts one stone, leaving 9 on the cursor.
        run("Steve give STONE 10", "Steve give DIRT 4", "Steve click 37", "Steve click 36 RIGHT");
        assertEquals(9, steve.getItemOnCursor().getAmount());
        run("Steve click 36");
        assertNull(steve.getItemOnCursor());
        // Dragging the 4 dirt over the backpack inserts all of it and empties the cursor.
        run("Steve click 38", "Steve drag 36");
        assertNull(steve.getItemOnCursor());
        assertEquals(List.of("10x STONE", "4x DIRT"), stored(backpack));
        // Identity check: the insert changes the stack in place rather than replacing it.
        assertTrue(steve.getInventory().getItem(0) == backpack);
    }

    @Test
    void aTypeWithoutClosedInsertGetsTheGamesSwap() {
        Player steve = join("Steve");
        ItemStack backpack = give(steve, "common", 1);
        // The common type swaps: the backpack ends on the cursor and the stone takes its slot,
        // with nothing stored.
        run("Steve give STONE 10", "Steve click 37", "Steve click 36");
        assertEquals(List.of(), stored(backpack));
        assertTrue(api().isBackpack(steve.getItemOnCursor()));
        assertEquals(Material.STONE, steve.getInventory().getItem(0).getType());
    }
}
