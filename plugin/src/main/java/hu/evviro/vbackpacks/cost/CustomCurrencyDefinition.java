/*
 * Settings for a custom currency read from config: the balance placeholder, the take command and
 * how a withdrawal is verified.
 */
package hu.evviro.vbackpacks.cost;

public record CustomCurrencyDefinition(
        String id,
        String name,
        String placeholder,
        String takeCommand,
        boolean requireExact,
        boolean verifyBalanceChange,
        double tolerance,
        int verificationDelayTicks
) {
}
