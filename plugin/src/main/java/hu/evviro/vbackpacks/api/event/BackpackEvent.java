package hu.evviro.vbackpacks.api.event;

import hu.evviro.vbackpacks.api.BackpackData;

import org.bukkit.event.Event;

/**
 * Base class for vBackpacks lifecycle events.
 */
public abstract class BackpackEvent extends Event {
    private final BackpackData backpack;

    /**
     * The snapshot is taken when the event is built, so later changes to the live instance are not
     * reflected in it.
     */
    protected BackpackEvent(BackpackData backpack) {
        this.backpack = backpack;
    }

    /**
     * Returns the backpack snapshot for this event.
     *
     * @return backpack data
     */
    public BackpackData getBackpack() {
        return backpack;
    }
}
