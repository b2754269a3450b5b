/*
 * Holds the parsed config.yml from the data directory and answers typed lookups against it, each
 * with a fallback for a missing key. load must run before any lookup, since root stays null until
 * then; calling load again replaces the whole tree.
 */
package hu.evviro.vbackpacks.config;

import hu.evviro.vbackpacks.libs.configurate.CommentedConfigurationNode;
import hu.evviro.vbackpacks.libs.configurate.yaml.NodeStyle;
import hu.evviro.vbackpacks.libs.configurate.yaml.YamlConfigurationLoader;

import java.io.IOException;
import java.nio.file.Path;

import lombok.Getter;

/**
 * Lombok adds getDataDirectory and getRoot; getRoot returns null before load.
 */
@Getter
public class ConfigManager {

    private final Path dataDirectory;
    private CommentedConfigurationNode root;

    public ConfigManager(Path dataDirectory) {
        this.dataDirectory = dataDirectory;
    }

    public void load() throws IOException {
        YamlConfigurationLoader loader = YamlConfigurationLoader.builder()
                .path(dataDirectory.resolve("config.yml"))
                .nodeStyle(NodeStyle.BLOCK)
                .build();
        root = loader.load();
    }

    public String language() {
        return root.node("language").getString("hu");
    }

    public String prefix() {
        return root.node("prefix").getString("<gradient:#1378FF:#60BFFB>VBackPacks</gradient> &8»&7");
    }

    public boolean debug() {
        return root.node("debug").getBoolean(false);
    }

    public boolean bool(String path, boolean fallback) {
        return node(path).getBoolean(fallback);
    }

    public int integer(String path, int fallback) {
        return node(path).getInt(fallback);
    }

    public String string(String path, String fallback) {
        return node(path).getString(fallback);
    }

    /**
     * Splits on every dot, so settings.max-pages-hard-limit reads key max-pages-hard-limit under
     * settings, and a key that itself contains a dot cannot be addressed.
     */
    private CommentedConfigurationNode node(String dottedPath) {
        String[] parts = dottedPath.split("\\.");
        return root.node((Object[]) parts);
    }
}
