/*
 * Cancellable Bukkit event describing a player's backpack upgrade: the type id and level before
 * and after, plus a chain-upgrade flag. The cancelled flag is its only mutable state, so listeners
 * can veto the upgrade through setCancelled.
 */
package hu.evviro.vbackpacks.api.event;

import hu.evviro.vbackpacks.api.BackpackData;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class BackpackUpgradeEvent extends BackpackEvent implements Cancellable {
    /**
     * One list shared by every instance, which Bukkit finds through the static getHandlerList;
     * getHandlers must return this same list.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final Player player;
    private final String fromTypeId;
    private final String toTypeId;
    private final int fromLevel;
    private final int toLevel;
    private final boolean chainUpgrade;
    /**
     * Starts false; a veto only has an effect if the code that fires the event reads isCancelled
     * afterwards.
     */
    private boolean cancelled;

    public BackpackUpgradeEvent(Player player, BackpackData backpack, String fromTypeId, String toTypeId, int fromLevel, int toLevel, boolean chainUpgrade) {
        super(backpack);
        this.player = player;
        this.fromTypeId = fromTypeId;
        this.toTypeId = toTypeId;
        this.fromLevel = fromLevel;
        this.toLevel = toLevel;
        this.chainUpgrade = chainUpgrade;
    }

    public Player getPlayer() {
        return player;
    }

    public String getFromTypeId() {
        return fromTypeId;
    }

    public String getToTypeId() {
        return toTypeId;
    }

    public int getFromLevel() {
        return fromLevel;
    }

    public int getToLevel() {
        return toLevel;
    }

    public boolean isChainUpgrade() {
        return chainUpgrade;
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
