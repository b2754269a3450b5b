/*
 * Guards and routes inventory clicks, drags and closes for the plugin's GUIs. While the upgrade
 * GUI is on top, every click is cancelled and clicks on top slots go to UpgradeGui. While a
 * backpack is open, top raw slots below session.pageSize() are storage and the remaining top slots
 * are controls. Moves of restricted items, disallowed backpacks or shulker boxes, and the open
 * backpack itself are blocked. With no backpack GUI open, clicks and drags onto a closed backpack
 * item insert the cursor or slot item directly into it. Results are re-sent a tick later through
 * the scheduler so the client view matches the server.
 */
package hu.evviro.vbackpacks.listener;

import hu.evviro.vbackpacks.backpack.BackpackManager;
import hu.evviro.vbackpacks.backpack.BackpackSession;
import hu.evviro.vbackpacks.config.ConfigManager;
import hu.evviro.vbackpacks.config.LangManager;
import hu.evviro.vbackpacks.gui.BackpackGui;
import hu.evviro.vbackpacks.gui.BackpackInventoryHolder;
import hu.evviro.vbackpacks.gui.UpgradeGui;
import hu.evviro.vbackpacks.storage.StorageInsertResult;
import hu.evviro.vbackpacks.util.ItemStorageRestriction;
import hu.evviro.vbackpacks.util.ItemUtil;

import java.util.Optional;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.java.JavaPlugin;

public class InventoryListener implements Listener {
   private final BackpackManager manager;
   private final BackpackGui backpackGui;
   private final UpgradeGui upgradeGui;
   private final ConfigManager config;
   private final LangManager lang;
   private final JavaPlugin plugin;

   public InventoryListener(
      BackpackManager manager, BackpackGui backpackGui, UpgradeGui upgradeGui, ConfigManager config, LangManager lang, JavaPlugin plugin
   ) {
      this.manager = manager;
      this.backpackGui = backpackGui;
      this.upgradeGui = upgradeGui;
      this.config = config;
      this.lang = lang;
      this.plugin = plugin;
   }

