/*
 * Opens the backpack in a player's main hand when the player performs a configured open action: a
 * left or right click, the drop key or the swap-hand key, each with a sneaking variant. Each
 * handler turns the action into a trigger name and checks the flag
 * "settings.open-triggers.<trigger>", which is off unless configured. It then confirms the item is
 * a backpack, cancels the vanilla behavior and passes the item to BackpackManager.open with a
 * BackpackOpenCause. Handlers run at HIGHEST priority and also receive events that are already
 * cancelled.
 */
package hu.evviro.vbackpacks.listener;

import hu.evviro.vbackpacks.api.BackpackOpenCause;
import hu.evviro.vbackpacks.backpack.BackpackManager;
import hu.evviro.vbackpacks.config.ConfigManager;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class BackpackOpenListener implements Listener {
   private final BackpackManager manager;
   private final ConfigManager config;
   private final JavaPlugin plugin;

   public BackpackOpenListener(BackpackManager manager, ConfigManager config, JavaPlugin plugin) {
      this.manager = manager;
      this.config = config;
      this.plugin = plugin;
   }

   @EventHandler(
      priority = EventPriority.HIGHEST,
      ignoreCancelled = false
   )
   public void onInteract(PlayerInteractEvent event) {
      // Off-hand interact events are ignored, so one click opens the backpack at most once.
      if (event.getHand() == EquipmentSlot.HAND) {
         Action action = event.getAction();
         Player player = event.getPlayer();
         // Actions that are not clicks give a null trigger and are skipped.
         String trigger = this.interactTrigger(action, player.isSneaking());
         if (trigger != null && this.enabled(trigger)) {
            if (!this.manager.isBackpack(player.getInventory().getItemInMainHand())) {
               return;
            }

            // Denying both block use and item use stops the clicked block and the held item from
            // running their own actions while the backpack opens.
            event.setUseInteractedBlock(Event.Result.DENY);
            event.setUseItemInHand(Event.Result.DENY);
            event.setCancelled(true);
            // The cause comes from the trigger suffix, so "shift-right-click" gives RIGHT_CLICK.
            this.manager.open(player, player.getInventory().getItemInMainHand(), this.openCause(trigger));
         }
      }

   }

   @EventHandler(
      priority = EventPriority.HIGHEST,
      ignoreCancelled = false
   )
   public void onDrop(PlayerDropItemEvent event) {
      Player player = event.getPlayer();
      // Each sneaking variant has its own flag, so enabling "drop" does not enable "shift-drop".
      String trigger = player.isSneaking() ? "shift-drop" : "drop";
      if (this.enabled(trigger)) {
         // The dropped stack is checked here, not the main hand.
         if (this.manager.isBackpack(event.getItemDrop().getItemStack())) {
            event.setCancelled(true);
            // Opening waits one tick so the cancelled drop has settled; the task re-reads the main
            // hand and opens only if a backpack is there by then.
            this.plugin.getServer().getScheduler().runTask(this.plugin, () -> {
               if (this.manager.isBackpack(player.getInventory().getItemInMainHand())) {
                  this.manager.open(player, player.getInventory().getItemInMainHand(), BackpackOpenCause.DROP_KEY);
               }

            });
         }
      }
   }

   @EventHandler(
      priority = EventPriority.HIGHEST,
      ignoreCancelled = false
   )
   public void onSwapHand(PlayerSwapHandItemsEvent event) {
      Player player = event.getPlayer();
      String trigger = player.isSneaking() ? "shift-swap-hand" : "swap-hand";
      if (this.enabled(trigger)) {
         ItemStack item = event.getMainHandItem();
         if (this.manager.isBackpack(item)) {
            // Cancelling keeps both hands as they were, so the backpack is opened without any
            // items changing hands.
            event.setCancelled(true);
            this.manager.open(player, item, BackpackOpenCause.SWAP_HAND_KEY);
         }
      }
   }

   /**
    * Any action other than the four click types, such as PHYSICAL, returns null.
    */
   private String interactTrigger(Action action, boolean sneaking) {
      String trigger;
      switch (action) {
         case LEFT_CLICK_AIR:
         case LEFT_CLICK_BLOCK:
            trigger = sneaking ? "shift-left-click" : "left-click";
            break;
         case RIGHT_CLICK_AIR:
         case RIGHT_CLICK_BLOCK:
            trigger = sneaking ? "shift-right-click" : "right-click";
            break;
         default:
            trigger = null;
      }

      return trigger;
   }

   /**
    * A missing config key counts as disabled.
    */
   private boolean enabled(String trigger) {
      return this.config.bool("settings.open-triggers." + trigger, false);
   }

   /**
    * "right-click" is tested first, and the shift variants share the same suffixes. The strings
    * passed from onInteract always end in one of the two click suffixes, so UNKNOWN is not reached
    * from this class.
    */
   private BackpackOpenCause openCause(String trigger) {
      if (trigger.endsWith("right-click")) {
         return BackpackOpenCause.RIGHT_CLICK;
      } else {
         return trigger.endsWith("left-click") ? BackpackOpenCause.LEFT_CLICK : BackpackOpenCause.UNKNOWN;
      }
   }
}
