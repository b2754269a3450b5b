/*
 * Holds the single VBackPacksApi in a static field; get throws until register is called, and
 * unregister clears it only when given the registered instance, so another implementation's
 * unregister cannot remove it.
 */
package hu.evviro.vbackpacks.api;

public final class VBackPacksProvider {

    private static VBackPacksApi api;

    private VBackPacksProvider() {
    }

    public static VBackPacksApi get() {
        if (api == null) {
            throw new IllegalStateException("VBackPacks API is not available yet.");
        }
        return api;
    }

    public static boolean isAvailable() {
        return api != null;
    }

    public static void register(VBackPacksApi implementation) {
        api = implementation;
    }

    public static void unregister(VBackPacksApi implementation) {
        if (api == implementation) {
            api = null;
        }
    }
}
