/*
 * One displayable cost entry, flagged by whether the player currently meets it.
 */
package hu.evviro.vbackpacks.cost;

public record CostLine(boolean available, String text) {
}
