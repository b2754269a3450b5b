/*
 * Interface for applying an Adventure Component name and lore to ItemMeta; lore is given either as
 * a full list or through a consumer over a list.
 */
package hu.evviro.vbackpacks.libs.triumphgui.builder.item;

import java.util.List;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;

import org.bukkit.inventory.meta.ItemMeta;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface NameLoreHandler {
   void name(@NotNull ItemMeta meta, @NotNull Component name);

   void lore(@NotNull ItemMeta meta, @NotNull List<Component> lore);

   void lore(@NotNull ItemMeta meta, @NotNull Consumer<List<@Nullable Component>> lore);
}
