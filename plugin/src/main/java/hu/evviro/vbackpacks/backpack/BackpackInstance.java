/*
 * Mutable per-item backpack state: type id, unique instance id, level, page count, label and a
 * flat array of stored stacks.
 */
package hu.evviro.vbackpacks.backpack;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

import org.bukkit.inventory.ItemStack;

@Getter
@Setter
@Builder
@AllArgsConstructor
public class BackpackInstance {
    public static final int DATA_VERSION = 1;

    private String type;
    private UUID instanceId;
    private int level;
    private int pages;
    private int dataVersion;
    private String label;
    private ItemStack[] contents;
}
