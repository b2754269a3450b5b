/*
 * Reads back what `BackpackItemFactory` writes. An item counts as a backpack when it carries the
 * instance-id string key. `inspect` rebuilds only the metadata, and `read` builds on `inspect` and
 * adds the deserialized contents. Both return an empty `Optional` instead of throwing when data is
 * missing or malformed.
 */
package hu.evviro.vbackpacks.item;

import hu.evviro.vbackpacks.backpack.BackpackInstance;
import hu.evviro.vbackpacks.backpack.BackpackMetadata;
import hu.evviro.vbackpacks.util.NamespaceKeys;

import java.util.Optional;
import java.util.UUID;

import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class BackpackItemReader {
    private final NamespaceKeys keys; private final ItemSerializer serializer;
    public BackpackItemReader(NamespaceKeys keys,ItemSerializer serializer){this.keys=keys;this.serializer=serializer;}
    /**
     * Null, air and items without meta are rejected before touching the data container.
     */
    public boolean isBackpack(ItemStack item){if(item==null||item.getType().isAir()||!item.hasItemMeta())return false;return item.getItemMeta().getPersistentDataContainer().has(keys.getInstanceId(),PersistentDataType.STRING);}
    /**
     * A missing contents key yields null bytes, which the serializer turns into an empty array.
     * Any runtime failure while decoding, including the serializer's `IllegalStateException`,
     * makes the whole read empty.
     */
    public Optional<BackpackInstance> read(ItemStack item){Optional<BackpackMetadata> metaOpt=inspect(item);if(metaOpt.isEmpty())return Optional.empty();try{PersistentDataContainer pdc=item.getItemMeta().getPersistentDataContainer();byte[] data=pdc.get(keys.getContents(),PersistentDataType.BYTE_ARRAY);var meta=metaOpt.get();return Optional.of(BackpackInstance.builder().type(meta.type()).instanceId(meta.instanceId()).level(meta.level()).pages(meta.pages()).dataVersion(meta.dataVersion()).label(meta.label()).contents(serializer.deserialize(data)).build());}catch(RuntimeException ignored){return Optional.empty();}}
    /**
     * Type, instance id, level and pages are required; a missing data version defaults to 1 and
     * the label may stay null. A malformed UUID throws and is caught, giving an empty result.
     */
    public Optional<BackpackMetadata> inspect(ItemStack item){if(!isBackpack(item))return Optional.empty();try{PersistentDataContainer pdc=item.getItemMeta().getPersistentDataContainer();String type=pdc.get(keys.getType(),PersistentDataType.STRING);String instanceId=pdc.get(keys.getInstanceId(),PersistentDataType.STRING);Integer level=pdc.get(keys.getLevel(),PersistentDataType.INTEGER);Integer pages=pdc.get(keys.getPages(),PersistentDataType.INTEGER);Integer dataVersion=pdc.get(keys.getDataVersion(),PersistentDataType.INTEGER);String label=pdc.get(keys.getLabel(),PersistentDataType.STRING);if(type==null||instanceId==null||level==null||pages==null)return Optional.empty();return Optional.of(new BackpackMetadata(type,UUID.fromString(instanceId),level,pages,dataVersion==null?1:dataVersion,label));}catch(RuntimeException ignored){return Optional.empty();}}
}
