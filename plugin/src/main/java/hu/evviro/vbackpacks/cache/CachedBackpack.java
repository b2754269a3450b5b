/*
 * Wraps one cached backpack instance with a dirty flag, the tick of its last access and the item
 * last seen carrying it. BackpackCacheService reads these to decide what to write back and what to
 * evict.
 */
package hu.evviro.vbackpacks.cache;

import hu.evviro.vbackpacks.backpack.BackpackInstance;

import org.bukkit.inventory.ItemStack;

final class CachedBackpack {
    private final BackpackInstance instance;
    private boolean dirty;
    private long revision;
    private long lastAccessTick;
    private ItemStack lastCarrier;

    CachedBackpack(BackpackInstance instance, long currentTick, ItemStack carrier) {
        this.instance = instance;
        this.lastAccessTick = currentTick;
        this.lastCarrier = carrier;
    }

    BackpackInstance instance() {
        return instance;
    }

    boolean dirty() {
        return dirty;
    }

    void markDirty(long currentTick) {
        this.dirty = true;
        this.revision++;
        this.lastAccessTick = currentTick;
    }

    void markSaved(long currentTick) {
        this.dirty = false;
        this.lastAccessTick = currentTick;
    }

    long lastAccessTick() {
        return lastAccessTick;
    }

    /**
     * A null carrier keeps the previous one, so an access without an item does not lose the write
     * target.
     */
    void touch(long currentTick, ItemStack carrier) {
        this.lastAccessTick = currentTick;
        if (carrier != null) {
            this.lastCarrier = carrier;
        }
    }

    ItemStack lastCarrier() {
        return lastCarrier;
    }
}