   @EventHandler(
      priority = EventPriority.HIGHEST
   )
   public void onClick(InventoryClickEvent event) {
      // Clicks by non-player entities are ignored.
      if (event.getWhoClicked() instanceof Player player) {
         Inventory top = event.getView().getTopInventory();
         if (top.getHolder() instanceof UpgradeGui.UpgradeHolder holder) {
            // The upgrade GUI is read-only: clicks in the player's own inventory are cancelled
            // too, but only clicks on top slots reach handleClick.
            event.setCancelled(true);
            if (event.getClickedInventory() == top) {
               this.upgradeGui.handleClick(player, holder.session(), event.getRawSlot());
            }

         } else if (top.getHolder() instanceof BackpackInventoryHolder backpackHolder) {
            BackpackSession session = backpackHolder.getSession();
            int rawSlot = event.getRawSlot();
            // For example, with a 54-slot top and pageSize 45, raw slots 0–44 are storage, 45–53
            // are controls, and 54 and up are the player's inventory.
            boolean targetsStorage = rawSlot >= 0 && rawSlot < session.pageSize();
            // In the player's inventory, the item of the backpack that is open cannot be clicked
            // at all, so it can never be moved into itself.
            if (rawSlot >= top.getSize() && this.isCarrierItem(session, event.getCurrentItem())) {
               event.setCancelled(true);
            } else {
               // A shift-click from the player's inventory is blocked if the item is forbidden. If
               // the backpack type does not auto-place, the vanilla shift-move proceeds unchanged.
               // Otherwise the move is cancelled and done by autoPlace, and the source slot is
               // cleared only when autoPlace succeeds.
               if (rawSlot >= top.getSize() && event.isShiftClick()) {
                  if (this.isForbiddenStorageMove(session, event.getCurrentItem())) {
                     event.setCancelled(true);
                  } else {
                     if (!session.getType().isAutoPlaceToFirstEmptySlot()) {
                        return;
                     }

                     event.setCancelled(true);
                     StorageInsertResult result = this.backpackGui.autoPlace(player, session, event.getCurrentItem());
                     if (result.success()) {
                        event.setCurrentItem(null);
                        this.refreshInventory(player);
                     }
                  }

                  return;
               } else if (rawSlot >= 0 && rawSlot < top.getSize()) {
                  // Top slots at or past pageSize are control buttons. The click never moves items
                  // and is passed to clickControl with its shift state.
                  if (rawSlot >= session.pageSize()) {
                     event.setCancelled(true);
                     this.backpackGui.clickControl(player, session, rawSlot, event.isShiftClick());
                     return;
                  }

                  // Checks the item that would enter storage, which depends on the click: the
                  // hotbar item, the off-hand item, or the cursor. The open backpack's own item
                  // never goes in.
                  ItemStack incoming = this.incomingStorageItem(player, event);
                  // A number-key click checks the hotbar item, an off-hand swap checks the
                  // off-hand item, and any other click checks the cursor.
                  if (this.isForbiddenStorageMove(session, incoming) || this.isCarrierItem(session, incoming)) {
                     event.setCancelled(true);
                     return;
                  }

                  // When a plain left or right click carries a cursor item onto an occupied
                  // storage slot and the current page has no room for it, the item goes to
                  // autoPlace instead of being swapped. A right-click sends one item, so with 20
                  // on the cursor one item moves; a left-click sends all 20. The cursor shrinks by
                  // moving's amount and becomes empty at zero or below.
                  if (session.getType().isAutoPlaceToFirstEmptySlot()
                     && rawSlot < session.pageSize()
                     && !ItemUtil.isEmpty(event.getCursor())
                     && !ItemUtil.isEmpty(event.getCurrentItem())
                     && !this.backpackGui.currentPageHasSpace(session, event.getCursor())
                     && (event.getClick() == ClickType.LEFT || event.getClick() == ClickType.RIGHT)) {
                     event.setCancelled(true);
                     ItemStack moving = event.getCursor().clone();
                     if (event.getClick() == ClickType.RIGHT) {
                        moving.setAmount(1);
                     }

                     StorageInsertResult result = this.backpackGui.autoPlace(player, session, moving);
                     if (result.success()) {
                        ItemStack cursor = event.getCursor().clone();
                        cursor.setAmount(cursor.getAmount() - moving.getAmount());
                        event.getView().setCursor(cursor.getAmount() <= 0 ? null : cursor);
                        this.refreshInventory(player);
                     }

                     return;
                  }
               } else if (event.isShiftClick() && this.isForbiddenStorageMove(session, event.getCurrentItem())) {
                  event.setCancelled(true);
                  return;
               }

               if ((event.getClick() == ClickType.NUMBER_KEY || event.getClick() == ClickType.SWAP_OFFHAND)
                  && rawSlot >= 0
                  && rawSlot < top.getSize()
                  && rawSlot >= session.pageSize()) {
                  event.setCancelled(true);
               }

               // Storage edits are re-sent to the client on the next tick.
               if (targetsStorage) {
                  this.synchronizeBackpackView(player, session);
               }
            }
         } else {
            // With no plugin GUI on top, a click that puts an item into a closed backpack is
            // handled first and ends processing.
            if (this.handleClosedBackpackInsert(player, event)) {
               return;
            }

            Optional<BackpackSession> session = this.manager.session(player);
            // If the manager still reports a session while the top inventory is not a backpack,
            // drop-key clicks are cancelled.
            if (session.isPresent() && event.getClick() == ClickType.DROP) {
               event.setCancelled(true);
            }
         }

      }
   }

   @EventHandler(
      priority = EventPriority.HIGHEST
   )
   public void onDrag(InventoryDragEvent event) {
      if (event.getWhoClicked() instanceof Player player) {
         Inventory top = event.getView().getTopInventory();
         if (top.getHolder() instanceof BackpackInventoryHolder holder) {
            BackpackSession session = holder.getSession();
            boolean targetsStorage = false;

            // A drag is cancelled as a whole if any of its slots is a control slot; storage slots
            // are only recorded.
            for(int slot : event.getRawSlots()) {
               if (slot < top.getSize() && slot >= session.pageSize()) {
                  event.setCancelled(true);
                  return;
               }

               if (slot >= 0 && slot < session.pageSize()) {
                  targetsStorage = true;
               }
            }

            // A drag that touches only the player's inventory is never checked here; restrictions
            // apply only once a storage slot is involved.
            if (targetsStorage && this.isForbiddenStorageMove(session, event.getOldCursor())) {
               event.setCancelled(true);
               this.lang.send(player, "backpack-inside-denied");
            }

            if (targetsStorage) {
               this.synchronizeBackpackView(player, session);
            }

            return;
         }

         // With no backpack GUI open, the drag may target a closed backpack item.
         this.handleClosedBackpackDrag(player, event);
      }

   }

