/*
 * Builds the item stacks shown in backpack screens: filler and inactive panes, named buttons and
 * an info book. Display names and lore are rendered through the formatter or language text. Pane
 * materials and the filler name come from config, and each pane material is passed to
 * ItemUtil.materialOr along with a default pane constant.
 */
package hu.evviro.vbackpacks.gui;

import hu.evviro.vbackpacks.config.ConfigManager;
import hu.evviro.vbackpacks.config.LangManager;
import hu.evviro.vbackpacks.util.ItemUtil;
import hu.evviro.vbackpacks.util.TextFormatter;

import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class GuiItems {
    private final ConfigManager config;
    private final LangManager lang;
    private final TextFormatter formatter;

    public GuiItems(ConfigManager config, LangManager lang, TextFormatter formatter) {
        this.config = config;
        this.lang = lang;
        this.formatter = formatter;
    }

    /**
     * The filler name defaults to a single space, and every control-row slot without a button gets
     * this item.
     */
    public ItemStack filler() {
        return named(
                ItemUtil.materialOr(
                        Material.LIGHT_BLUE_STAINED_GLASS_PANE,
                        config.string("gui.filler.material", "LIGHT_BLUE_STAINED_GLASS_PANE")
                ),
                config.string("gui.filler.name", " ")
        );
    }

    public ItemStack inactive() {
        return named(
                ItemUtil.materialOr(
                        Material.GRAY_STAINED_GLASS_PANE,
                        config.string("gui.inactive.material", "GRAY_STAINED_GLASS_PANE")
                ),
                lang.raw("gui.inactive")
        );
    }
    /**
     * Lore lines are formatted as given, with no placeholder substitution; no lore is set when
     * none is passed.
     */
    public ItemStack button(Material material, String langKey, String... lore) {
        ItemStack item = named(material, lang.raw(langKey));
        if (lore.length > 0) {
            item.editMeta(meta -> meta.lore(
                    List.of(lore).stream().map(formatter::component).toList()
            ));
        }
        return item;
    }

    /**
     * Both name and lore come from language keys with placeholders, and the lore is set even if
     * the list is empty.
     */
    public ItemStack buttonWithLoreKey(Material material, String langKey, String loreKey, Map<String, String> placeholders) {
        ItemStack item = named(material, lang.text(langKey, placeholders));
        item.editMeta(meta -> meta.lore(lang.list(loreKey, placeholders)));
        return item;
    }
    /**
     * Literal lore lines get placeholders substituted by apply before formatting.
     */
    public ItemStack button(Material material, String langKey, Map<String, String> placeholders, String... lore) {
        ItemStack item = named(material, lang.text(langKey, placeholders));
        if (lore.length > 0) {
            item.editMeta(meta -> meta.lore(
                    List.of(lore).stream()
                            .map(line -> formatter.component(apply(line, placeholders)))
                            .toList()
            ));
        }
        return item;
    }
    public ItemStack named(Material material, String name) {
        ItemStack item = new ItemStack(material);
        item.editMeta(meta -> meta.displayName(formatter.component(name)));
        return item;
    }
    public ItemStack info(Map<String, String> placeholders) {
        return info(placeholders, "gui-lore.info");
    }
    /**
     * Same lore handling as buttonWithLoreKey, but on a book item whose name comes from
     * "gui.info".
     */
    public ItemStack info(Map<String, String> placeholders, String loreKey) {
        ItemStack item = named(Material.BOOK, lang.text("gui.info", placeholders));
        ItemMeta meta = item.getItemMeta();
        meta.lore(lang.list(loreKey, placeholders));
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Replaces each "{key}" token with its value, e.g. "{page}/{max_page}" with page 2 and
     * max_page 5 becomes "2/5". Tokens with no entry are left as written.
     */
    private String apply(String value, Map<String, String> placeholders) {
        String result = value;
        for (Map.Entry<String, String> entry : placeholders.entrySet()) {
            result = result.replace("{" + entry.getKey() + "}", entry.getValue());
        }
        return result;
    }
}
