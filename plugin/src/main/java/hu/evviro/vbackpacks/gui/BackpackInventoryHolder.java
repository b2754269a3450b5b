/*
 * Links a created inventory to its backpack session; Lombok generates getSession, and getInventory
 * returns whatever inventory the session currently holds.
 */
package hu.evviro.vbackpacks.gui;

import hu.evviro.vbackpacks.backpack.BackpackSession;

import lombok.Getter;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

@Getter
public class BackpackInventoryHolder implements InventoryHolder {
    private final BackpackSession session;

    public BackpackInventoryHolder(BackpackSession session) {
        this.session = session;
    }

    @Override
    public Inventory getInventory() {
        return session.getInventory();
    }
}
