/*
 * One currency charge: the currency kind, a custom currency id where needed, and the amount.
 */
package hu.evviro.vbackpacks.cost;

import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
public class CurrencyCostRequirement {

    private final CurrencyCostType type;
    private final String currency;
    private final double amount;

}
