/* Stand-in for PlaceholderAPI (me.clip.placeholderapi), written for VBackPacks from its calls; not PlaceholderAPI's code. */
package me.clip.placeholderapi;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.OfflinePlayer;

public final class PlaceholderAPI {
    private static final Pattern TOKEN = Pattern.compile("%([^%\\s]+)%");
    private static final Map<String, Function<OfflinePlayer, String>> PLACEHOLDERS = new ConcurrentHashMap<>();

    private PlaceholderAPI() {
    }

    /** What another plug-in's expansion does: answers one %name% token. */
    public static void register(String name, Function<OfflinePlayer, String> value) {
        PLACEHOLDERS.put(name, value);
    }

    public static void unregisterAll() {
        PLACEHOLDERS.clear();
    }

    /** Replaces each registered %name% token; unknown tokens stay as they are. */
    public static String setPlaceholders(OfflinePlayer player, String text) {
        Matcher matcher = TOKEN.matcher(text);
        StringBuilder result = new StringBuilder();
        while (matcher.find()) {
            Function<OfflinePlayer, String> value = PLACEHOLDERS.get(matcher.group(1));
            matcher.appendReplacement(result, Matcher.quoteReplacement(value == null ? matcher.group() : value.apply(player)));
        }
        matcher.appendTail(result);
        return result.toString();
    }
}
