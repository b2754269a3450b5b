/*
 * Tests which inputs open the held backpack, recording the cause of each open event, and checks
 * that one backpack can be open for only one player at a time.
 */
package hu.evviro.vbackpacks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hu.evviro.vbackpacks.api.BackpackOpenCause;
import hu.evviro.vbackpacks.api.event.BackpackOpenEvent;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** Job 3: opening by the configured inputs; one player per backpack. */
class OpenTriggerTest extends ServerTest {

    @Test
    void eachConfiguredInputOpensTheHeldBackpackAndOthersDoNot() throws Exception {
        List<BackpackOpenCause> causes = new ArrayList<>();
        Bukkit.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void onOpen(BackpackOpenEvent event) {
                causes.add(event.getCause());
            }
        }, server.plugin());
        Player steve = join("Steve");
        ItemStack backpack = give(steve, "common", 1);
        // Left click is off by default, so there is no screen and no event.
        run("Steve interact left");
        assertFalse(steve.hasScreenOpen());
        assertEquals(List.of(), causes);
        // Right click opens with or without sneaking, and both are recorded as RIGHT_CLICK.
        run("Steve interact right", "Steve close", "Steve interact right sneak", "Steve close");

        // The three triggers are written to the config and take effect with the reload that
        // follows.
        config(true, "settings", "open-triggers", "left-click");
        config(true, "settings", "open-triggers", "shift-drop");
        config(true, "settings", "open-triggers", "swap-hand");
        run("console vbackpacks reload", "Steve interact left", "Steve close", "Steve drop sneak", "Steve close");
        // Identity check after the sneaking drop: the drop was cancelled and the same stack stayed
        // in slot 0.
        assertTrue(steve.getInventory().getItem(0) == backpack, "a cancelled drop keeps the backpack in hand");
        // Moves the backpack to the off hand and empties slot 0, so the swap key opens it from
        // there.
        steve.getInventory().setItemInOffHand(backpack);
        steve.getInventory().setItem(0, null);
        run("Steve swap");
        assertTrue(steve.hasScreenOpen());
        assertEquals(List.of(BackpackOpenCause.RIGHT_CLICK, BackpackOpenCause.RIGHT_CLICK, BackpackOpenCause.LEFT_CLICK,
                BackpackOpenCause.DROP_KEY, BackpackOpenCause.SWAP_HAND_KEY), causes);
    }

    @Test
    void aBackpackOpenForOnePlayerIsRefusedToAnother() {
        Player steve = join("Steve");
        Player alex = join("Alex");
        ItemStack backpack = give(steve, "common", 1);
        // The same stack object goes to the second player, so both hold the one backpack.
        alex.getInventory().setItem(0, backpack);
        run("Steve interact right", "Alex interact right");
        assertTrue(lastMessage(alex).endsWith("Someone else has this backpack open."));
        assertFalse(alex.hasScreenOpen());
        // Once the first player closes it, the backpack is free for the second.
        run("Steve close", "Alex interact right");
        assertTrue(alex.hasScreenOpen());
    }
}
