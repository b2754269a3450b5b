/*
 * Kinds of currency a cost can draw on, including experience and configured custom ones.
 */
package hu.evviro.vbackpacks.cost;

public enum CurrencyCostType {
    VAULT,
    XP_LEVEL,
    XP_POINTS,
    CUSTOM
}
