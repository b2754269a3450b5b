/*
 * Result of taking a cost, with a message key that is used on failure.
 */
package hu.evviro.vbackpacks.cost;

public record CostWithdrawResult(boolean success, String failureMessageKey) {
}
