/*
 * One required item stack; vanilla items match by material and optional custom model data, plugin
 * items match by id.
 */
package hu.evviro.vbackpacks.cost;

import lombok.Builder;
import lombok.Getter;

import org.bukkit.Material;

@Getter
@Builder
public class ItemCostRequirement {

    private final ItemCostProviderType provider;
    private final Material material;
    /**
     * Null means the custom model data is not checked.
     */
    private final Integer customModelData;
    private final String id;
    private final int amount;
    private final String displayName;

}
