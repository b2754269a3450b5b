package hu.evviro.vbackpacks.sort;

/**
 * Sorting strategies supported by backpack sorting logic.
 */
public enum SortMode {
    /**
     * Currently the only mode, and sort ignores the mode argument.
     */
    MATERIAL_THEN_NAME
}
