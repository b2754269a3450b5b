/*
 * Checks the sort and deposit buttons and shift-click auto-placement. Contents are seeded through
 * the API, a player presses buttons, and then the chat or action-bar message and the stored result
 * are compared. Sorting is also tried with a cancelling BackpackSortEvent listener, with a missing
 * permission, and with sorting turned off in config.yml.
 */
package hu.evviro.vbackpacks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hu.evviro.vbackpacks.api.event.BackpackSortEvent;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** Job 5: sort, deposit matching items and auto-place (common backpack: sort is raw slot 31, deposit 32). */
class SortDepositAutoPlaceTest extends ServerTest {

    /**
     * Builds a contents array of the given size from slot and item pairs: contents(27, 5, stone)
     * puts the stone at index 5 and leaves the other 26 slots null. An odd number of arguments, or
     * a slot outside the size, throws.
     */
    private static ItemStack[] contents(int size, Object... slotsAndItems) {
        ItemStack[] contents = new ItemStack[size];
        for (int index = 0; index < slotsAndItems.length; index += 2) {
            contents[(Integer) slotsAndItems[index]] = (ItemStack) slotsAndItems[index + 1];
        }
        return contents;
    }

    @Test
    void sortMergesAndOrdersUnlessOffDeniedOrCancelled() throws Exception {
        Player alex = server.join("Alex", false);
        ItemStack backpack = give(join("Steve"), "common", 1);
        alex.getInventory().setItem(0, backpack);
        // Dirt 3 sits at slot 0 and two stacks of 40 stone sit at 5 and 9. Sorting puts the dirt
        // first and merges the 80 stone into 64 + 16.
        api().setContents(backpack, contents(27, 5, new ItemStack(Material.STONE, 40), 0, new ItemStack(Material.DIRT, 3), 9, new ItemStack(Material.STONE, 40)));
        run("Alex interact right", "Alex click 31");
        assertTrue(lastMessage(alex).endsWith("Backpack sorted."));
        assertEquals(List.of(Material.DIRT, Material.STONE, Material.STONE),
                Arrays.stream(alex.getOpenInventory().getTopInventory().getContents()).limit(3).map(ItemStack::getType).toList());
        run("Alex close");
        assertEquals(List.of("3x DIRT", "64x STONE", "16x STONE"), stored(backpack));

        Bukkit.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void onSort(BackpackSortEvent event) {
                event.setCancelled(true);
            }
        }, server.plugin());
        // A single stone sits at slot 3. With the listener cancelling the sort, the click leaves
        // it at index 3.
        api().setContents(backpack, contents(27, 3, new ItemStack(Material.STONE, 1)));
        run("Alex interact right", "Alex click 31", "Alex close");
        assertEquals(3, Arrays.asList(api().getContents(backpack).orElseThrow()).indexOf(new ItemStack(Material.STONE)));
        run("Alex perm vbackpacks.sort false", "Alex interact right", "Alex click 31");
        assertTrue(lastMessage(alex).endsWith("You don't have permission to sort."));
        run("Alex close");
        config(false, "sorting", "enabled");
        run("console vbackpacks reload", "Alex interact right", "Alex click 31");
        assertTrue(lastMessage(alex).endsWith("Sorting is turned off for this backpack."));
    }

    @Test
    void depositMovesOnlyKindsTheBackpackHolds() {
        Player steve = join("Steve");
        ItemStack backpack = give(steve, "common", 1);
        run("Steve interact right", "Steve click 32");
        assertTrue(lastMessage(steve).endsWith("The backpack is empty, so nothing matches."));
        api().closeBackpack(steve, true);
        api().setContents(backpack, contents(27, 0, new ItemStack(Material.STONE)));
        // The backpack holds one stone in slot 0 and the dirt goes to hotbar slot 1, so nothing
        // the player carries matches.
        run("Steve give DIRT 5", "Steve interact right", "Steve click 32");
        assertTrue(lastMessage(steve).endsWith("You carry nothing that matches the backpack's items."));
        // The 20 stone land in hotbar slot 2. Deposit moves all of them onto the 1 stone already
        // in slot 0, giving 21, and leaves the dirt alone.
        run("Steve give STONE 20", "Steve click 32");
        assertTrue(lastMessage(steve).endsWith("Deposited 20 items."));
        assertEquals(21, steve.getOpenInventory().getTopInventory().getItem(0).getAmount());
        assertEquals(Material.DIRT, steve.getInventory().getItem(1).getType());
        assertEquals(null, steve.getInventory().getItem(2));
        run("Steve close");
        assertEquals(List.of("21x STONE"), stored(backpack));
    }

    @Test
    void autoPlaceFollowsEachSearchModeAndTellsWhere() {
        Player steve = join("Steve");
        give(steve, "iron", 1);
        // Raw slots follow the screen size. The iron screen has 36 storage slots and a control row
        // ending at 44, so hotbar slot 1 is raw 45 + 27 + 1 = 73.
        run("Steve give STONE 5", "Steve interact right", "Steve click 44", "Steve click 73 SHIFT_LEFT");
        assertEquals(List.of("Placed on page 1, slot 1"), steve.getActionBars());

        Player alex = join("Alex");
        give(alex, "travelers", 2);
        // Alex first turns to page 2, and the travelers backpack is expected to place the stone on
        // the page being shown.
        run("Alex give STONE 5", "Alex interact right", "Alex click 35", "Alex click 64 SHIFT_LEFT");
        assertEquals(List.of("Placed on page 2, slot 1"), alex.getActionBars());

        Player bob = join("Bob");
        ItemStack gold = give(bob, "gold", 1);
        // Only indexes 0 to 44 of the 90 are filled, yet the stone is refused. On this 54-slot
        // screen, hotbar slot 1 is raw 82.
        ItemStack[] full = new ItemStack[90];
        Arrays.fill(full, 0, 45, new ItemStack(Material.DIRT, 64));
        api().setContents(gold, full);
        run("Bob give STONE 5", "Bob interact right", "Bob click 82 SHIFT_LEFT");
        assertTrue(lastMessage(bob).endsWith("The backpack is full."));
        assertEquals(Material.STONE, bob.getInventory().getItem(1).getType());
    }
}
