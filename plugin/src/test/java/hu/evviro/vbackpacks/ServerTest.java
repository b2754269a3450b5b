package hu.evviro.vbackpacks;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hu.evviro.vbackpacks.api.VBackPacksApi;
import hu.evviro.vbackpacks.api.VBackPacksProvider;
import hu.evviro.vbackpacks.item.ItemSerializer;
import hu.evviro.vbackpacks.libs.configurate.CommentedConfigurationNode;
import hu.evviro.vbackpacks.libs.configurate.yaml.YamlConfigurationLoader;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.logging.LogManager;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Starts the plug-in in the stand-in server from its own plugin.yml, with English messages, and
 * drives it with the server's input lines.
 */
public abstract class ServerTest {
    static {
        // The plug-in's log goes to handlers that tests add; nothing is printed.
        LogManager.getLogManager().reset();
    }

    @TempDir
    protected Path dataFolder;
    protected StandInServer server;

    @BeforeEach
    void startServer() throws IOException {
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            // The bundled config.yml selects Hungarian. If its text stops matching "language: hu",
            // the replace does nothing and tests get Hungarian messages.
            String config = new String(Objects.requireNonNull(in).readAllBytes()).replace("language: hu", "language: en");
            Files.writeString(dataFolder.resolve("config.yml"), config);
        }
        start();
    }

    @AfterEach
    void stopServer() {
        // Stops the server only while Bukkit still points at it; the handler errors are checked
        // either way.
        if (Bukkit.getServer() == server) {
            server.stop();
        }
        // Handler exceptions are collected rather than thrown, so this is where they fail the
        // test.
        assertEquals(List.of(), server.getPluginManager().getHandlerErrors(), "event handlers threw");
    }

    protected void start() {
        server = StandInServer.start(getClass().getClassLoader(), dataFolder, null);
    }

    protected void restart() {
        // The data folder is kept, so files and item contents written before the restart are read
        // again.
        server.stop();
        start();
    }

    protected void run(String... lines) {
        // Lines run one at a time in the given order, and each sees the effects of the earlier
        // ones.
        Arrays.stream(lines).forEach(server::input);
    }

    protected Player join(String name) {
        return server.join(name, true);
    }

    protected VBackPacksApi api() {
        return VBackPacksProvider.get();
    }

    protected String lastMessage(Player player) {
        // Throws if the player has not received a message yet.
        return player.getMessages().get(player.getMessages().size() - 1);
    }

    protected static List<String> lore(ItemStack item) {
        // Fails if the item has no lore.
        return item.getItemMeta().lore().stream().map(PlainTextComponentSerializer.plainText()::serialize).toList();
    }

    /**
     * Gives the player a backpack and returns the live stack of the last backpack in slot order: the
     * given one, unless a backpack already sits after the first free slot.
     */
    protected ItemStack give(Player player, String type, int level) {
        run(player.getName() + " cmd vbackpacks give " + player.getName() + " " + type + " " + level);
        // If no backpack is in the inventory afterwards, orElseThrow fails the test.
        return Arrays.stream(player.getInventory().getContents()).filter(api()::isBackpack).reduce((first, second) -> second).orElseThrow();
    }

    /** The stored contents, without empty slots, as "AMOUNTx MATERIAL". */
    protected List<String> stored(ItemStack backpack) {
        // orElseThrow fails when the stack is not a backpack.
        return Arrays.stream(api().getContents(backpack).orElseThrow()).filter(Objects::nonNull)
                .map(item -> item.getAmount() + "x " + item.getType()).toList();
    }

    /** What the item itself holds, not the cache, as "AMOUNTx MATERIAL". */
    protected List<String> inItem(ItemStack backpack) {
        // Reads the "contents" key straight from the item, so it shows what was saved, not what an
        // open screen holds.
        byte[] bytes = backpack.getItemMeta().getPersistentDataContainer().get(new NamespacedKey(server.plugin(), "contents"), PersistentDataType.BYTE_ARRAY);
        return Arrays.stream(new ItemSerializer().deserialize(bytes)).filter(Objects::nonNull).map(item -> item.getAmount() + "x " + item.getType()).toList();
    }

    /** Sets a config.yml value; "console vbackpacks reload" applies it. */
    protected void config(Object value, Object... path) throws IOException {
        // Rewrites the whole file. The new value takes effect only after a reload or restart.
        YamlConfigurationLoader loader = YamlConfigurationLoader.builder().path(dataFolder.resolve("config.yml")).build();
        CommentedConfigurationNode root = loader.load();
        root.node(path).set(value);
        loader.save(root);
    }
}
