/* Stand-in for the Paper server API (org.bukkit), written for VBackPacks from its calls; not Paper's code. */
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.inventory.meta.components.CustomModelDataComponent;
import org.bukkit.persistence.PersistentDataContainer;

public class ItemMeta implements Cloneable {
    private Component displayName;
    private List<Component> lore;
    private Integer customModelData;
    private CustomModelDataComponent customModelDataComponent = new CustomModelDataComponent();
    private PersistentDataContainer persistentData = new PersistentDataContainer();

    public Component displayName() {
        return displayName;
    }

    public void displayName(Component name) {
        this.displayName = name;
    }

    public boolean hasDisplayName() {
        return displayName != null;
    }

    public List<Component> lore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    public void lore(List<? extends Component> lines) {
        this.lore = lines == null || lines.isEmpty() ? null : List.copyOf(lines);
    }

    public boolean hasCustomModelData() {
        return customModelData != null;
    }

    public int getCustomModelData() {
        return customModelData;
    }

    public void setCustomModelData(Integer data) {
        this.customModelData = data;
    }

    public CustomModelDataComponent getCustomModelDataComponent() {
        CustomModelDataComponent copy = new CustomModelDataComponent();
        copy.setFloats(customModelDataComponent.getFloats());
        return copy;
    }

    public void setCustomModelDataComponent(CustomModelDataComponent component) {
        this.customModelDataComponent = component;
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return persistentData;
    }

    public boolean isEmpty() {
        return displayName == null && lore == null && customModelData == null
                && customModelDataComponent.getFloats().isEmpty() && persistentData.values().isEmpty();
    }

    @Override
    public ItemMeta clone() {
        try {
            ItemMeta copy = (ItemMeta) super.clone();
            copy.setCustomModelDataComponent(getCustomModelDataComponent());
            copy.persistentData = persistentData.copy();
            return copy;
        } catch (CloneNotSupportedException exception) {
            throw new IllegalStateException(exception);
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ItemMeta meta && Objects.equals(displayName, meta.displayName) && Objects.equals(lore, meta.lore)
                && Objects.equals(customModelData, meta.customModelData)
                && customModelDataComponent.getFloats().equals(meta.customModelDataComponent.getFloats())
                && persistentData.equals(meta.persistentData);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, lore, customModelData, persistentData);
    }

    @Override
    public String toString() {
        PlainTextComponentSerializer plain = PlainTextComponentSerializer.plainText();
        return "ItemMeta{name=" + (displayName == null ? null : plain.serialize(displayName))
                + ", lore=" + (lore == null ? null : lore.stream().map(plain::serialize).toList())
                + ", custom-model-data=" + customModelData + ", data=" + persistentData + "}";
    }
}
