/*
 * Exercises the public API fetched from Bukkit's services manager: giving, reading, filling,
 * opening and closing a backpack, the events those steps fire, and the refusals of the mutation
 * methods. Each test registers a listener that records every create, open and close event in
 * firing order. The same listener can cancel opens through a flag.
 */
package hu.evviro.vbackpacks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hu.evviro.vbackpacks.api.BackpackMutationResult;
import hu.evviro.vbackpacks.api.BackpackOpenCause;
import hu.evviro.vbackpacks.api.VBackPacksApi;
import hu.evviro.vbackpacks.api.event.BackpackCloseEvent;
import hu.evviro.vbackpacks.api.event.BackpackCreateEvent;
import hu.evviro.vbackpacks.api.event.BackpackEvent;
import hu.evviro.vbackpacks.api.event.BackpackOpenEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** Job 11: the public API, from the services manager, and its events. */
class ApiTest extends ServerTest {
    /**
     * Filled in firing order by the listener; the first test checks both the order and the class
     * of each entry.
     */
    private final List<BackpackEvent> events = new ArrayList<>();
    /**
     * Read by the open handler on each event, so flipping it between calls decides whether the
     * next open is cancelled.
     */
    private boolean cancelOpens;

    private VBackPacksApi listenedApi() {
        Bukkit.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void onCreate(BackpackCreateEvent event) {
                events.add(event);
            }

            @EventHandler
            public void onOpen(BackpackOpenEvent event) {
                events.add(event);
                event.setCancelled(cancelOpens);
            }

            @EventHandler
            public void onClose(BackpackCloseEvent event) {
                events.add(event);
            }
        }, server.plugin());
        // The listener is registered before the API is used, so the create event of the first
        // backpack is already recorded.
        return Bukkit.getServicesManager().load(VBackPacksApi.class);
    }

    @Test
    void createOpenFillAndCloseThroughTheApiWithItsEvents() {
        VBackPacksApi api = listenedApi();
        Player steve = join("Steve");
        assertTrue(api.giveBackpack(steve, "Travelers", 2).success());
        ItemStack backpack = steve.getInventory().getItem(0);
        // A travelers backpack at level 2 reports 54 slots.
        assertEquals(54, api.readBackpack(backpack).orElseThrow().slots());
        assertEquals(BackpackMutationResult.success("inserted", 100), api.addItem(backpack, new ItemStack(Material.STONE, 100)));
        // The final 34 and 36 stone show that the 30 were taken from a stack of 64, while the
        // stack of 36 stayed whole.
        assertEquals(BackpackMutationResult.success("removed", 30), api.removeItem(backpack, new ItemStack(Material.STONE, 30)));

        cancelOpens = true;
        // The cancelled open returns false and leaves no open backpack, yet it is still recorded
        // in the event list at index 1.
        assertFalse(api.openBackpack(steve, backpack));
        assertEquals(Optional.empty(), api.getOpenBackpackId(steve));
        cancelOpens = false;
        assertTrue(api.openBackpack(steve, backpack));
        assertEquals(Material.STONE, steve.getOpenInventory().getTopInventory().getItem(0).getType());
        assertEquals(api.readBackpack(backpack).orElseThrow().instanceId(), api.getOpenBackpackId(steve).orElseThrow());
        // Closing with true saves, which the close event reports through isSaved.
        api.closeBackpack(steve, true);

        // The order is create, cancelled open, successful open, close, so index 2 is the open that
        // went through, with cause API.
        assertEquals(List.of(BackpackCreateEvent.class, BackpackOpenEvent.class, BackpackOpenEvent.class, BackpackCloseEvent.class),
                events.stream().map(Object::getClass).toList());
        assertEquals(BackpackOpenCause.API, ((BackpackOpenEvent) events.get(2)).getCause());
        assertTrue(((BackpackCloseEvent) events.get(3)).isSaved());
        assertEquals(List.of("34x STONE", "36x STONE"), stored(backpack));
    }

    @Test
    void mutationsAreRefusedForBlockedItemsNonBackpacksAndAFullBackpack() {
        VBackPacksApi api = listenedApi();
        ItemStack backpack = api.createBackpack("common");
        NamespacedKey key = new NamespacedKey(server.plugin(), "test");
        // Blocking diamonds under a key succeeds once; the second call with a different amount
        // returns false, so the amount plays no part in the match.
        assertTrue(api.addBlockedItem(key, new ItemStack(Material.DIAMOND, 5)));
        assertFalse(api.addBlockedItem(key, new ItemStack(Material.DIAMOND)));
        ItemStack plain = new ItemStack(Material.DIRT);

        assertEquals("item-blocked", api.addItem(backpack, new ItemStack(Material.DIAMOND)).message());
        // The array holds an allowed dirt and a blocked diamond; the whole call fails and nothing
        // is stored.
        assertEquals("item-blocked", api.setContents(backpack, new ItemStack[]{plain, new ItemStack(Material.DIAMOND)}).message());
        assertEquals(List.of(), stored(backpack), "one blocked item rejects the whole array");
        assertEquals("not-a-backpack", api.addItem(plain, plain).message());
        assertEquals("empty-item", api.addItem(backpack, new ItemStack(Material.AIR)).message());
        assertEquals("not-found", api.removeItem(backpack, plain).message());
        // Swords do not stack, so 27 of the 30 fit and the result counts only those; after that,
        // not even one dirt finds room.
        assertEquals(BackpackMutationResult.success("partially-inserted", 27), api.addItem(backpack, new ItemStack(Material.DIAMOND_SWORD, 30)));
        assertEquals("no-space", api.addItem(backpack, plain).message());
        // Clearing the key removes its entries, so diamonds are no longer blocked.
        assertTrue(api.clearBlockedItems(key));
        assertFalse(api.isItemBlocked(new ItemStack(Material.DIAMOND)));
    }
}
