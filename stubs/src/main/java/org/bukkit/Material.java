/* Stand-in for the Paper server API (org.bukkit), written for VBackPacks from its calls; not Paper's code. */
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR, CAVE_AIR, VOID_AIR, STONE, DIRT, COBBLESTONE, OAK_LOG, SAND, GRAVEL, GLASS, TORCH, APPLE, BREAD, COAL,
    IRON_INGOT, GOLD_INGOT, DIAMOND, EMERALD, LEATHER, STRING, PAPER, BOOK, ARROW, NAME_TAG, HOPPER, CHEST,
    BARREL, ENDER_CHEST, CHEST_MINECART, ANVIL, BARRIER, SMITHING_TABLE, NETHER_STAR, LIME_CONCRETE, RED_CONCRETE,
    LIGHT_BLUE_STAINED_GLASS_PANE, GRAY_STAINED_GLASS_PANE, BLACK_STAINED_GLASS_PANE, ENDER_PEARL, EGG, SNOWBALL,
    DIAMOND_SWORD, IRON_PICKAXE, BOW, SHULKER_BOX, RED_SHULKER_BOX, BUNDLE;

    public boolean isAir() {
        return this == AIR || this == CAVE_AIR || this == VOID_AIR;
    }

    public int getMaxStackSize() {
        String name = name();
        if (name.endsWith("SHULKER_BOX") || name.endsWith("_SWORD") || name.endsWith("_PICKAXE") || this == BOW || this == BUNDLE) {
            return 1;
        }
        return this == ENDER_PEARL || this == EGG || this == SNOWBALL ? 16 : 64;
    }

    /**
     * Only single spaces become underscores and no other characters are removed, unlike Bukkit,
     * which also strips non-word characters and knows legacy names.
     */
    public static Material matchMaterial(String name) {
        String key = name.trim().toUpperCase(Locale.ROOT).replace(' ', '_');
        if (key.startsWith("MINECRAFT:")) {
            key = key.substring("MINECRAFT:".length());
        }
        try {
            return valueOf(key);
        } catch (IllegalArgumentException exception) {
            return null;
        }
    }
}
