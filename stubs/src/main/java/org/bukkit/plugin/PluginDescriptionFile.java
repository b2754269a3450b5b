/* Stand-in for the Paper server API (org.bukkit), written for VBackPacks from its calls; not Paper's code. */
package org.bukkit.plugin;

import java.util.Map;

/** plugin.yml as read by the server. */
public record PluginDescriptionFile(String getName, String getVersion, String getMain, Map<String, Object> yaml) {
}
