/*
 * Exposes backpack operations to other plugins by delegating to the backpack manager, the config
 * loader, the item factory, the sorter and the static ItemStorageRestriction helpers. Every
 * contents mutation follows one path: read the instance from the item, resolve its configured
 * type, build a new contents array, set it on the instance, then pass item, type and instance to
 * markDirty. Most operations report failure as a result code string instead of throwing, while
 * createBackpack and giveBackpack throw IllegalArgumentException for an unknown type. Type ids
 * given by callers are lower-cased before lookup.
 */
package hu.evviro.vbackpacks.api;

import hu.evviro.vbackpacks.api.event.BackpackCreateEvent;
import hu.evviro.vbackpacks.backpack.BackpackInstance;
import hu.evviro.vbackpacks.backpack.BackpackLevel;
import hu.evviro.vbackpacks.backpack.BackpackManager;
import hu.evviro.vbackpacks.backpack.BackpackStorage;
import hu.evviro.vbackpacks.backpack.BackpackType;
import hu.evviro.vbackpacks.backpack.BackpackUpgradeType;
import hu.evviro.vbackpacks.config.BackpackConfigLoader;
import hu.evviro.vbackpacks.item.BackpackItemFactory;
import hu.evviro.vbackpacks.sort.BackpackSorter;
import hu.evviro.vbackpacks.sort.SortMode;
import hu.evviro.vbackpacks.util.ItemStackData;
import hu.evviro.vbackpacks.util.ItemStorageRestriction;
import hu.evviro.vbackpacks.util.ItemUtil;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class VBackPacksApiImpl implements VBackPacksApi {

    private final BackpackConfigLoader configLoader;
    private final BackpackItemFactory itemFactory;
    private final BackpackManager backpackManager;
    private final BackpackSorter sorter;
    /**
     * Run by reload; a RuntimeException from it becomes a false return instead of reaching the
     * caller.
     */
    private final Runnable reloadAction;

    public VBackPacksApiImpl(
            BackpackConfigLoader configLoader,
            BackpackItemFactory itemFactory,
            BackpackManager backpackManager,
            BackpackSorter sorter,
            Runnable reloadAction
    ) {
        this.configLoader = configLoader;
        this.itemFactory = itemFactory;
        this.backpackManager = backpackManager;
        this.sorter = sorter;
        this.reloadAction = reloadAction;
    }

    @Override
    public String apiVersion() {
        return "1.0.1";
    }

    @Override
    public boolean isBackpack(ItemStack item) {
        return backpackManager.isBackpack(item);
    }

    @Override
    public Optional<BackpackData> readBackpack(ItemStack item) {
        // If the instance's type is no longer configured, the mapper is given null for the type
        // instead of the read failing.
        return backpackManager.read(item)
                .map(instance -> ApiBackpackMapper.data(instance, configLoader.get(instance.getType()).orElse(null)));
    }

    @Override
    public Optional<BackpackTypeView> getBackpackType(String id) {
        // Lower-casing makes "Large" and "large" find the same type; a null id throws
        // NullPointerException.
        return configLoader.get(id.toLowerCase()).map(ApiBackpackMapper::type);
    }

    @Override
    public List<BackpackTypeView> getBackpackTypes() {
        return configLoader.all().stream().map(ApiBackpackMapper::type).toList();
    }

    @Override
    public ItemStack createBackpack(String typeId) {
        return createBackpack(typeId, 1);
    }

    @Override
    public ItemStack createBackpack(String typeId, int initialLevel) {
        BackpackType type = configLoader.get(typeId.toLowerCase())
                .orElseThrow(() -> new IllegalArgumentException("Unknown backpack type: " + typeId));
        // Only fires BackpackCreateEvent if the new item reads back as a backpack, and the event
        // carries the same ItemStack that is returned.
        ItemStack item = itemFactory.create(type, initialLevel);
        backpackManager.read(item).ifPresent(instance -> Bukkit.getPluginManager()
                .callEvent(new BackpackCreateEvent(ApiBackpackMapper.data(instance, type), item)));
        return item;
    }

    @Override
    public BackpackMutationResult giveBackpack(Player player, String typeId, int initialLevel) {
        ItemStack item = createBackpack(typeId, initialLevel);
        // Bukkit returns what did not fit, keyed by argument index; each leftover is dropped at
        // the player's feet, and the code tells the caller whether that happened, while the count
        // is always 1.
        Map<Integer, ItemStack> leftovers = player.getInventory().addItem(item);
        leftovers.values().forEach(left -> player.getWorld().dropItemNaturally(player.getLocation(), left));
        return BackpackMutationResult.success(leftovers.isEmpty() ? "given" : "given-with-drops", 1);
    }

    @Override
    public boolean openBackpack(Player player, ItemStack item) {
        // Callers that give no cause are recorded as BackpackOpenCause.API.
        return openBackpack(player, item, BackpackOpenCause.API);
    }

    @Override
    public boolean openBackpack(Player player, ItemStack item, BackpackOpenCause cause) {
        return backpackManager.open(player, item, cause);
    }

    @Override
    public void closeBackpack(Player player, boolean saveContents) {
        backpackManager.close(player, saveContents);
    }

    @Override
    public Optional<UUID> getOpenBackpackId(Player player) {
        return backpackManager.session(player).map(session -> session.getInstance().getInstanceId());
    }

    @Override
    public Optional<ItemStack[]> getContents(ItemStack backpackItem) {
        return backpackManager.read(backpackItem).map(instance -> ApiBackpackMapper.cloneContents(instance.getContents()));
    }

    @Override
    public BackpackMutationResult setContents(ItemStack backpackItem, ItemStack[] contents) {
        // One blocked element rejects the whole array, and nothing is written or marked dirty in
        // that case.
        if (contents == null) {
            return BackpackMutationResult.failed("invalid-contents");
        }
        for (ItemStack item : contents) {
            if (ItemStorageRestriction.isBlockedFromBackpack(item)) {
                return BackpackMutationResult.failed("item-blocked");
            }
        }
        Optional<BackpackInstance> optional = backpackManager.read(backpackItem);
        if (optional.isEmpty()) {
            return BackpackMutationResult.failed("not-a-backpack");
        }
        BackpackInstance instance = optional.get();
        BackpackType type = configLoader.get(instance.getType()).orElse(null);
        if (type == null) {
            return BackpackMutationResult.failed("unknown-type");
        }
        // Slot count is pages × rows × 9 columns, so 2 pages of 6 rows gives 108; the array is
        // resized to this length and the success count reports slots, not items.
        int expected = instance.getPages() * type.getRows() * 9;
        instance.setContents(BackpackStorage.resize(ApiBackpackMapper.cloneContents(contents), expected));
        backpackManager.markDirty(backpackItem, type, instance);
        return BackpackMutationResult.success("contents-set", expected);
    }

    @Override
    public BackpackMutationResult addItem(ItemStack backpackItem, ItemStack item) {
        // The empty and blocked checks run before the backpack is read, so they are reported even
        // when backpackItem is not a backpack.
        if (ItemUtil.isEmpty(item)) {
            return BackpackMutationResult.failed("empty-item");
        }
        if (ItemStorageRestriction.isBlockedFromBackpack(item)) {
            return BackpackMutationResult.failed("item-blocked");
        }
        Optional<BackpackInstance> optional = backpackManager.read(backpackItem);
        if (optional.isEmpty()) {
            return BackpackMutationResult.failed("not-a-backpack");
        }
        BackpackInstance instance = optional.get();
        BackpackType type = configLoader.get(instance.getType()).orElse(null);
        if (type == null) {
            return BackpackMutationResult.failed("unknown-type");
        }
        ItemStack[] contents = ApiBackpackMapper.cloneContents(instance.getContents());
        // moving is a clone, so the caller's stack keeps its amount; after insert, moving's amount
        // is the part that did not fit.
        ItemStack moving = item.clone();
        int inserted = insert(contents, moving);
        // With nothing moved, the instance is left as it was and markDirty is not called.
        if (inserted <= 0) {
            return BackpackMutationResult.failed("no-space");
        }
        instance.setContents(contents);
        backpackManager.markDirty(backpackItem, type, instance);
        // A partial insert still succeeds: 70 items into a backpack with no matching stacks and
        // one empty slot of a 64-stack item move 64 and report partially-inserted with 64.
        return BackpackMutationResult.success(moving.getAmount() <= 0 ? "inserted" : "partially-inserted", inserted);
    }

    @Override
    public BackpackMutationResult removeItem(ItemStack backpackItem, ItemStack item) {
        if (ItemUtil.isEmpty(item)) {
            return BackpackMutationResult.failed("empty-item");
        }
        Optional<BackpackInstance> optional = backpackManager.read(backpackItem);
        if (optional.isEmpty()) {
            return BackpackMutationResult.failed("not-a-backpack");
        }
        BackpackInstance instance = optional.get();
        BackpackType type = configLoader.get(instance.getType()).orElse(null);
        if (type == null) {
            return BackpackMutationResult.failed("unknown-type");
        }
        ItemStack[] contents = ApiBackpackMapper.cloneContents(instance.getContents());
        // Takes up to the requested amount from matching stacks, so fewer than asked can be
        // removed and still succeed.
        int removed = remove(contents, item);
        if (removed <= 0) {
            return BackpackMutationResult.failed("not-found");
        }
        instance.setContents(contents);
        backpackManager.markDirty(backpackItem, type, instance);
        return BackpackMutationResult.success("removed", removed);
    }

    @Override
    public BackpackMutationResult sort(ItemStack backpackItem) {
        Optional<BackpackInstance> optional = backpackManager.read(backpackItem);
        if (optional.isEmpty()) {
            return BackpackMutationResult.failed("not-a-backpack");
        }
        BackpackInstance instance = optional.get();
        BackpackType type = configLoader.get(instance.getType()).orElse(null);
        if (type == null) {
            return BackpackMutationResult.failed("unknown-type");
        }
        // Always uses MATERIAL_THEN_NAME, and the reported count is the slot count of the sorted
        // array.
        instance.setContents(sorter.sort(instance.getContents(), SortMode.MATERIAL_THEN_NAME));
        backpackManager.markDirty(backpackItem, type, instance);
        return BackpackMutationResult.success("sorted", instance.getContents().length);
    }

    @Override
    public void setBlockedItems(NamespacedKey registrationKey, Collection<? extends ItemStack> items) {
        // Blocked items are grouped by the caller's registration key; the blocked-item checks in
        // setContents and addItem go through the same ItemStorageRestriction.
        ItemStorageRestriction.setBlockedItems(registrationKey, items);
    }

    @Override
    public boolean addBlockedItem(NamespacedKey registrationKey, ItemStack item) {
        return ItemStorageRestriction.addBlockedItem(registrationKey, item);
    }

    @Override
    public boolean removeBlockedItem(NamespacedKey registrationKey, ItemStack item) {
        return ItemStorageRestriction.removeBlockedItem(registrationKey, item);
    }

    @Override
    public boolean clearBlockedItems(NamespacedKey registrationKey) {
        return ItemStorageRestriction.clearBlockedItems(registrationKey);
    }

    @Override
    public List<ItemStack> getBlockedItems(NamespacedKey registrationKey) {
        return ItemStorageRestriction.getBlockedItems(registrationKey);
    }

    @Override
    public boolean isItemBlocked(ItemStack item) {
        return ItemStorageRestriction.isBlockedFromBackpack(item);
    }

    @Override
    public BackpackUpgradeCheck checkUpgrade(Player player, ItemStack backpackItem) {
        Optional<BackpackInstance> optional = backpackManager.read(backpackItem);
        if (optional.isEmpty()) {
            return failedUpgrade("not-a-backpack");
        }
        BackpackInstance instance = optional.get();
        BackpackType type = configLoader.get(instance.getType()).orElse(null);
        // A missing type and a type with upgrades turned off both report not-upgradeable.
        if (type == null || !type.isAllowUpgrade()) {
            return failedUpgrade("not-upgradeable");
        }
        if (type.getUpgradeType() == BackpackUpgradeType.INTERNAL_LEVEL) {
            BackpackLevel fromLevel = type.level(instance.getLevel());
            // Stays on the same type; max-level means the current level has upgrades off or its
            // next level is not a key in the level map, e.g. level 3 pointing to 4 with levels
            // {1,2,3}.
            if (!fromLevel.isUpgradeEnabled() || !type.getLevels().containsKey(fromLevel.getNextLevel())) {
                return failedUpgrade("max-level");
            }
            BackpackLevel toLevel = type.level(fromLevel.getNextLevel());
            return new BackpackUpgradeCheck(true, "upgradeable", type.getId(), type.getId(),
                    fromLevel.getLevel(), toLevel.getLevel(), fromLevel.getPages(), toLevel.getPages());
        }
        if (type.getUpgradeType() == BackpackUpgradeType.TYPE_CHAIN) {
            // A chain upgrade moves to another type, so a null target id is swapped for an empty
            // string before lookup, and the check reports the two types' chain levels and fixed
            // pages.
            BackpackType target = configLoader.get(type.getTargetBackpack() == null ? "" : type.getTargetBackpack()).orElse(null);
            if (target == null) {
                return failedUpgrade("missing-target");
            }
            return new BackpackUpgradeCheck(true, "upgradeable", type.getId(), target.getId(),
                    type.getChainLevel(), target.getChainLevel(), type.getFixedPages(), target.getFixedPages());
        }
        // Upgrade types other than INTERNAL_LEVEL and TYPE_CHAIN are treated as not upgradeable.
        return failedUpgrade("not-upgradeable");
    }

    @Override
    public boolean reload() {
        // Only RuntimeException is caught; an Error from the reload still propagates.
        try {
            reloadAction.run();
            return true;
        } catch (RuntimeException exception) {
            return false;
        }
    }

    private BackpackUpgradeCheck failedUpgrade(String message) {
        // Failed checks carry empty type ids and zeros for levels and pages.
        return new BackpackUpgradeCheck(false, message, "", "", 0, 0, 0, 0);
    }

    // Tops up matching stacks first, then fills empty slots; returns the amount moved.
    private int insert(ItemStack[] contents, ItemStack moving) {
        int before = moving.getAmount();
        for (ItemStack stored : contents) {
            if (moving.getAmount() <= 0) {
                break;
            }
            // First pass only tops up stacks that match ignoring amount, filling each to its own
            // max stack size.
            if (stored == null || !ItemStackData.matchesIgnoringAmount(stored, moving)) {
                continue;
            }
            // Stored 40 of max 64 with 30 moving gives move 24, leaving 6 for the empty-slot pass.
            int move = Math.min(stored.getMaxStackSize() - stored.getAmount(), moving.getAmount());
            if (move > 0) {
                stored.setAmount(stored.getAmount() + move);
                moving.setAmount(moving.getAmount() - move);
            }
        }
        // Second pass fills null slots in order with clones capped at the max stack size, so 150
        // of a 64-stack item fill three slots with 64, 64 and 22.
        for (int index = 0; index < contents.length && moving.getAmount() > 0; index++) {
            if (contents[index] != null) {
                continue;
            }
            int move = Math.min(moving.getMaxStackSize(), moving.getAmount());
            ItemStack placed = moving.clone();
            placed.setAmount(move);
            contents[index] = placed;
            moving.setAmount(moving.getAmount() - move);
        }
        // The difference is what went in; whatever stays on moving did not fit.
        return before - moving.getAmount();
    }

    /**
     * Walks slots in order, taking from each matching stack until the requested amount is met, and
     * sets emptied slots to null; asking for 10 with stacks of 4 and 3 returns 7.
     */
    private int remove(ItemStack[] contents, ItemStack item) {
        int remaining = item.getAmount();
        int removed = 0;
        for (int index = 0; index < contents.length && remaining > 0; index++) {
            ItemStack stored = contents[index];
            if (stored == null || !ItemStackData.matchesIgnoringAmount(stored, item)) {
                continue;
            }
            int move = Math.min(remaining, stored.getAmount());
            stored.setAmount(stored.getAmount() - move);
            remaining -= move;
            removed += move;
            if (stored.getAmount() <= 0) {
                contents[index] = null;
            }
        }
        return removed;
    }
}
