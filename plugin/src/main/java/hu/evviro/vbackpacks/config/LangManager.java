/*
 * Loads the language file named by the configured language from the lang folder and turns its keys
 * into strings or Adventure components. Messages are read lazily and cached per key with {prefix}
 * already substituted, while per-call placeholders are applied afterwards on each request, so
 * cached text does not depend on them. load clears that cache and must run before any lookup,
 * since root is null until then.
 */
package hu.evviro.vbackpacks.config;

import hu.evviro.vbackpacks.libs.caffeine.cache.Cache;
import hu.evviro.vbackpacks.libs.caffeine.cache.Caffeine;
import hu.evviro.vbackpacks.libs.configurate.CommentedConfigurationNode;
import hu.evviro.vbackpacks.libs.configurate.yaml.NodeStyle;
import hu.evviro.vbackpacks.libs.configurate.yaml.YamlConfigurationLoader;
import hu.evviro.vbackpacks.util.TextFormatter;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;

public class LangManager {

    private final Path dataDirectory;
    private final TextFormatter formatter;
    private final ConfigManager configManager;
    /**
     * Capped at 256 keys; an evicted key is simply read again from the loaded tree.
     */
    private final Cache<String, String> messageCache = Caffeine.newBuilder().maximumSize(256).build();
    private CommentedConfigurationNode root;

    public LangManager(Path dataDirectory, TextFormatter formatter, ConfigManager configManager) {
        this.dataDirectory = dataDirectory;
        this.formatter = formatter;
        this.configManager = configManager;
    }

    public void load() throws IOException {
        messageCache.invalidateAll();
        // E.g. language en loads lang/en.yml under the data directory.
        Path path = dataDirectory.resolve("lang").resolve(configManager.language() + ".yml");
        YamlConfigurationLoader loader = YamlConfigurationLoader.builder()
                .path(path)
                .nodeStyle(NodeStyle.BLOCK)
                .build();
        root = loader.load();
    }

    public String raw(String key) {
        return messageCache.get(key, this::readString);
    }

    public Component component(String key, Map<String, String> placeholders) {
        return formatter.component(apply(raw(key), placeholders));
    }

    public List<Component> list(String key) {
        return list(key, Map.of());
    }

    /**
     * Reads the key as a list of lines, formatting each one; if reading it as a list throws, the
     * single string value becomes a one-element list.
     */
    public List<Component> list(String key, Map<String, String> placeholders) {
        List<Component> components = new ArrayList<>();
        try {
            List<String> lines = node(key).getList(String.class, List.of());
            for (String line : lines) {
                components.add(formatter.component(apply(line, placeholders)));
            }
        } catch (Exception exception) {
            components.add(formatter.component(apply(raw(key), placeholders)));
        }
        return components;
    }

    public void send(CommandSender sender, String key) {
        send(sender, key, Map.of());
    }

    public void send(CommandSender sender, String key, Map<String, String> placeholders) {
        String message = text(key, placeholders);
        // Blank messages are not sent, so setting a message's text to empty silences it.
        if (message.isBlank()) {
            return;
        }
        sender.sendMessage(formatter.component(message));
    }

    public String text(String key, Map<String, String> placeholders) {
        return apply(raw(key), placeholders);
    }

    public boolean isBlank(String key, Map<String, String> placeholders) {
        return text(key, placeholders).isBlank();
    }

    private String readString(String key) {
        // A key missing from the file yields the key itself as its text, e.g. gui.title; the empty
        // map means only {prefix} is replaced before caching.
        return apply(node(key).getString(key), Map.of());
    }

    private String apply(String value, Map<String, String> placeholders) {
        // Placeholders are replaced by plain text substitution in map iteration order, so a value
        // that contains another {name} can be replaced again by a later entry.
        String result = value == null ? "" : value;
        result = result.replace("{prefix}", configManager.prefix());
        for (Map.Entry<String, String> entry : placeholders.entrySet()) {
            result = result.replace("{" + entry.getKey() + "}", entry.getValue());
        }
        return result;
    }

    private CommentedConfigurationNode node(String dottedPath) {
        String[] parts = dottedPath.split("\\.");
        return root.node((Object[]) parts);
    }
}
