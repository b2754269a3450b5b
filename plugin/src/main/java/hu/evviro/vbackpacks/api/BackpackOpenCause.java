/*
 * Triggers that can open a backpack, passed to openBackpack.
 */
package hu.evviro.vbackpacks.api;

public enum BackpackOpenCause {
    RIGHT_CLICK,
    LEFT_CLICK,
    DROP_KEY,
    SWAP_HAND_KEY,
    COMMAND,
    API,
    UNKNOWN
}
