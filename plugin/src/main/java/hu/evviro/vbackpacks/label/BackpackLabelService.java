package hu.evviro.vbackpacks.label;

import hu.evviro.vbackpacks.backpack.BackpackManager;
import hu.evviro.vbackpacks.backpack.BackpackSession;
import hu.evviro.vbackpacks.config.LangManager;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Sets a backpack's label from the player's next chat message, or clears it.
 */
public class BackpackLabelService implements Listener {
    private final JavaPlugin plugin;
    private final BackpackManager manager;
    private final LangManager lang;
    /**
     * Player id to the backpack instance whose label the next chat message sets. Chat arrives off
     * the main thread, hence the concurrent map.
     */
    private final Map<UUID, UUID> pending = new ConcurrentHashMap<>();

    public BackpackLabelService(JavaPlugin plugin, BackpackManager manager, LangManager lang) {
        this.plugin = plugin;
        this.manager = manager;
        this.lang = lang;
    }

    /**
     * Closing the screen saves the contents as on any close; the label is then asked for in chat.
     */
    public void begin(Player player, BackpackSession session) {
        // One pending edit per player: a second begin replaces the earlier target instance.
        pending.put(player.getUniqueId(), session.getInstanceId());
        player.closeInventory();
        lang.send(player, "label-prompt");
    }

    public void clear(Player player, BackpackSession session) {
        manager.updateLabel(player, session.getInstanceId(), null);
        lang.send(player, "label-cleared");
    }

    /**
     * The message of a player who began an edit is taken as the label and shown to nobody; other
     * chat passes through untouched. The label is applied on the main thread.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onChat(AsyncChatEvent event) {
        Player player = event.getPlayer();
        // remove rather than get makes the prompt one-shot. Only the first message after begin is
        // consumed, and later messages pass through.
        UUID instanceId = pending.remove(player.getUniqueId());
        if (instanceId == null) {
            return;
        }
        // This runs at LOWEST priority, so the cancel happens before other chat listeners handle
        // the message.
        event.setCancelled(true);
        // A whitespace-only message trims to an empty string, which the item factory treats as no
        // label.
        String label = PlainTextComponentSerializer.plainText().serialize(event.message()).trim();
        plugin.getServer().getScheduler().runTask(plugin, () -> {
            // label-set is sent only when updateLabel reports success.
            if (manager.updateLabel(player, instanceId, label)) {
                lang.send(player, "label-set", Map.of("label", label));
            }
        });
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Drops a pending prompt so it does not carry over to the next login.
        pending.remove(event.getPlayer().getUniqueId());
    }
}
