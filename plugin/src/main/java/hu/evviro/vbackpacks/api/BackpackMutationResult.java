/*
 * Outcome of an API change: a success flag, a message and the changed amount. Failures always
 * carry zero.
 */
package hu.evviro.vbackpacks.api;

public record BackpackMutationResult(
        boolean success,
        String message,
        int changedAmount
) {
    public static BackpackMutationResult success(String message, int changedAmount) {
        return new BackpackMutationResult(true, message, changedAmount);
    }

    public static BackpackMutationResult failed(String message) {
        return new BackpackMutationResult(false, message, 0);
    }
}
