package hu.evviro.vbackpacks.libs.triumphgui.guis;

import hu.evviro.vbackpacks.libs.triumphgui.builder.gui.ChestGuiBuilder;
import hu.evviro.vbackpacks.libs.triumphgui.builder.gui.PaginatedBuilder;
import hu.evviro.vbackpacks.libs.triumphgui.builder.gui.ScrollingBuilder;
import hu.evviro.vbackpacks.libs.triumphgui.builder.gui.StorageBuilder;
import hu.evviro.vbackpacks.libs.triumphgui.builder.gui.TypedGuiBuilder;
import hu.evviro.vbackpacks.libs.triumphgui.components.GuiContainer;
import hu.evviro.vbackpacks.libs.triumphgui.components.GuiType;
import hu.evviro.vbackpacks.libs.triumphgui.components.InteractionModifier;
import hu.evviro.vbackpacks.libs.triumphgui.components.ScrollType;

import java.util.Set;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;

/**
 * A GUI backed by a container.
 * This class holds the builders for all the supported GUI formats.
 */
public class Gui extends BaseGui {

  /**
   * Constructs a new GUI.
   *
   * @param guiContainer the container of the GUI
   * @param interactionModifiers the interaction modifiers of the GUI
   */
  public Gui(@NotNull GuiContainer guiContainer, @NotNull Set<InteractionModifier> interactionModifiers) {
    // BaseGui keeps the container and the modifiers. This subclass only adds static builder
    // factories.
    super(guiContainer, interactionModifiers);
  }

  /**
   * Creates a typed GUI builder for a given {@link GuiType}.
   *
   * @param type the type of inventory
   * @return a new {@code TypedGuiBuilder}
   */
  @Contract("_ -> new")
  public static @NotNull TypedGuiBuilder gui(@NotNull GuiType type) {
    // Every factory returns a new builder, so builders are never shared between GUIs.
    return new TypedGuiBuilder(type);
  }

  /**
   * Creates a chest GUI builder.
   *
   * @return a new {@code ChestGuiBuilder}
   * @see ChestGuiBuilder
   */
  @Contract(" -> new")
  public static @NotNull ChestGuiBuilder gui() {
    // Chest builder, for inventories sized by rows rather than by type.
    return new ChestGuiBuilder();
  }

  /**
   * Creates a storage GUI builder.
   *
   * @return a new {@code StorageBuilder}
   * @see StorageBuilder
   */
  @Contract(" -> new")
  public static @NotNull StorageBuilder storage() {
    // Storage builder, created with no arguments.
    return new StorageBuilder();
  }

  /**
   * Creates a paginated GUI builder.
   *
   * @return a new {@code PaginatedBuilder}
   * @see PaginatedBuilder
   */
  @Contract(" -> new")
  public static @NotNull PaginatedBuilder paginated() {
    // Paginated builder, created with no arguments.
    return new PaginatedBuilder();
  }

  /**
   * Creates a scrolling GUI builder for the given {@link ScrollType}.
   *
   * @param scrollType the type of scroll (horizontal or vertical)
   * @return a new {@code ScrollingBuilder}
   * @see ScrollingBuilder
   */
  @Contract("_ -> new")
  public static @NotNull ScrollingBuilder scrolling(@NotNull ScrollType scrollType) {
    return new ScrollingBuilder(scrollType);
  }

  /**
   * Creates a scrolling GUI builder that scrolls vertically.
   *
   * @return a new {@code ScrollingBuilder}
   * @see ScrollingBuilder
   */
  @Contract(" -> new")
  public static @NotNull ScrollingBuilder scrolling() {
    // Delegates so that scrolling() and scrolling(ScrollType.VERTICAL) always produce the same
    // builder.
    return scrolling(ScrollType.VERTICAL);
  }

}
