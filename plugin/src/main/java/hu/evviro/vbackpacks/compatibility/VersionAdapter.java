/*
 * Reports the running server's Minecraft version and whether modern text components are used.
 */
package hu.evviro.vbackpacks.compatibility;

import org.bukkit.Bukkit;

public class VersionAdapter {

    public String serverVersion() {
        return Bukkit.getServer().getMinecraftVersion();
    }

    public boolean usesModernComponents() {
        return true;
    }
}
