/*
 * Bukkit event fired when a player's open backpack session ends, carrying the player, a snapshot
 * of the backpack data and whether the contents were written back first.
 */
package hu.evviro.vbackpacks.api.event;

import hu.evviro.vbackpacks.api.BackpackData;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

public class BackpackCloseEvent extends BackpackEvent {
    private static final HandlerList HANDLERS = new HandlerList();

    private final Player player;
    /**
     * True only when the close was asked to save, in which case the item copies and cache were
     * updated before this event fired.
     */
    private final boolean saved;

    public BackpackCloseEvent(Player player, BackpackData backpack, boolean saved) {
        super(backpack);
        this.player = player;
        this.saved = saved;
    }

    public Player getPlayer() {
        return player;
    }

    public boolean isSaved() {
        return saved;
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
