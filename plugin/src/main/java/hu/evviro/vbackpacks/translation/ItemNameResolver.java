package hu.evviro.vbackpacks.translation;

import hu.evviro.vbackpacks.config.ConfigManager;
import hu.evviro.vbackpacks.libs.configurate.CommentedConfigurationNode;
import hu.evviro.vbackpacks.libs.configurate.yaml.YamlConfigurationLoader;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Locale;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.bukkit.Material;

/**
 * Item names shown in cost lines: taken from items/&lt;language&gt;.yml in the data folder
 * (MATERIAL: name) when it has one, else the material's name made readable.
 */
public class ItemNameResolver {
    private final ConfigManager config;
    private final Path dataFolder;
    private final Logger logger;

    public ItemNameResolver(ConfigManager config, Path dataFolder, Logger logger) {
        this.config = config;
        this.dataFolder = dataFolder;
        this.logger = logger;
    }

    /**
     * Null gives "?". A missing or blank entry falls back to the readable material name, so an
     * empty or partial items file still shows every item.
     */
    public String display(Material material) {
        if (material == null) {
            return "?";
        }
        // The key is the enum constant name, as in IRON_INGOT: Iron bar.
        String name = load(config.language()).node(material.name()).getString();
        return name == null || name.isBlank() ? readable(material) : name;
    }

    /**
     * Read on each call, so an edited file shows. A missing file gives no names; a file that fails
     * to load is logged and gives none either.
     */
    private CommentedConfigurationNode load(String language) {
        // The language setting is used as the file name, so "hu" reads items/hu.yml.
        Path path = dataFolder.resolve("items").resolve(language + ".yml");
        try {
            if (Files.exists(path)) {
                return YamlConfigurationLoader.builder().path(path).build().load();
            }
        } catch (Exception exception) {
            logger.warning("Could not load item names from " + path + ": " + exception.getMessage());
        }
        // Lookups on an empty root give null, which sends display to the readable fallback.
        return CommentedConfigurationNode.root();
    }

    /**
     * IRON_INGOT becomes "Iron Ingot".
     */
    private String readable(Material material) {
        // Locale.ROOT keeps lowercasing independent of the server's default locale. Empty pieces
        // from doubled or edge underscores are dropped, so no extra spaces appear.
        return Arrays.stream(material.name().toLowerCase(Locale.ROOT).split("_"))
                .filter(word -> !word.isEmpty())
                .map(word -> Character.toUpperCase(word.charAt(0)) + word.substring(1))
                .collect(Collectors.joining(" "));
    }
}
