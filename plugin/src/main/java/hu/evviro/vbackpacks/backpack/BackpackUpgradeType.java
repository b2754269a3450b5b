/*
 * How a backpack grows: not at all, by internal levels, or by chaining types.
 */
package hu.evviro.vbackpacks.backpack;

public enum BackpackUpgradeType {
    NONE,
    INTERNAL_LEVEL,
    TYPE_CHAIN
}
