/* Stand-in for the Paper server API (org.bukkit), written for VBackPacks from its calls; not Paper's code. */
package org.bukkit.inventory;

import java.util.Arrays;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;

/** Slots 0-8 hotbar, 9-35 storage, 36-39 armour, 40 off hand. */
public class PlayerInventory extends Inventory {
    public static final int OFF_HAND_SLOT = 40;
    private int heldItemSlot;

    public PlayerInventory(Player player) {
        super(player, InventoryType.PLAYER, 41, Component.text(player.getName()));
    }

    @Override
    protected int storageSize() {
        return 36;
    }

    public ItemStack[] getStorageContents() {
        return Arrays.copyOf(slots, 36);
    }

    public void setStorageContents(ItemStack[] items) {
        for (int index = 0; index < 36; index++) {
            setItem(index, index < items.length ? items[index] : null);
        }
    }

    public int getHeldItemSlot() {
        return heldItemSlot;
    }

    public void setHeldItemSlot(int slot) {
        this.heldItemSlot = slot;
    }

    public ItemStack getItemInMainHand() {
        return orAir(getItem(heldItemSlot));
    }

    public void setItemInMainHand(ItemStack item) {
        setItem(heldItemSlot, item);
    }

    public ItemStack getItemInOffHand() {
        return orAir(getItem(OFF_HAND_SLOT));
    }

    public void setItemInOffHand(ItemStack item) {
        setItem(OFF_HAND_SLOT, item);
    }

    private static ItemStack orAir(ItemStack item) {
        return item == null ? new ItemStack(Material.AIR, 0) : item;
    }
}
