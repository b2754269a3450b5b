/*
 * Where a required item comes from: a vanilla material or a custom item plugin.
 */
package hu.evviro.vbackpacks.cost;

public enum ItemCostProviderType {
    VANILLA,
    MYTHICMOBS,
    ITEMSADDER,
    ORAXEN
}
