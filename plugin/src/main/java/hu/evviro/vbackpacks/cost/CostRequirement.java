/*
 * Groups the item and currency costs of an upgrade; both lists default to empty when the builder
 * leaves them unset.
 */
package hu.evviro.vbackpacks.cost;

import java.util.List;

import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
public class CostRequirement {

    @Builder.Default
    private final List<ItemCostRequirement> items = List.of();

    @Builder.Default
    private final List<CurrencyCostRequirement> currencies = List.of();

    /**
     * True only when there are neither item nor currency costs to charge.
     */
    public boolean empty() {
        return items.isEmpty() && currencies.isEmpty();
    }

}
