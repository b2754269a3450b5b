/*
 * When a player quits with a backpack session, their inventory is closed first so the usual close
 * handling runs. The manager then closes the session for every quitting player and saves unless
 * "settings.save-on-quit" is false.
 */
package hu.evviro.vbackpacks.listener;

import hu.evviro.vbackpacks.backpack.BackpackManager;
import hu.evviro.vbackpacks.config.ConfigManager;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerQuitListener implements Listener {
   private final BackpackManager manager;
   private final ConfigManager config;

   public PlayerQuitListener(BackpackManager manager, ConfigManager config) {
      this.manager = manager;
      this.config = config;
   }

   @EventHandler
   public void onQuit(PlayerQuitEvent event) {
      this.manager.session(event.getPlayer()).ifPresent(session -> event.getPlayer().closeInventory());
      this.manager.close(event.getPlayer(), this.config.bool("settings.save-on-quit", true));
   }
}
