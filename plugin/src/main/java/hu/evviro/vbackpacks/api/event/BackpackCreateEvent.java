package hu.evviro.vbackpacks.api.event;

import hu.evviro.vbackpacks.api.BackpackData;

import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

/**
 * Called when vBackpacks creates a backpack ItemStack.
 */
public class BackpackCreateEvent extends BackpackEvent {
    /**
     * One handler list per event class, as Bukkit looks handlers up by exact event type.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final ItemStack item;

    /**
     * Creates a new event.
     *
     * @param backpack backpack snapshot
     * @param item generated backpack item
     */
    public BackpackCreateEvent(BackpackData backpack, ItemStack item) {
        // Not cancellable; listeners can only inspect or change the generated item.
        super(backpack);
        this.item = item;
    }

    /**
     * Returns the generated backpack item.
     *
     * @return generated backpack item
     */
    public ItemStack getItem() {
        return item;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    /**
     * Bukkit event handler list.
     *
     * @return handler list
     */
    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
