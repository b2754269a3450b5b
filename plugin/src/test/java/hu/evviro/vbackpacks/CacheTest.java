/*
 * Tests the backpack cache with a 20-tick flush and a 1200-tick idle eviction. Changes made
 * through the API reach the item's data only on a flush. While the entry lives, the cached
 * contents win over the item. A changed entry whose item is gone is kept.
 */
package hu.evviro.vbackpacks;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hu.evviro.vbackpacks.item.ItemSerializer;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 10: the cache writes changes to the item on its flush timer and evicts idle entries. */
class CacheTest extends ServerTest {
    private final ItemSerializer serializer = new ItemSerializer();
    private Player steve;
    private ItemStack backpack;

    /**
     * The timer settings take effect on restart, so they are written before it and the player
     * joins after it.
     */
    @BeforeEach
    void fastTimers() throws Exception {
        config(20, "performance", "cache", "flush-interval-ticks");
        config(1200, "performance", "cache", "idle-evict-ticks");
        restart();
        steve = join("Steve");
        backpack = give(steve, "common", 1);
    }

    private NamespacedKey contentsKey() {
        return new NamespacedKey(server.plugin(), "contents");
    }

    @Test
    void changesReachTheItemOnTheFlushTimerAndIdleEntriesAreEvicted() {
        api().setContents(backpack, new ItemStack[]{new ItemStack(Material.STONE)});
        assertEquals(List.of(), inItem(backpack));
        // Before the ticks the item holds no contents; one flush interval later it holds the
        // stone.
        run("tick 20");
        assertEquals(List.of("1x STONE"), inItem(backpack));

        // Writes dirt straight into the item's contents key, past the cache, to show which source
        // is read.
        backpack.editMeta(meta -> meta.getPersistentDataContainer().set(contentsKey(), PersistentDataType.BYTE_ARRAY,
                serializer.serialize(new ItemStack[]{new ItemStack(Material.DIRT)})));
        assertEquals(List.of("1x STONE"), stored(backpack), "the cached instance is served while it is in use");
        // 1300 ticks is past the 1200-tick idle limit.
        run("tick 1300");
        assertEquals(List.of("1x DIRT"), stored(backpack), "after idling the item is read again");
    }

    @Test
    void aDirtyEntryWithoutItsItemIsKeptRatherThanEvicted() {
        api().setContents(backpack, new ItemStack[]{new ItemStack(Material.STONE)});
        // Amount 0 empties the stack, so over the 1300 ticks the stone never reaches the item, as
        // the empty read after shows, yet the cache still serves it.
        backpack.setAmount(0);
        run("tick 1300");
        backpack.setAmount(1);
        assertEquals(List.of(), inItem(backpack));
        assertEquals(List.of("1x STONE"), stored(backpack));
    }
}
