package hu.evviro.vbackpacks.storage;

/**
 * Result object returned by backpack item insertion operations.
 *
 * @param success Indicates whether the item was inserted.
 * @param page Identifies the page involved when present.
 * @param slot Identifies the slot involved when present.
 */
public record StorageInsertResult(boolean success, int page, int slot) {
    /**
     * Creates a failed insertion result.
     *
     * @return A failed result with no page or slot.
     */
    public static StorageInsertResult failed() {
        // Uses -1 for page and slot to mean none, so callers must check success before using them.
        return new StorageInsertResult(false, -1, -1);
    }
}
