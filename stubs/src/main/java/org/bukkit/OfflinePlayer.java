/* Stand-in for the Paper server API (org.bukkit), written for VBackPacks from its calls; not Paper's code. */
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    UUID getUniqueId();

    String getName();
}
