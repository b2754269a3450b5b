/*
 * Writes backpack type files into a temp folder and loads them through BackpackConfigLoader. It
 * checks clamping and defaults, which files are rejected, and how legacy cost keys combine with
 * the costs section. The ConfigManager is loaded before the loader is built, with the page hard
 * limit set to 6.
 */
package hu.evviro.vbackpacks.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hu.evviro.vbackpacks.backpack.BackpackType;
import hu.evviro.vbackpacks.cost.CostRequirement;
import hu.evviro.vbackpacks.cost.CurrencyCostType;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.logging.Logger;

import org.bukkit.Material;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules by which backpack type files become types. */
class BackpackConfigLoaderTest {
    @TempDir
    Path folder;
    private BackpackConfigLoader loader;

    @BeforeEach
    void loader() throws Exception {
        Files.createDirectories(folder.resolve("backpacks"));
        Files.writeString(folder.resolve("config.yml"), "settings:\n  max-pages-hard-limit: 6\n");
        ConfigManager config = new ConfigManager(folder);
        config.load();
        Logger logger = Logger.getAnonymousLogger();
        // With no parent handlers, the warnings logged for the bad files below print nothing.
        logger.setUseParentHandlers(false);
        loader = new BackpackConfigLoader(folder, config, logger);
    }

    private void file(String name, String yaml) throws Exception {
        Files.writeString(folder.resolve("backpacks").resolve(name), yaml);
    }

    @Test
    void rowsAndPagesAreClampedAndMissingKeysDefault() throws Exception {
        // Big.yml is found by the id BIG, and upgrade-type parses in upper or lower case. 9 rows
        // clamp to 5, and 50 pages clamp to the hard limit of 6.
        file("Big.yml", "upgrade-type: NONE\nstorage:\n  rows: 9\n  pages: 50\n");
        // 0 rows and 0 pages under fixed are each raised to 1.
        file("tiny.yml", "upgrade-type: none\nstorage:\n  rows: 0\nfixed:\n  pages: 0\n");
        loader.load();
        BackpackType big = loader.get("BIG").orElseThrow();
        assertEquals(5, big.getRows());
        assertEquals(6, big.getFixedPages());
        assertEquals(Material.CHEST, big.getMaterial());
        assertTrue(big.isAllowShulkerBoxes());
        BackpackType tiny = loader.get("tiny").orElseThrow();
        assertEquals(1, tiny.getRows());
        assertEquals(1, tiny.getFixedPages());
    }

    @Test
    void badAndDisabledFilesAreLeftOut() throws Exception {
        // Four files are rejected: an unknown upgrade type, INTERNAL_LEVEL without levels, a level
        // key that is not a number, and enabled: false. Only ok.yml loads, under the id taken from
        // its file name.
        file("broken.yml", "upgrade-type: SIDEWAYS\n");
        file("nolevels.yml", "upgrade-type: INTERNAL_LEVEL\n");
        file("badlevel.yml", "levels:\n  one:\n    pages: 2\n");
        file("off.yml", "upgrade-type: NONE\nenabled: false\n");
        file("ok.yml", "upgrade-type: NONE\n");
        loader.load();
        assertEquals(List.of("ok"), loader.all().stream().map(BackpackType::getId).toList());
    }

    @Test
    void legacyCostsMergeWithTheCostsSection() throws Exception {
        // The costs section's XP_LEVEL comes first and the legacy VAULT cost of 250 follows.
        // Required-items keep diamond, despite the lower case, and drop NOT_A_THING.
        file("legacy.yml", """
                upgrade-type: TYPE_CHAIN
                upgrade:
                  cost:
                    type: VAULT_AND_ITEMS
                    amount: 250
                  required-items:
                    - material: diamond
                      amount: 2
                    - material: NOT_A_THING
                      amount: 1
                  costs:
                    currencies:
                      - type: XP_LEVEL
                        amount: 3
                """);
        // The level's costs.items lists iron and only iron comes out, so the legacy STONE is not
        // merged, unlike legacy.yml, whose costs section has no items. The 40 pages clamp to 6,
        // the minecraft: prefix parses, and the next level is 2 though no level 2 is written.
        file("levels.yml", """
                levels:
                  1:
                    pages: 40
                    upgrade:
                      enabled: true
                      cost:
                        type: ITEMS
                      required-items:
                        - material: STONE
                          amount: 4
                      costs:
                        items:
                          - material: minecraft:iron_ingot
                            amount: 1
                """);
        loader.load();
        CostRequirement legacy = loader.get("legacy").orElseThrow().getCosts();
        assertEquals(List.of(Material.DIAMOND), legacy.getItems().stream().map(item -> item.getMaterial()).toList());
        assertEquals(List.of(CurrencyCostType.XP_LEVEL, CurrencyCostType.VAULT), legacy.getCurrencies().stream().map(currency -> currency.getType()).toList());
        BackpackType levels = loader.get("levels").orElseThrow();
        assertEquals(6, levels.level(1).getPages());
        assertEquals(2, levels.level(1).getNextLevel());
        assertEquals(List.of(Material.IRON_INGOT), levels.level(1).getCosts().getItems().stream().map(item -> item.getMaterial()).toList());
    }
}
