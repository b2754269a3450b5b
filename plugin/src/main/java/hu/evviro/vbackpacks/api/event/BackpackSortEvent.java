package hu.evviro.vbackpacks.api.event;

import hu.evviro.vbackpacks.api.BackpackData;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

/**
 * Fired before a player sorts an open backpack; cancelling it leaves the contents as they are.
 */
public class BackpackSortEvent extends BackpackEvent implements Cancellable {
    /**
     * Bukkit needs one static handler list per event class, shared by both getters.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final Player player;
    /**
     * Starts false; a listener setting it keeps the contents unsorted.
     */
    private boolean cancelled;

    /**
     * The API sort call sorts without creating this event.
     */
    public BackpackSortEvent(Player player, BackpackData backpack) {
        super(backpack);
        this.player = player;
    }

    public Player getPlayer() {
        return player;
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
