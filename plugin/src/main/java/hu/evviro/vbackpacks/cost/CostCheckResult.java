/*
 * Outcome of a cost check: overall pass, per-line availability and a failure message key.
 */
package hu.evviro.vbackpacks.cost;

import java.util.List;

public record CostCheckResult(
        boolean success,
        List<CostLine> itemLines,
        List<CostLine> currencyLines,
        String failureMessageKey
) {
}
