/*
 * Tests enabling and disabling: default files are written only when absent, the API and the
 * command are registered, and an open backpack is saved on stop. Also tests that a plugin.yml
 * declaring a version below the required API version gets a warning while the plugin still
 * enables.
 */
package hu.evviro.vbackpacks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hu.evviro.vbackpacks.api.VBackPacksApi;
import hu.evviro.vbackpacks.api.VBackPacksProvider;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import standin.StandInServer;

/** Job 1: enable and disable. */
class LifecycleTest extends ServerTest {

    @Test
    void enableWritesDefaultsOnceAndRegistersEverythingAndDisableSavesOpenBackpacks() throws Exception {
        // Every default config, language and backpack type file exists after the first enable.
        for (String file : List.of("config.yml", "lang/hu.yml", "lang/en.yml", "backpacks/common.yml", "backpacks/travelers.yml",
                "backpacks/leather.yml", "backpacks/iron.yml", "backpacks/gold.yml", "backpacks/diamond.yml")) {
            assertTrue(Files.exists(dataFolder.resolve(file)), file);
        }
        VBackPacksApi api = Bukkit.getServicesManager().load(VBackPacksApi.class);
        assertSame(api, VBackPacksProvider.get());
        assertNotNull(server.plugin().getCommand("vbackpacks"));

        Player steve = join("Steve");
        ItemStack backpack = give(steve, "travelers", 1);
        // With the 36-slot screen open, raw slot 64 is hotbar slot 1, where the stone lies.
        // Clicking slot 4 puts the stone into the backpack, which is still open when the server
        // stops.
        run("Steve give STONE 10", "Steve interact right", "Steve click 64", "Steve click 4");
        // Overwrites a default file so the restart can show that it is not written again.
        Files.writeString(dataFolder.resolve("backpacks/common.yml"), "upgrade-type: NONE\n");
        server.stop();

        // Stopping withdraws the provider.
        assertFalse(VBackPacksProvider.isAvailable());
        start();
        assertEquals("upgrade-type: NONE\n", Files.readString(dataFolder.resolve("backpacks/common.yml")));
        Player again = join("Steve");
        // This is the same stack object as before the stop. The screen was never closed, so its 10
        // stone were written while disabling.
        again.getInventory().setItem(0, backpack);
        assertEquals(List.of("10x STONE"), stored(again.getInventory().getItem(0)));
    }

    @Test
    void aPluginVersionOlderThanTheApiIsWarnedAboutAndStillEnables() {
        server.stop();
        List<String> warnings = new ArrayList<>();
        // Collects messages of WARNING level and above from the plugin's logger.
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                if (record.getLevel().intValue() >= java.util.logging.Level.WARNING.intValue()) {
                    warnings.add(record.getMessage());
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        Logger.getLogger("VBackPacks").addHandler(handler);
        // Serves a replacement plugin.yml declaring 1.0-SNAPSHOT and delegates every other
        // resource to the test class loader.
        ClassLoader oldVersion = new ClassLoader(getClass().getClassLoader()) {
            @Override
            public InputStream getResourceAsStream(String name) {
                if (!name.equals("plugin.yml")) {
                    return super.getResourceAsStream(name);
                }
                return new ByteArrayInputStream("name: VBackPacks\nversion: 1.0-SNAPSHOT\nmain: hu.evviro.vbackpacks.VBackPacksPlugin\ncommands:\n  vbackpacks: {}\n".getBytes());
            }
        };
        try {
            server = StandInServer.start(oldVersion, dataFolder, null);
            assertTrue(VBackPacksProvider.isAvailable());
            assertTrue(warnings.stream().anyMatch(message -> message.contains("1.0-SNAPSHOT is older than required API 1.0.1")), warnings.toString());
        } finally {
            Logger.getLogger("VBackPacks").removeHandler(handler);
        }
    }
}
