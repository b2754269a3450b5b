package hu.evviro.vbackpacks.sort;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class BackpackSorterTest {

    @Test
    void similarStacksMergeUpToTheirMaxAndDifferentOnesStayApart() {
        ItemStack named = new ItemStack(Material.STONE, 10);
        named.editMeta(meta -> meta.displayName(Component.text("Special")));
        ItemStack[] source = {new ItemStack(Material.ENDER_PEARL, 10), null, new ItemStack(Material.STONE, 40), named,
                new ItemStack(Material.ENDER_PEARL, 10), new ItemStack(Material.STONE, 40), null};
        ItemStack[] sorted = new BackpackSorter().sort(source, SortMode.MATERIAL_THEN_NAME);
        assertEquals(7, sorted.length);
        assertEquals(List.of("16x ENDER_PEARL", "4x ENDER_PEARL", "64x STONE", "16x STONE", "10x STONE named", "null", "null"),
                Arrays.stream(sorted).map(item -> item == null ? "null"
                        : item.getAmount() + "x " + item.getType() + (item.hasItemMeta() ? " named" : "")).toList());
    }
}
