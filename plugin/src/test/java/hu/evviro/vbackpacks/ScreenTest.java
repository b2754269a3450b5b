/*
 * Drives the backpack screen with input lines and checks that items placed on either page and the
 * page lore on the arrow buttons survive closing, quitting and a restart with another language. It
 * also checks that control slots and the carried backpack can't be taken or put into the backpack.
 */
package hu.evviro.vbackpacks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/**
 * Job 4: the backpack screen. A level-2 traveler's backpack: 2 pages of 27 slots, controls in raw
 * slots 27-35 (27 previous, 35 next), hotbar slot n at raw slot 63 + n.
 */
class ScreenTest extends ServerTest {

    @Test
    void pagesKeepTheirContentsAcrossCloseReopenQuitAndRestart() throws IOException {
        Player steve = join("Steve");
        ItemStack backpack = give(steve, "travelers", 2);
        // The backpack holds hotbar slot 0, so the stone lands in hotbar 1 (raw 64) and the dirt
        // in hotbar 2 (raw 65). The stone goes to page 1 slot 0 before the next button turns to
        // page 2.
        run("Steve give STONE 10", "Steve give DIRT 5", "Steve interact right", "Steve click 64", "Steve click 0", "Steve click 35");
        Inventory top = steve.getOpenInventory().getTopInventory();
        assertEquals(List.of("Current page: 2 of 2"), lore(top.getItem(27)));
        assertNull(top.getItem(0), "page 2 starts empty");
        // The dirt goes to slot 26 of page 2, which is stored index 27 + 26 = 53, and then the
        // previous button goes back to page 1.
        run("Steve click 65", "Steve click 26", "Steve click 27");
        assertEquals(Material.STONE, steve.getOpenInventory().getTopInventory().getItem(0).getType());
        assertEquals(List.of("Current page: 1 of 2"), lore(steve.getOpenInventory().getTopInventory().getItem(35)));
        run("Steve close");
        assertEquals(List.of("10x STONE", "5x DIRT"), inItem(backpack));

        run("Steve interact right", "Steve click 0", "Steve quit");
        assertEquals(List.of("5x DIRT"), inItem(backpack), "the screen closes before the quit and saves with save-on-close");
        assertEquals(Material.STONE, steve.getInventory().getItem(1).getType(), "the cursor went back to the inventory");
        run("join Steve");
        config("hu", "language");
        // After the restart, the dirt and the page count are read back from the old stack, and the
        // text now comes in Hungarian.
        restart();
        Player again = join("Steve");
        again.getInventory().setItem(0, backpack);
        assertEquals(List.of("5x DIRT"), stored(again.getInventory().getItem(0)));
        run("Steve interact right");
        assertEquals(List.of("Jelenlegi oldal: 1/2"), lore(again.getOpenInventory().getTopInventory().getItem(35)));
        run("Steve click 35");
        assertEquals(List.of("Jelenlegi oldal: 2/2"), lore(again.getOpenInventory().getTopInventory().getItem(27)));
    }

    @Test
    void controlRowAndCarrierCannotBeTaken() throws IOException {
        Player steve = join("Steve");
        ItemStack backpack = give(steve, "common", 1);
        // Hotbar 0 is raw 63. Clicking control slot 27, clicking or shift-clicking the carrier,
        // and a number-key swap of hotbar 0 into slot 0 must each move nothing.
        run("Steve interact right", "Steve click 27", "Steve click 63", "Steve click 63 SHIFT_LEFT", "Steve click 0 NUMBER_KEY:0");
        assertNull(steve.getItemOnCursor());
        assertTrue(steve.getInventory().getItem(0) == backpack);
        assertNull(steve.getOpenInventory().getTopInventory().getItem(0));
        // The drag covers control slot 29 as well as slot 0, and the whole drag is refused, not
        // only the control slot.
        run("Steve give STONE 8", "Steve click 64", "Steve drag 29 0");
        assertNull(steve.getOpenInventory().getTopInventory().getItem(0));
        assertEquals(8, steve.getItemOnCursor().getAmount());
        assertEquals(Material.BOOK, steve.getOpenInventory().getTopInventory().getItem(29).getType());

        Path commonFile = dataFolder.resolve("backpacks/common.yml");
        // Even once backpacks are allowed inside common backpacks and the config is reloaded, the
        // open backpack is still kept out of itself.
        Files.writeString(commonFile, Files.readString(commonFile).replace("allow-backpacks-inside: false", "allow-backpacks-inside: true"));
        run("Steve close", "console vbackpacks reload", "Steve interact right", "Steve click 0 NUMBER_KEY:0");
        assertTrue(steve.getInventory().getItem(0) == backpack, "the open backpack never goes into itself");
        assertNull(steve.getOpenInventory().getTopInventory().getItem(0));
    }
}
