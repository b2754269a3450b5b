/*
 * Immutable configuration for one level of a backpack type: its page count, whether and to which
 * level it upgrades, and its cost settings.
 */
package hu.evviro.vbackpacks.backpack;

import hu.evviro.vbackpacks.cost.CostRequirement;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
@AllArgsConstructor
public class BackpackLevel {
    private final int level;
    private final int pages;
    private final boolean upgradeEnabled;
    private final int nextLevel;
    private final UpgradeCostType costType;
    private final double moneyCost;
    private final List<RequiredItem> requiredItems;
    private final CostRequirement costs;
}
