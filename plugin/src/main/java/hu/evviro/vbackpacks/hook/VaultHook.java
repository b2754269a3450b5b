package hu.evviro.vbackpacks.hook;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Money costs through Vault's Economy service. The service is looked up on each call, so an
 * economy plugin that registers after this one is still found.
 */
public class VaultHook {
    private final JavaPlugin plugin;

    public VaultHook(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Vault alone is not enough. An Economy provider must also be registered for this to return
     * true.
     */
    public boolean available() {
        return plugin.getServer().getPluginManager().getPlugin("Vault") != null && economy() != null;
    }

    /**
     * With no registered economy this returns false, so a missing provider reads as not enough
     * money.
     */
    public boolean has(Player player, double amount) {
        Economy economy = economy();
        return economy != null && economy.has(player, amount);
    }

    /**
     * True only when the economy reports the transaction as successful.
     */
    public boolean withdraw(Player player, double amount) {
        Economy economy = economy();
        return economy != null && economy.withdrawPlayer(player, amount).transactionSuccess();
    }

    private Economy economy() {
        RegisteredServiceProvider<Economy> registration = plugin.getServer().getServicesManager().getRegistration(Economy.class);
        return registration == null ? null : registration.getProvider();
    }
}
