/*
 * Public contract other plugins use to inspect, create, open, edit and sort backpacks, to manage
 * per-plugin blocked items and to trigger reloads. The plugin registers its implementation in
 * Bukkit's services manager and in VBackPacksProvider while enabled and withdraws both on disable.
 * Item-based methods take the backpack ItemStack itself, and mutation methods report through
 * BackpackMutationResult rather than by throwing.
 */
package hu.evviro.vbackpacks.api;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public interface VBackPacksApi {

    /**
     * At enable time the plugin compares this value with its own version; a newer requirement only
     * triggers a warning.
     */
    String apiVersion();

    boolean isBackpack(ItemStack item);

    Optional<BackpackData> readBackpack(ItemStack backpack);

    Optional<BackpackTypeView> getBackpackType(String id);

    List<BackpackTypeView> getBackpackTypes();

    ItemStack createBackpack(String typeId);

    ItemStack createBackpack(String typeId, int initialLevel);

    BackpackMutationResult giveBackpack(Player player, String typeId, int initialLevel);

    boolean openBackpack(Player player, ItemStack backpack);

    boolean openBackpack(Player player, ItemStack backpack, BackpackOpenCause cause);

    void closeBackpack(Player player, boolean saveContents);

    Optional<UUID> getOpenBackpackId(Player player);

    Optional<ItemStack[]> getContents(ItemStack backpack);

    BackpackMutationResult setContents(ItemStack backpack, ItemStack[] contents);

    BackpackMutationResult addItem(ItemStack backpack, ItemStack item);

    BackpackMutationResult removeItem(ItemStack backpack, ItemStack item);

    BackpackMutationResult sort(ItemStack backpack);

    /**
     * Blocked items are grouped by the caller's NamespacedKey, so each plugin replaces, adds to or
     * clears only its own set.
     */
    void setBlockedItems(NamespacedKey pluginKey, Collection<? extends ItemStack> items);

    boolean addBlockedItem(NamespacedKey pluginKey, ItemStack item);

    boolean removeBlockedItem(NamespacedKey pluginKey, ItemStack item);

    boolean clearBlockedItems(NamespacedKey pluginKey);

    List<ItemStack> getBlockedItems(NamespacedKey pluginKey);

    boolean isItemBlocked(ItemStack item);

    BackpackUpgradeCheck checkUpgrade(Player player, ItemStack backpack);

    boolean reload();
}
