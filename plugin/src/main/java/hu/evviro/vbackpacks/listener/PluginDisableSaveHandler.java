/*
 * Wraps the backpack manager so that a single call closes its open sessions through
 * closeAll(true).
 */
package hu.evviro.vbackpacks.listener;

import hu.evviro.vbackpacks.backpack.BackpackManager;

public class PluginDisableSaveHandler {
    private final BackpackManager manager;

    public PluginDisableSaveHandler(BackpackManager manager) {
        this.manager = manager;
    }

    public void saveOpenSessions() {
        manager.closeAll(true);
    }
}
