/* Stand-in for Vault's economy API (net.milkbowl.vault), written for VBackPacks from its calls; not Vault's code. */
package net.milkbowl.vault.economy;

public class EconomyResponse {
    public final ResponseType type;

    public EconomyResponse(ResponseType type) {
        this.type = type;
    }

    public boolean transactionSuccess() {
        return type == ResponseType.SUCCESS;
    }

    public enum ResponseType {
        SUCCESS, FAILURE
    }
}
