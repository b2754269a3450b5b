/*
 * Writes a backpack's state onto an item stack: the material, the display name and lore with
 * placeholders filled in, optional custom model data, and persistent data keys for type, instance
 * id, level, pages, data version and label. `create` makes a fresh instance with a random UUID and
 * empty contents, then calls `write`. `write` also serializes the contents under the contents key.
 * `writeMetadata` updates everything except the stored contents, and `refreshDisplay` changes only
 * name, lore and model data. The keys written here are the ones `BackpackItemReader` reads back.
 */
package hu.evviro.vbackpacks.item;

import hu.evviro.vbackpacks.backpack.BackpackInstance;
import hu.evviro.vbackpacks.backpack.BackpackLevel;
import hu.evviro.vbackpacks.backpack.BackpackStorage;
import hu.evviro.vbackpacks.backpack.BackpackType;
import hu.evviro.vbackpacks.backpack.BackpackUpgradeType;
import hu.evviro.vbackpacks.config.LangManager;
import hu.evviro.vbackpacks.util.NamespaceKeys;
import hu.evviro.vbackpacks.util.TextFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.components.CustomModelDataComponent;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class BackpackItemFactory {
    private final NamespaceKeys keys; private final TextFormatter formatter; private final ItemSerializer serializer; private final LangManager lang;
    public BackpackItemFactory(NamespaceKeys keys,TextFormatter formatter,ItemSerializer serializer,LangManager lang){this.keys=keys;this.formatter=formatter;this.serializer=serializer;this.lang=lang;}
    public ItemStack create(BackpackType type,int requestedLevel){
        // Internal types use the requested level if it is configured, otherwise 1 (requesting 7
        // when levels 1–5 exist gives 1). Chain types use their chain level, raised to at least 1.
        int level=type.getUpgradeType()==BackpackUpgradeType.INTERNAL_LEVEL?(type.getLevels().containsKey(requestedLevel)?requestedLevel:1):Math.max(1,type.getChainLevel());BackpackLevel lvl=type.level(level);
        // The contents length comes from the level's pages, while chain types store their fixed
        // pages. `write` resizes the array to the instance's pages, so both end up consistent.
        BackpackInstance instance=BackpackInstance.builder().type(type.getId()).instanceId(UUID.randomUUID()).level(level).pages(type.getUpgradeType()==BackpackUpgradeType.INTERNAL_LEVEL?lvl.getPages():type.getFixedPages()).dataVersion(BackpackInstance.DATA_VERSION).contents(new ItemStack[lvl.getPages()*type.getRows()*9]).build();
        ItemStack item=new ItemStack(type.getMaterial());write(item,type,instance);return item;
    }
    /**
     * Contents are resized before serializing so the stored array matches pages × rows × 9, e.g. 3
     * pages of 6 rows gives 162 slots. The material is reset to the type's, which is how a chain
     * upgrade changes the item.
     */
    public void write(ItemStack item,BackpackType type,BackpackInstance instance){instance.setContents(BackpackStorage.resize(instance.getContents(),instance.getPages()*type.getRows()*9));item.setType(type.getMaterial());item.editMeta(meta->{applyMetadata(meta,type,instance);PersistentDataContainer pdc=meta.getPersistentDataContainer();pdc.set(keys.getContents(),PersistentDataType.BYTE_ARRAY,serializer.serialize(instance.getContents()));});}
    /**
     * Leaves the existing contents key untouched, for callers that keep contents elsewhere.
     */
    public void writeMetadata(ItemStack item,BackpackType type,BackpackInstance instance){item.setType(type.getMaterial());item.editMeta(meta->applyMetadata(meta,type,instance));}
    /**
     * Touches neither the persistent data nor the material.
     */
    public void refreshDisplay(ItemStack item,BackpackType type,BackpackInstance instance){item.editMeta(meta->applyDisplay(meta,type,instance));}
    /**
     * A blank or null label removes the key, so the reader then sees no label rather than an empty
     * one.
     */
    private void applyMetadata(ItemMeta meta,BackpackType type,BackpackInstance instance){applyDisplay(meta,type,instance);PersistentDataContainer pdc=meta.getPersistentDataContainer();pdc.set(keys.getType(),PersistentDataType.STRING,instance.getType());pdc.set(keys.getInstanceId(),PersistentDataType.STRING,instance.getInstanceId().toString());pdc.set(keys.getLevel(),PersistentDataType.INTEGER,instance.getLevel());pdc.set(keys.getPages(),PersistentDataType.INTEGER,instance.getPages());pdc.set(keys.getDataVersion(),PersistentDataType.INTEGER,instance.getDataVersion());if(instance.getLabel()!=null&&!instance.getLabel().isBlank())pdc.set(keys.getLabel(),PersistentDataType.STRING,instance.getLabel());else pdc.remove(keys.getLabel());}
    /**
     * Custom model data is only set when the type configures it, so an existing value is otherwise
     * left alone. Lore lines are filtered through `shouldHideLabelLine` before placeholders are
     * filled.
     */
    private void applyDisplay(ItemMeta meta,BackpackType type,BackpackInstance instance){if(type.getCustomModelData()!=null)applyCustomModelData(meta,type.getCustomModelData());meta.displayName(formatter.component(replace(type.getName(),type,instance)));List<Component> lore=new ArrayList<>();for(String line:type.getLore()){if(shouldHideLabelLine(line,type,instance))continue;lore.add(formatter.component(replace(line,type,instance)));}meta.lore(lore);}
    /**
     * A line is hidden only when it contains {label}, the type asks to hide it, and the resolved
     * label (including the type's default) is blank.
     */
    private boolean shouldHideLabelLine(String line,BackpackType type,BackpackInstance instance){return line.contains("{label}")&&type.isHideLabelLineUntilSet()&&label(type,instance).isBlank();}
    /**
     * Model data is written both as the legacy integer and as a one-element float list, e.g. 1001
     * becomes [1001.0]. In `replace`, {backpack_name} is substituted after level, pages and slots,
     * so those placeholders inside the inserted name stay literal while {type}, {instance_id} and
     * {label} in it are still filled.
     */
    private void applyCustomModelData(ItemMeta meta,int customModelData){meta.setCustomModelData(customModelData);CustomModelDataComponent component=meta.getCustomModelDataComponent();component.setFloats(List.of((float)customModelData));meta.setCustomModelDataComponent(component);} private String replace(String value,BackpackType type,BackpackInstance instance){int slots=instance.getPages()*type.getRows()*9;return value.replace("{level}",String.valueOf(instance.getLevel())).replace("{level_roman}",roman(instance.getLevel())).replace("{pages}",String.valueOf(instance.getPages())).replace("{slots}",String.valueOf(slots)).replace("{upgrade_status}",upgradeStatus(type,instance)).replace("{backpack_name}",type.getName()).replace("{type}",instance.getType()).replace("{instance_id}",instance.getInstanceId().toString()).replace("{label}",label(type,instance));}
    /**
     * Falls back to the type's default label, then to an empty string, so the result is never
     * null.
     */
    private String label(BackpackType type,BackpackInstance instance){return instance.getLabel()!=null&&!instance.getLabel().isBlank()?instance.getLabel():type.getLabelDefaultValue()==null?"":type.getLabelDefaultValue();}
    /**
     * For internal levels the status depends only on the current level's upgrade flag. Chain types
     * count as maxed when they have no target.
     */
    private String upgradeStatus(BackpackType type,BackpackInstance instance){return switch(type.getUpgradeType()){case NONE->lang.raw("upgrade-status-none");case TYPE_CHAIN->type.getTargetBackpack()==null||type.getTargetBackpack().isBlank()?lang.raw("upgrade-max-chain"):lang.raw("upgrade-type-chain");case INTERNAL_LEVEL->{BackpackLevel level=type.level(instance.getLevel());yield level.isUpgradeEnabled()?lang.raw("upgrade-status-upgradeable"):lang.raw("upgrade-status-maxed");}};}
    private String roman(int value){return switch(value){case 1->"I";case 2->"II";case 3->"III";case 4->"IV";case 5->"V";case 6->"VI";case 7->"VII";case 8->"VIII";case 9->"IX";case 10->"X";default->String.valueOf(value);};}
}
