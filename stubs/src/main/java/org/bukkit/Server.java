/* Stand-in for the Paper server API (org.bukkit), written for VBackPacks from its calls; not Paper's code. */
package org.bukkit;

import java.util.Collection;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    String getMinecraftVersion();

    PluginManager getPluginManager();

    ServicesManager getServicesManager();

    BukkitScheduler getScheduler();

    Player getPlayerExact(String name);

    Collection<? extends Player> getOnlinePlayers();

    CommandSender getConsoleSender();

    boolean dispatchCommand(CommandSender sender, String commandLine);

    Inventory createInventory(InventoryHolder holder, int size, Component title);

    /** The default plugin.yml gives a permission node, else whether the sender is an operator. */
    boolean permissionDefault(String node, boolean op);

    /** Prints one line of what the server shows. */
    void log(String line);
}