   /**
    * Only the first slot that holds a backpack with closed drag-and-drop enabled is used. The
    * amount sent is what vanilla would have put in that slot, or the whole cursor if that is
    * empty. For example, a cursor of 32 with 10 inserted leaves 22. Blocked items cancel the drag
    * with no message.
    */
   private void handleClosedBackpackDrag(Player player, InventoryDragEvent event) {
      ItemStack oldCursor = event.getOldCursor();
      if (ItemUtil.isEmpty(oldCursor)) {
         return;
      }

      for(int rawSlot : event.getRawSlots()) {
         ItemStack backpack = event.getView().getItem(rawSlot);
         if (this.manager.isBackpack(backpack) && this.manager.closedDragAndDropEnabled(backpack)) {
            if (ItemStorageRestriction.isBlockedFromBackpack(oldCursor)) {
               event.setCancelled(true);
               return;
            }

            event.setCancelled(true);
            ItemStack moving = oldCursor.clone();
            ItemStack dragged = event.getNewItems().get(rawSlot);
            if (!ItemUtil.isEmpty(dragged)) {
               moving.setAmount(dragged.getAmount());
            }

            // A result of zero or less means nothing fitted; the drag stays cancelled and the
            // cursor is left untouched.
            int inserted = this.manager.insertIntoBackpackItem(backpack, moving);
            if (inserted <= 0) {
               this.lang.send(player, "backpack-full");
               this.refreshInventory(player);
               return;
            }

            ItemStack newCursor = oldCursor.clone();
            newCursor.setAmount(newCursor.getAmount() - inserted);
            // The backpack stack passed to insertIntoBackpackItem is written back to its slot in
            // the view.
            event.getView().setItem(rawSlot, backpack);
            event.getView().setCursor(newCursor.getAmount() <= 0 ? null : newCursor);
            this.refreshInventory(player);
            return;
         }
      }

   }

   /**
    * The visible page is saved on every close, including page switches. The session is closed only
    * when the player is not switching pages, and it saves unless "settings.save-on-close" is
    * false.
    */
   @EventHandler
   public void onClose(InventoryCloseEvent event) {
      if (event.getPlayer() instanceof Player player) {
         Inventory top = event.getInventory();
         if (top.getHolder() instanceof BackpackInventoryHolder holder) {
            BackpackSession session = holder.getSession();
            this.backpackGui.saveVisiblePage(session);
            if (!session.isSwitchingPage()) {
               this.manager.close(player, this.config.bool("settings.save-on-close", true));
            }
         }

      }
   }

   /**
    * Empty input is never forbidden. The checks run in order: the global restriction, then
    * backpacks if the type disallows them, then shulker boxes if the type disallows them.
    */
   private boolean isForbiddenStorageMove(BackpackSession session, ItemStack item) {
      if (ItemUtil.isEmpty(item)) {
         return false;
      } else if (ItemStorageRestriction.isBlockedFromBackpack(item)) {
         return true;
      } else if (!session.getType().isAllowBackpacksInside() && this.manager.isBackpack(item)) {
         return true;
      } else {
         return !session.getType().isAllowShulkerBoxes() && ItemUtil.isShulkerBox(item);
      }
   }

   /**
    * Returns null when the number-key event has a negative hotbar button.
    */
   private ItemStack incomingStorageItem(Player player, InventoryClickEvent event) {
      if (event.getClick() == ClickType.NUMBER_KEY) {
         int hotbarButton = event.getHotbarButton();
         return hotbarButton >= 0 ? player.getInventory().getItem(hotbarButton) : null;
      } else {
         return event.getClick() == ClickType.SWAP_OFFHAND ? player.getInventory().getItemInOffHand() : event.getCursor();
      }
   }

