/* Stand-in for the Paper server API (org.bukkit), written for VBackPacks from its calls; not Paper's code. */
package org.bukkit.persistence;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.bukkit.NamespacedKey;

public class PersistentDataContainer {
    private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        values.put(key, value instanceof byte[] bytes ? bytes.clone() : value);
    }

    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        Object value = values.get(key);
        if (value == null) {
            return null;
        }
        if (!type.complexType().isInstance(value)) {
            throw new IllegalArgumentException("The value at " + key + " is not a " + type.complexType().getSimpleName());
        }
        return type.complexType().cast(value instanceof byte[] bytes ? bytes.clone() : value);
    }

    public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
        return type.complexType().isInstance(values.get(key));
    }

    public void remove(NamespacedKey key) {
        values.remove(key);
    }

    public Map<NamespacedKey, Object> values() {
        return values;
    }

    public PersistentDataContainer copy() {
        PersistentDataContainer copy = new PersistentDataContainer();
        values.forEach((key, value) -> copy.values.put(key, value instanceof byte[] bytes ? bytes.clone() : value));
        return copy;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof PersistentDataContainer container) || !values.keySet().equals(container.values.keySet())) {
            return false;
        }
        return values.entrySet().stream().allMatch(entry -> Objects.deepEquals(entry.getValue(), container.values.get(entry.getKey())));
    }

    @Override
    public int hashCode() {
        return values.keySet().hashCode();
    }

    @Override
    public String toString() {
        return values.entrySet().stream()
                .map(entry -> entry.getKey() + "=" + (entry.getValue() instanceof byte[] bytes ? Arrays.toString(bytes) : entry.getValue()))
                .collect(Collectors.joining(", ", "{", "}"));
    }
}
