package hu.evviro.vbackpacks.libs.triumphgui.components.nbt;

import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Accessor for the NBT tags of an {@link ItemStack}.
 */
public interface NbtWrapper {

  /**
   * Sets a String NBT tag at the provided path on the item.
   *
   * @param item the item
   * @param path the path of the NBT tag
   * @param value the value to set
   * @return the modified item
   */
  ItemStack setString(@NotNull ItemStack item, String path, String value);

  /**
   * Removes the provided path from the item.
   *
   * @param item the item
   * @param path the path of the NBT tag to remove
   * @return the modified item
   */
  ItemStack removeTag(@NotNull ItemStack item, String path);

  /**
   * Sets a boolean NBT tag at the provided path on the item.
   *
   * @param item the item
   * @param path the path of the NBT tag to set
   * @param value the boolean value
   * @return the modified {@code item}
   */
  ItemStack setBoolean(@NotNull ItemStack item, String path, boolean value);

  /**
   * Retrieves the String associated with the provided path.
   *
   * @param item the item
   * @param path the path of the NBT tag
   * @return the value associated with {@code path}
   */
  @Nullable
  String getString(@NotNull ItemStack item, String path);

}
