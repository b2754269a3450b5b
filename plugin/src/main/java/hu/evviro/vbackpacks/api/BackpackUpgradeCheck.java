/*
 * Result of checkUpgrade: whether the upgrade can happen, why, and the current versus next type,
 * level and pages.
 */
package hu.evviro.vbackpacks.api;

public record BackpackUpgradeCheck(
        boolean upgradeable,
        String reason,
        String currentTypeId,
        String targetTypeId,
        int currentLevel,
        int nextLevel,
        int currentPages,
        int nextPages
) {
}
