/* Stand-in for Vault's economy API (net.milkbowl.vault), written for VBackPacks from its calls; not Vault's code. */
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

public interface Economy {
    boolean has(OfflinePlayer player, double amount);

    EconomyResponse withdrawPlayer(OfflinePlayer player, double amount);
}
