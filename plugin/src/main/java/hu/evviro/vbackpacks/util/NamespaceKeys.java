/*
 * Builds seven keys namespaced to the given plugin once and exposes them through Lombok getters,
 * so callers share one set of key objects.
 */
package hu.evviro.vbackpacks.util;

import lombok.Getter;

import org.bukkit.NamespacedKey;
import org.bukkit.plugin.java.JavaPlugin;

@Getter
public final class NamespaceKeys {
    private final NamespacedKey type;
    private final NamespacedKey instanceId;
    private final NamespacedKey level;
    private final NamespacedKey pages;
    private final NamespacedKey dataVersion;
    private final NamespacedKey contents;
    private final NamespacedKey label;

    /**
     * The key names are fixed strings, and changing one means lookups no longer find data stored
     * under the old name.
     */
    public NamespaceKeys(JavaPlugin plugin) {
        this.type = new NamespacedKey(plugin, "type");
        this.instanceId = new NamespacedKey(plugin, "instance_id");
        this.level = new NamespacedKey(plugin, "level");
        this.pages = new NamespacedKey(plugin, "pages");
        this.dataVersion = new NamespacedKey(plugin, "data_version");
        this.contents = new NamespacedKey(plugin, "contents");
        this.label = new NamespacedKey(plugin, "label");
    }
}
