/* Stand-in for the Paper server API (org.bukkit), written for VBackPacks from its calls; not Paper's code. */
package org.bukkit.event.inventory;

import java.util.Map;
import java.util.Set;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.CancellableEvent;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryDragEvent extends CancellableEvent {
    private static final HandlerList HANDLERS = new HandlerList();
    private final InventoryView view;
    private final ItemStack oldCursor;
    private final Map<Integer, ItemStack> newItems;
    private final Set<Integer> rawSlots;

    /** rawSlots are all the slots dragged over; newItems holds what those that can take the cursor get. */
    public InventoryDragEvent(InventoryView view, ItemStack oldCursor, Map<Integer, ItemStack> newItems, Set<Integer> rawSlots) {
        this.view = view;
        this.oldCursor = oldCursor;
        this.newItems = newItems;
        this.rawSlots = rawSlots;
    }

    public HumanEntity getWhoClicked() {
        return view.getPlayer();
    }

    public InventoryView getView() {
        return view;
    }

    public ItemStack getOldCursor() {
        return oldCursor;
    }

    public Map<Integer, ItemStack> getNewItems() {
        // The map is handed out as is and can be changed; Bukkit's getNewItems gives a read-only
        // view.
        return newItems;
    }

    public Set<Integer> getRawSlots() {
        return rawSlots;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
