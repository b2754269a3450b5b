/*
 * Holds two functional interfaces that supply the backing Inventory for a GUI. Typed builds it
 * from a title, holder and InventoryType, while Chest builds it from a title, holder and row
 * count.
 */
package hu.evviro.vbackpacks.libs.triumphgui.components;

import net.kyori.adventure.text.Component;

import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.jetbrains.annotations.NotNull;

/**
 * Functional interfaces which provide the inventory for a typed or a chest GUI.
 */
public final class InventoryProvider {

  @FunctionalInterface
  public interface Typed {
    @NotNull
    Inventory getInventory(@NotNull Component title, @NotNull InventoryHolder holder, @NotNull InventoryType inventoryType);
  }

  @FunctionalInterface
  public interface Chest {
    @NotNull
    Inventory getInventory(@NotNull Component title, @NotNull InventoryHolder holder, int rows);
  }

}
