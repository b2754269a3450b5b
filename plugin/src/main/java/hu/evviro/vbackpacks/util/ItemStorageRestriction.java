/*
 * Keeps a process-wide denylist of item stacks, grouped by registration key in a concurrent map.
 * Each value is an immutable list of amount-one clones, and no two entries in a list match under
 * ItemStackData.matchesIgnoringAmount. Registration methods replace, add to, remove from or clear
 * a key's list, and a list that becomes empty removes its key, so the map holds no empty lists.
 * The blocking check scans every key's list.
 */
package hu.evviro.vbackpacks.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;

/**
 * Global item storage denylist used by the backpack component.
 * Items registered here are rejected from backpack storage.
 */
public final class ItemStorageRestriction {
    /**
     * Lists are never mutated in place; each change stores a fresh List.copyOf, so a reader
     * iterating a list never sees it change.
     */
    private static final Map<NamespacedKey, List<ItemStack>> API_BLOCKED_ITEMS = new ConcurrentHashMap<>();

    private ItemStorageRestriction() {
    }

    /**
     * Empty stacks are never blocked; otherwise the first match in any registration's list returns
     * true.
     */
    public static boolean isBlockedFromBackpack(ItemStack item) {
        if (ItemUtil.isEmpty(item)) {
            return false;
        }
        for (List<ItemStack> registered : API_BLOCKED_ITEMS.values()) {
            for (ItemStack blocked : registered) {
                if (ItemStackData.matchesIgnoringAmount(blocked, item)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Replaces the key's whole list. Empty stacks and duplicates are dropped, and if nothing is
     * left the key is removed instead of storing an empty list.
     */
    public static void setBlockedItems(NamespacedKey registrationKey, Collection<? extends ItemStack> items) {
        Objects.requireNonNull(registrationKey, "registrationKey");
        Objects.requireNonNull(items, "items");
        List<ItemStack> normalized = normalize(items);
        if (normalized.isEmpty()) {
            API_BLOCKED_ITEMS.remove(registrationKey);
            return;
        }
        API_BLOCKED_ITEMS.put(registrationKey, List.copyOf(normalized));
    }

    public static boolean addBlockedItem(NamespacedKey registrationKey, ItemStack item) {
        Objects.requireNonNull(registrationKey, "registrationKey");
        Objects.requireNonNull(item, "item");
        if (ItemUtil.isEmpty(item)) {
            return false;
        }
        // A local variable can't be assigned inside the lambda, so the flag records whether
        // compute stored a new entry.
        AtomicBoolean added = new AtomicBoolean(false);
        API_BLOCKED_ITEMS.compute(registrationKey, (ignored, existing) -> {
            List<ItemStack> updated = existing == null ? new ArrayList<>() : new ArrayList<>(existing);
            // Returning the existing value leaves the mapping unchanged, and the method returns
            // false for a duplicate.
            if (containsSimilar(updated, item)) {
                return existing;
            }
            updated.add(normalize(item));
            added.set(true);
            return List.copyOf(updated);
        });
        return added.get();
    }

    public static boolean removeBlockedItem(NamespacedKey registrationKey, ItemStack item) {
        Objects.requireNonNull(registrationKey, "registrationKey");
        Objects.requireNonNull(item, "item");
        AtomicBoolean removed = new AtomicBoolean(false);
        // An absent key does nothing and returns false; returning null from the function removes
        // the key once its last item is gone.
        API_BLOCKED_ITEMS.computeIfPresent(registrationKey, (ignored, existing) -> {
            List<ItemStack> updated = new ArrayList<>(existing);
            removed.set(updated.removeIf(blocked -> ItemStackData.matchesIgnoringAmount(blocked, item)));
            return updated.isEmpty() ? null : List.copyOf(updated);
        });
        return removed.get();
    }

    public static boolean clearBlockedItems(NamespacedKey registrationKey) {
        Objects.requireNonNull(registrationKey, "registrationKey");
        return API_BLOCKED_ITEMS.remove(registrationKey) != null;
    }

    public static List<ItemStack> getBlockedItems(NamespacedKey registrationKey) {
        Objects.requireNonNull(registrationKey, "registrationKey");
        // Returns clones, so callers cannot alter the stored stacks.
        List<ItemStack> registered = API_BLOCKED_ITEMS.getOrDefault(registrationKey, List.of());
        return registered.stream().map(ItemStack::clone).toList();
    }

    public static void clearApiRegistrations() {
        API_BLOCKED_ITEMS.clear();
    }

    private static List<ItemStack> normalize(Collection<? extends ItemStack> items) {
        List<ItemStack> normalized = new ArrayList<>();
        for (ItemStack item : items) {
            if (ItemUtil.isEmpty(item) || containsSimilar(normalized, item)) {
                continue;
            }
            normalized.add(normalize(item));
        }
        return normalized;
    }

    /**
     * Amount is forced to 1 because matching ignores amount and a single stored copy is enough.
     */
    private static ItemStack normalize(ItemStack item) {
        ItemStack clone = item.clone();
        clone.setAmount(1);
        return clone;
    }

    private static boolean containsSimilar(List<ItemStack> items, ItemStack candidate) {
        return items.stream().anyMatch(item -> ItemStackData.matchesIgnoringAmount(item, candidate));
    }
}
