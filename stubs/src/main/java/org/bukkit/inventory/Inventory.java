/* Stand-in for the Paper server API (org.bukkit), written for VBackPacks from its calls; not Paper's code. */
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bukkit.event.inventory.InventoryType;

/** Stacks read out are the live ones; stacks put in are copied, unless it is the very stack already in that slot. */
public class Inventory {
    private final InventoryHolder holder;
    private final InventoryType type;
    private final Component title;
    protected final ItemStack[] slots;

    public Inventory(InventoryHolder holder, InventoryType type, int size, Component title) {
        this.holder = holder;
        this.type = type;
        this.title = title;
        this.slots = new ItemStack[size];
    }

    public InventoryHolder getHolder() {
        return holder;
    }

    public InventoryType getType() {
        return type;
    }

    public Component title() {
        return title;
    }

    public int getSize() {
        return slots.length;
    }

    public ItemStack getItem(int index) {
        return slots[index];
    }

    public void setItem(int index, ItemStack item) {
        slots[index] = item == null || item.getType().isAir() || item.getAmount() <= 0 ? null : item == slots[index] ? item : item.clone();
    }

    public ItemStack[] getContents() {
        return slots.clone();
    }

    public void setContents(ItemStack[] items) {
        // Entries past the size are dropped here; Bukkit's setContents throws
        // IllegalArgumentException when given more than getSize.
        for (int index = 0; index < slots.length; index++) {
            setItem(index, index < items.length ? items[index] : null);
        }
    }

    /** Slots that addItem fills, from 0. */
    protected int storageSize() {
        return slots.length;
    }

    /** Tops up similar stacks first, then fills empty slots; returns what did not fit, by argument index. */
    public Map<Integer, ItemStack> addItem(ItemStack... items) {
        Map<Integer, ItemStack> leftovers = new LinkedHashMap<>();
        for (int argument = 0; argument < items.length; argument++) {
            ItemStack rest = items[argument].clone();
            for (int index = 0; index < storageSize() && rest.getAmount() > 0; index++) {
                ItemStack stored = slots[index];
                if (stored != null && stored.isSimilar(rest)) {
                    int move = Math.min(rest.getAmount(), stored.getMaxStackSize() - stored.getAmount());
                    if (move > 0) {
                        stored.setAmount(stored.getAmount() + move);
                        rest.setAmount(rest.getAmount() - move);
                    }
                }
            }
            for (int index = 0; index < storageSize() && rest.getAmount() > 0; index++) {
                if (slots[index] == null) {
                    ItemStack placed = rest.clone();
                    placed.setAmount(Math.min(rest.getAmount(), rest.getMaxStackSize()));
                    slots[index] = placed;
                    rest.setAmount(rest.getAmount() - placed.getAmount());
                }
            }
            if (rest.getAmount() > 0) {
                leftovers.put(argument, rest);
            }
        }
        return leftovers;
    }
}
