package hu.evviro.vbackpacks.api;

import java.util.UUID;

import org.bukkit.inventory.ItemStack;

/**
 * Read-only snapshot of one backpack as the API hands it out; contents are a copy made by
 * ApiBackpackMapper.
 */
public record BackpackData(
        String type,
        UUID instanceId,
        int level,
        int pages,
        int dataVersion,
        String label,
        int rows,
        int slots,
        ItemStack[] contents
) {
}
