/* Stand-in for the Paper server API (org.bukkit), written for VBackPacks from its calls; not Paper's code. */
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

/** One world that keeps the items dropped into it. */
public class World {
    private final List<ItemStack> dropped = new ArrayList<>();

    public Item dropItemNaturally(Location location, ItemStack item) {
        ItemStack copy = item.clone();
        dropped.add(copy);
        Bukkit.getServer().log("world: dropped " + copy);
        return () -> copy;
    }

    public List<ItemStack> getDroppedItems() {
        return dropped;
    }
}
