package hu.evviro.vbackpacks.storage;

/**
 * Search rules used when finding backpack storage targets.
 */
public enum StorageSearchMode {
    /**
     * The exact search behaviour of each constant is defined where the storage lookup consumes
     * this enum.
     */
    FIRST_EMPTY_GLOBAL,
    FIRST_EMPTY_AFTER_CURRENT_PAGE,
    CURRENT_PAGE_ONLY
}
