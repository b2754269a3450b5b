/* Stand-in for Paper's chat event (io.papermc.paper), written for VBackPacks from its calls; not Paper's code. */
package io.papermc.paper.event.player;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;

public class AsyncChatEvent extends PlayerEvent implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();
    private final Component message;

    public AsyncChatEvent(Player player, Component message) {
        // Always synchronous here, whereas Paper's chat event takes an async flag and usually runs
        // off the main thread.
        super(player);
        this.message = message;
    }

    public Component message() {
        return message;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
