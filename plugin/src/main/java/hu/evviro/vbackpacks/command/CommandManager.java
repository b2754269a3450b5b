/*
 * Attaches one handler object as both the executor and the tab completer of the vbackpacks command
 * declared in plugin.yml. If that declaration is absent, it fails at once with
 * IllegalStateException.
 */
package hu.evviro.vbackpacks.command;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

/** Registers Bukkit command handlers in one predictable place. */
public class CommandManager {
    private final JavaPlugin plugin;

    public CommandManager(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    public void register(VBackPacksCommand command) {
        PluginCommand pluginCommand = plugin.getCommand("vbackpacks");
        if (pluginCommand == null) {
            throw new IllegalStateException("Command vbackpacks is missing from plugin.yml");
        }
        pluginCommand.setExecutor(command);
        pluginCommand.setTabCompleter(command);
    }
}
