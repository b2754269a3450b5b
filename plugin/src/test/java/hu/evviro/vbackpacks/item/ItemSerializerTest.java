/*
 * Round-trips item arrays through ItemSerializer. Null slots keep their places and item meta
 * (name, lore, model data, persistent data) survives, while null or empty input gives an empty
 * array and unreadable bytes throw IllegalStateException.
 */
package hu.evviro.vbackpacks.item;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;

class ItemSerializerTest {
    private final ItemSerializer serializer = new ItemSerializer();

    @Test
    void contentsSurviveTheRoundTripWithEmptySlotsKept() {
        ItemStack named = new ItemStack(Material.DIAMOND_SWORD);
        named.editMeta(meta -> {
            meta.displayName(Component.text("Blade"));
            meta.lore(List.of(Component.text("sharp")));
            meta.setCustomModelData(7);
            meta.getPersistentDataContainer().set(new NamespacedKey("test", "id"), PersistentDataType.STRING, "x");
        });
        ItemStack[] contents = {null, new ItemStack(Material.STONE, 33), named, null};
        assertArrayEquals(contents, serializer.deserialize(serializer.serialize(contents)));
        // serialize(null) still yields bytes, and they decode to a zero-length array.
        assertEquals(0, serializer.deserialize(serializer.serialize(null)).length);
        assertEquals(0, serializer.deserialize(new byte[0]).length);
        assertThrows(IllegalStateException.class, () -> serializer.deserialize(new byte[]{1, 2, 3, 4, 5}));
    }
}
