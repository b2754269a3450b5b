/* Stand-in for the Paper server API (org.bukkit), written for VBackPacks from its calls; not Paper's code. */
package org.bukkit.plugin;

public record RegisteredServiceProvider<T>(Class<T> service, T provider, ServicePriority priority) {
    public T getProvider() {
        return provider;
    }
}
