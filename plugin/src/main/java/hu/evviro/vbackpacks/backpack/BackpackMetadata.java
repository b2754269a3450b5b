/*
 * Immutable record of a backpack's identifying fields, without its contents.
 */
package hu.evviro.vbackpacks.backpack;

import java.util.UUID;

public record BackpackMetadata(String type, UUID instanceId, int level, int pages, int dataVersion, String label) {
}
