/*
 * Event that carries the opening player, the backpack item, the snapshot handed to the parent and
 * the open cause. A listener that sets it cancelled makes the API's openBackpack return false and
 * leaves no open backpack, as ApiTest checks.
 */
package hu.evviro.vbackpacks.api.event;

import hu.evviro.vbackpacks.api.BackpackData;
import hu.evviro.vbackpacks.api.BackpackOpenCause;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

/**
 * Fired before a backpack screen opens; cancelling it keeps the backpack closed.
 */
public class BackpackOpenEvent extends BackpackEvent implements Cancellable {
    /**
     * One list shared by every instance. getHandlers and the static getHandlerList both return it,
     * which Bukkit needs in order to register listeners for this event type.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final Player player;
    private final ItemStack item;
    private final BackpackOpenCause cause;
    /**
     * Starts false. Each setCancelled call overwrites it, so the last listener to call it decides.
     */
    private boolean cancelled;

    public BackpackOpenEvent(Player player, ItemStack item, BackpackData backpack, BackpackOpenCause cause) {
        super(backpack);
        this.player = player;
        this.item = item;
        this.cause = cause;
    }

    public Player getPlayer() {
        return player;
    }

    public ItemStack getItem() {
        return item;
    }

    public BackpackOpenCause getCause() {
        return cause;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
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
