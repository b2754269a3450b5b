/*
 * Checks whether PlaceholderAPI is loaded and fills a player's placeholders in a text.
 */
package hu.evviro.vbackpacks.hook;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Reads custom currency balances through PlaceholderAPI placeholders.
 */
public class PlaceholderApiHook {

    /**
     * Check this before setPlaceholders, which calls PlaceholderAPI's classes directly.
     */
    public boolean available() {
        return Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null;
    }

    public String setPlaceholders(Player player, String text) {
        return PlaceholderAPI.setPlaceholders(player, text);
    }
}
