/* Stand-in for the Paper server API (org.bukkit), written for VBackPacks from its calls; not Paper's code. */
package org.bukkit.event;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

/** The handlers of one event class, kept in priority order. */
public class HandlerList {
    private static final List<HandlerList> ALL = new ArrayList<>();
    private final List<Registered> handlers = new ArrayList<>();

    public HandlerList() {
        synchronized (ALL) {
            ALL.add(this);
        }
    }

    public void register(EventPriority priority, boolean ignoreCancelled, Consumer<Event> handler) {
        handlers.add(new Registered(priority, ignoreCancelled, handler));
        handlers.sort(Comparator.comparing(Registered::priority));
    }

    public List<Registered> getRegisteredListeners() {
        return List.copyOf(handlers);
    }

    public static void unregisterAll() {
        synchronized (ALL) {
            ALL.forEach(list -> list.handlers.clear());
        }
    }

    public record Registered(EventPriority priority, boolean ignoreCancelled, Consumer<Event> handler) {
    }
}
