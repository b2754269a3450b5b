package hu.evviro.vbackpacks.libs.triumphgui.components;

import org.bukkit.event.Event;

/**
 * A functional interface that runs when an event is handled.
 *
 * @param <T> the type of event to listen for
 */
@FunctionalInterface
public interface GuiAction<T extends Event> {
  /**
   * Receives the event that triggered the action. T limits which events it applies to.
   */
  void execute(T event);
}
