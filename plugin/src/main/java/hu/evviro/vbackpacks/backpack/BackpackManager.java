/*
 * Resolves backpack items to their cached instance and configured type, opens the GUI, tracks who
 * has which backpack open, and writes changes back to the items. Two bounded Caffeine caches are
 * kept in step: sessionsByPlayer maps a player to their open session, and locks maps a backpack
 * instance to the player holding it. Opening a backpack first closes any earlier session, and
 * close or closeAll flush contents through the cache service. setBackpackGui must be called before
 * open, or before closeAll with saving, because both use the GUI.
 */
package hu.evviro.vbackpacks.backpack;

import hu.evviro.vbackpacks.api.ApiBackpackMapper;
import hu.evviro.vbackpacks.api.BackpackOpenCause;
import hu.evviro.vbackpacks.api.event.BackpackCloseEvent;
import hu.evviro.vbackpacks.api.event.BackpackOpenEvent;
import hu.evviro.vbackpacks.cache.BackpackCacheService;
import hu.evviro.vbackpacks.config.BackpackConfigLoader;
import hu.evviro.vbackpacks.config.LangManager;
import hu.evviro.vbackpacks.gui.BackpackGui;
import hu.evviro.vbackpacks.item.BackpackItemFactory;
import hu.evviro.vbackpacks.libs.caffeine.cache.Cache;
import hu.evviro.vbackpacks.libs.caffeine.cache.Caffeine;
import hu.evviro.vbackpacks.util.ItemStackData;
import hu.evviro.vbackpacks.util.ItemStorageRestriction;
import hu.evviro.vbackpacks.util.ItemUtil;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class BackpackManager {
    private final BackpackConfigLoader backpackConfigLoader;
    private final BackpackCacheService cache;
    private final BackpackItemFactory factory;
    private final LangManager lang;
    /**
     * Holds at most 512 players, with size-based eviction.
     */
    private final Cache<UUID, BackpackSession> sessionsByPlayer = Caffeine.newBuilder().maximumSize(512).build();
    /**
     * Maps an instance id to the player who has it open; a lock held by the same player does not
     * block reopening.
     */
    private final Cache<UUID, UUID> locks = Caffeine.newBuilder().maximumSize(512).build();
    private BackpackGui backpackGui;

    public BackpackManager(BackpackConfigLoader backpackConfigLoader, BackpackCacheService cache, BackpackItemFactory factory, LangManager lang) {
        this.backpackConfigLoader = backpackConfigLoader;
        this.cache = cache;
        this.factory = factory;
        this.lang = lang;
    }

    public void setBackpackGui(BackpackGui backpackGui) {
        this.backpackGui = backpackGui;
    }

    public Optional<BackpackSession> session(Player player) {
        return Optional.ofNullable(sessionsByPlayer.getIfPresent(player.getUniqueId()));
    }

    public boolean isBackpack(ItemStack item) {
        return cache.isBackpack(item);
    }

    public Optional<BackpackInstance> read(ItemStack item) {
        return cache.getOrLoad(item);
    }

    public Optional<BackpackType> type(String id) {
        return backpackConfigLoader.get(id);
    }

    public boolean open(Player player, ItemStack item) {
        return open(player, item, BackpackOpenCause.UNKNOWN);
    }

    public boolean open(Player player, ItemStack item, BackpackOpenCause cause) {
        // The checks run in order: not a backpack, unreadable data, unknown type id, then held by
        // another player. Each failure sends its own message and returns false.
        if (ItemUtil.isEmpty(item) || !cache.isBackpack(item)) {
            lang.send(player, "not-a-backpack");
            return false;
        }
        Optional<BackpackInstance> optionalInstance = cache.getOrLoad(item);
        if (optionalInstance.isEmpty()) {
            lang.send(player, "not-a-backpack");
            return false;
        }
        BackpackInstance instance = optionalInstance.get();
        Optional<BackpackType> optionalType = backpackConfigLoader.get(instance.getType());
        if (optionalType.isEmpty()) {
            lang.send(player, "unknown-backpack", Map.of("backpack", instance.getType()));
            return false;
        }
        UUID lockedBy = locks.getIfPresent(instance.getInstanceId());
        if (lockedBy != null && !lockedBy.equals(player.getUniqueId())) {
            lang.send(player, "backpack-locked");
            return false;
        }
        // Ends any session this player already has, without saving, which also releases its lock
        // before the new one is set up.
        close(player, false);
        BackpackType type = optionalType.get();
        int beforeLevel = instance.getLevel();
        int beforePages = instance.getPages();
        // Internal-level types take their page count from the current level's config; other types
        // are pinned to the chain level (at least 1) and the fixed page count.
        if (type.getUpgradeType() == BackpackUpgradeType.INTERNAL_LEVEL) {
            BackpackLevel level = type.level(instance.getLevel());
            instance.setPages(level.getPages());
        } else {
            instance.setLevel(Math.max(1, type.getChainLevel()));
            instance.setPages(type.getFixedPages());
        }
        // Sizes contents to pages × rows × 9 slots, e.g. 2 pages of 3 rows give 54 slots.
        instance.setContents(BackpackStorage.resize(instance.getContents(), instance.getPages() * type.getRows() * 9));
        // Only a changed level or page count marks the item dirty; a resize on its own does not.
        if (beforeLevel != instance.getLevel() || beforePages != instance.getPages()) {
            cache.markDirty(instance, item);
        }
        BackpackOpenEvent event = new BackpackOpenEvent(player, item, ApiBackpackMapper.data(instance, type), cause);
        Bukkit.getPluginManager().callEvent(event);
        // When a listener cancels, nothing below runs: no metadata write, session, lock or GUI.
        if (event.isCancelled()) {
            return false;
        }
        factory.writeMetadata(item, type, instance);
        BackpackSession session = new BackpackSession(player, item, type, instance);
        sessionsByPlayer.put(player.getUniqueId(), session);
        locks.put(instance.getInstanceId(), player.getUniqueId());
        backpackGui.open(player, session, 1);
        lang.send(player, "backpack-opened");
        return true;
    }

    /**
     * Flushes the session's instance through the cache service onto its carrier item; unlike
     * writeCarrier, it does not rewrite matching stacks in the player's inventory.
     */
    public void save(BackpackSession session) {
        cache.flush(session.getCarrierItem(), session.getType(), session.getInstance());
    }

    public void markDirty(ItemStack carrier, BackpackType type, BackpackInstance instance) {
        cache.markDirty(instance, carrier);
        factory.writeMetadata(carrier, type, instance);
    }

    /**
     * False when the item has no readable instance or its type id is not configured.
     */
    public boolean closedDragAndDropEnabled(ItemStack backpackItem) {
        return cache.getOrLoad(backpackItem)
                .flatMap(instance -> backpackConfigLoader.get(instance.getType()))
                .map(BackpackType::isAllowClosedDragAndDrop)
                .orElse(false);
    }

    /**
     * Returns how many items from source were stored without opening the backpack, or 0 on any
     * refusal. Only a clone of source is consumed, so source is left as it was and the caller must
     * subtract the returned amount.
     */
    public int insertIntoBackpackItem(ItemStack backpackItem, ItemStack source) {
        if (ItemUtil.isEmpty(backpackItem) || ItemUtil.isEmpty(source) || ItemStorageRestriction.isBlockedFromBackpack(source)) {
            return 0;
        }
        if (!cache.isBackpack(backpackItem)) {
            return 0;
        }
        Optional<BackpackInstance> optionalInstance = cache.getOrLoad(backpackItem);
        if (optionalInstance.isEmpty()) {
            return 0;
        }
        BackpackInstance instance = optionalInstance.get();
        BackpackType type = backpackConfigLoader.get(instance.getType()).orElse(null);
        if (type == null || !type.isAllowClosedDragAndDrop()) {
            return 0;
        }
        if ((!type.isAllowBackpacksInside() && cache.isBackpack(source)) || (!type.isAllowShulkerBoxes() && ItemUtil.isShulkerBox(source))) {
            return 0;
        }
        // Resizing first makes the slot count match the current page count before insertion.
        instance.setContents(BackpackStorage.resize(instance.getContents(), instance.getPages() * type.getRows() * 9));
        ItemStack remaining = source.clone();
        int moved = insertPartial(instance.getContents(), remaining);
        // If nothing moved there is nothing to persist, so the item is left untouched.
        if (moved <= 0) {
            return 0;
        }
        cache.markDirty(instance, backpackItem);
        factory.writeMetadata(backpackItem, type, instance);
        return moved;
    }

    /**
     * Sets the label on the player's open session if it is this instance, and on each matching
     * inventory backpack whose type enables labels; returns true if any copy changed.
     */
    public boolean updateLabel(Player player, UUID instanceId, String label) {
        boolean changed = false;
        BackpackSession session = sessionsByPlayer.getIfPresent(player.getUniqueId());
        if (session != null && session.getInstanceId().equals(instanceId)) {
            session.getInstance().setLabel(label);
            cache.markDirty(session.getInstance(), session.getCarrierItem());
            factory.writeMetadata(session.getCarrierItem(), session.getType(), session.getInstance());
            changed = true;
        }
        ItemStack[] contents = player.getInventory().getContents();
        for (int i = 0; i < contents.length; i++) {
            ItemStack item = contents[i];
            if (!isSameInstance(item, instanceId)) {
                continue;
            }
            BackpackInstance instance = cache.getOrLoad(item).orElse(null);
            if (instance == null) {
                continue;
            }
            BackpackType type = backpackConfigLoader.get(instance.getType()).orElse(null);
            if (type == null || !type.isLabelEnabled()) {
                continue;
            }
            instance.setLabel(label);
            cache.markDirty(instance, item);
            factory.writeMetadata(item, type, instance);
            player.getInventory().setItem(i, item);
            changed = true;
        }
        player.updateInventory();
        return changed;
    }

    /**
     * Writes the session instance's metadata to the carrier and to each inventory stack with the
     * same instance id. Returns the last matching inventory stack, or the carrier if none matched.
     */
    public ItemStack writeCarrier(Player player, BackpackSession session, BackpackType type) {
        ItemStack carrier = session.getCarrierItem();
        cache.markDirty(session.getInstance(), carrier);
        factory.writeMetadata(carrier, type, session.getInstance());
        ItemStack[] contents = player.getInventory().getContents();
        ItemStack updated = carrier;
        for (int i = 0; i < contents.length; i++) {
            if (!isSameInstance(contents[i], session.getInstanceId())) {
                continue;
            }
            cache.markDirty(session.getInstance(), contents[i]);
            factory.writeMetadata(contents[i], type, session.getInstance());
            player.getInventory().setItem(i, contents[i]);
            updated = contents[i];
        }
        player.updateInventory();
        return updated;
    }

    private boolean isSameInstance(ItemStack item, UUID instanceId) {
        if (ItemUtil.isEmpty(item) || !cache.isBackpack(item)) {
            return false;
        }
        return cache.getOrLoad(item).map(instance -> instance.getInstanceId().equals(instanceId)).orElse(false);
    }

    /**
     * Works in two passes: first it tops up existing stacks that match ignoring amount, then it
     * fills empty slots with clones capped at the max stack size. For example, 70 stone with one
     * slot of 60/64 and two empty slots moves 4, then 64, then 2, and returns 70. remaining is
     * reduced in place to whatever did not fit.
     */
    private int insertPartial(ItemStack[] contents, ItemStack remaining) {
        int original = remaining.getAmount();
        for (ItemStack content : contents) {
            if (remaining.getAmount() <= 0) {
                break;
            }
            if (ItemUtil.isEmpty(content) || !ItemStackData.matchesIgnoringAmount(content, remaining)) {
                continue;
            }
            // A full stack gives zero free space and is skipped.
            int free = content.getMaxStackSize() - content.getAmount();
            if (free > 0) {
                int moving = Math.min(free, remaining.getAmount());
                content.setAmount(content.getAmount() + moving);
                remaining.setAmount(remaining.getAmount() - moving);
            }
        }
        for (int i = 0; i < contents.length && remaining.getAmount() > 0; i++) {
            if (!ItemUtil.isEmpty(contents[i])) {
                continue;
            }
            int moving = Math.min(remaining.getMaxStackSize(), remaining.getAmount());
            ItemStack stack = remaining.clone();
            stack.setAmount(moving);
            contents[i] = stack;
            remaining.setAmount(remaining.getAmount() - moving);
        }
        return original - remaining.getAmount();
    }

    /**
     * Does nothing when the player has no session. With save, the inventory copies are rewritten
     * and the cache is flushed before the close event, so listeners see the saved state; the
     * session and lock are removed last in either case.
     */
    public void close(Player player, boolean save) {
        BackpackSession session = sessionsByPlayer.getIfPresent(player.getUniqueId());
        if (session == null) {
            return;
        }
        if (save) {
            writeCarrier(player, session, session.getType());
            save(session);
        }
        Bukkit.getPluginManager().callEvent(
                new BackpackCloseEvent(player, ApiBackpackMapper.data(session.getInstance(), session.getType()), save)
        );
        sessionsByPlayer.invalidate(player.getUniqueId());
        locks.invalidate(session.getInstanceId());
    }

    /**
     * With saving, each session first asks the GUI to save its visible page and then flushes.
     * Unlike close, this fires no close event and does not rewrite the inventory copies.
     */
    public void closeAll(boolean saveContents) {
        for (UUID uuid : sessionsByPlayer.asMap().keySet()) {
            BackpackSession session = sessionsByPlayer.getIfPresent(uuid);
            if (session != null && saveContents) {
                backpackGui.saveVisiblePage(session);
                save(session);
            }
            if (session != null) {
                locks.invalidate(session.getInstanceId());
            }
            sessionsByPlayer.invalidate(uuid);
        }
    }
}