   /**
    * Handles only plain clicks on player-inventory slots, excluding shift, number-key and off-hand
    * swap clicks. It returns true when the click was consumed. A blocked item paired with a
    * backpack is refused whether or not drag-and-drop is enabled. Otherwise a cursor item goes
    * into a slot backpack, or a slot item goes into a cursor backpack.
    */
   private boolean handleClosedBackpackInsert(Player player, InventoryClickEvent event) {
      if (event.getRawSlot() >= 0
         && event.getClick() != ClickType.NUMBER_KEY
         && event.getClick() != ClickType.SWAP_OFFHAND
         && !event.isShiftClick()) {
         Inventory clickedInventory = event.getClickedInventory();
         if (clickedInventory instanceof PlayerInventory) {
            ItemStack current = event.getCurrentItem();
            ItemStack cursor = event.getCursor();
            if ((this.manager.isBackpack(current) && ItemStorageRestriction.isBlockedFromBackpack(cursor)
                  || this.manager.isBackpack(cursor) && ItemStorageRestriction.isBlockedFromBackpack(current))
               )
             {
               event.setCancelled(true);
               return true;
            } else if (this.manager.isBackpack(current) && !ItemUtil.isEmpty(cursor)) {
               return this.insertCursorIntoSlotBackpack(player, event, current, cursor);
            } else if (this.manager.isBackpack(cursor) && !ItemUtil.isEmpty(current)) {
               return this.insertSlotItemIntoCursorBackpack(player, event, cursor, current);
            } else {
               return false;
            }
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

   /**
    * Returns false when drag-and-drop is disabled for this backpack, which leaves vanilla behavior
    * in place. A right-click sends one item. For example, a cursor of 64 with 40 inserted keeps 24
    * on the cursor, and a full backpack leaves the cursor unchanged.
    */
   private boolean insertCursorIntoSlotBackpack(Player player, InventoryClickEvent event, ItemStack backpack, ItemStack cursor) {
      if (!this.manager.closedDragAndDropEnabled(backpack)) {
         return false;
      } else {
         event.setCancelled(true);
         ItemStack moving = cursor.clone();
         if (event.getClick() == ClickType.RIGHT) {
            moving.setAmount(1);
         }

         int inserted = this.manager.insertIntoBackpackItem(backpack, moving);
         if (inserted <= 0) {
            this.lang.send(player, "backpack-full");
            this.refreshInventory(player);
            return true;
         } else {
            ItemStack newCursor = cursor.clone();
            newCursor.setAmount(newCursor.getAmount() - inserted);
            ItemStack cursorResult = newCursor.getAmount() <= 0 ? null : newCursor;
            this.applyClosedBackpackInsert(player, event, backpack, cursorResult);
            return true;
         }
      }
   }

   /**
    * The whole slot stack is offered. Anything that does not fit stays in the slot, and the
    * backpack stays on the cursor.
    */
   private boolean insertSlotItemIntoCursorBackpack(Player player, InventoryClickEvent event, ItemStack backpack, ItemStack current) {
      if (!this.manager.closedDragAndDropEnabled(backpack)) {
         return false;
      } else {
         event.setCancelled(true);
         ItemStack moving = current.clone();
         int inserted = this.manager.insertIntoBackpackItem(backpack, moving);
         if (inserted <= 0) {
            this.lang.send(player, "backpack-full");
            this.refreshInventory(player);
            return true;
         } else {
            ItemStack newCurrent = current.clone();
            newCurrent.setAmount(newCurrent.getAmount() - inserted);
            this.applyClosedBackpackInsert(player, event, newCurrent.getAmount() <= 0 ? null : newCurrent, backpack);
            return true;
         }
      }
   }

   /**
    * The slot and the cursor are set directly because the event is cancelled and will not apply a
    * result itself.
    */
   private void applyClosedBackpackInsert(Player player, InventoryClickEvent event, ItemStack slotItem, ItemStack cursorItem) {
      event.setCurrentItem(slotItem);
      event.getClickedInventory().setItem(event.getSlot(), slotItem);
      player.setItemOnCursor(cursorItem);
      // Re-apply on the next tick so the client does not keep the vanilla result
      this.plugin.getServer().getScheduler().runTask(this.plugin, () -> {
         // The clicked inventory is read again and null-checked because the task runs a tick
         // later.
         Inventory clickedInventory = event.getClickedInventory();
         if (clickedInventory != null) {
            clickedInventory.setItem(event.getSlot(), slotItem);
         }

         player.setItemOnCursor(cursorItem);
         player.updateInventory();
      });
   }

   /**
    * Deferring to the next tick sends the inventory after the current event's outcome has been
    * applied.
    */
   private void refreshInventory(Player player) {
      this.plugin.getServer().getScheduler().runTask(this.plugin, player::updateInventory);
   }

   /**
    * The refresh runs only if the same session's backpack is still on top, because the player may
    * have closed it or opened another one within the tick.
    */
   private void synchronizeBackpackView(Player player, BackpackSession session) {
      this.plugin.getServer().getScheduler().runTask(this.plugin, () -> {
         Inventory openInventory = player.getOpenInventory().getTopInventory();
         InventoryHolder topHolder = openInventory.getHolder();
         if (topHolder instanceof BackpackInventoryHolder holder && holder.getSession() == session) {
            player.updateInventory();
         }

      });
   }

   /**
    * A backpack item that cannot be read counts as not being the open backpack's item.
    */
   private boolean isCarrierItem(BackpackSession session, ItemStack item) {
      if (!this.manager.isBackpack(item)) {
         return false;
      } else {
         return this.manager
            .read(item)
            .map(instance -> instance.getInstanceId().equals(session.getInstanceId()))
            .orElse(false);
      }
   }
}
