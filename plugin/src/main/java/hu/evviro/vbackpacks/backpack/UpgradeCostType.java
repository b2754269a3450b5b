/*
 * What an upgrade charges: nothing, Vault money, items, or both.
 */
package hu.evviro.vbackpacks.backpack;

public enum UpgradeCostType {
    NONE,
    VAULT,
    ITEMS,
    VAULT_AND_ITEMS
}
