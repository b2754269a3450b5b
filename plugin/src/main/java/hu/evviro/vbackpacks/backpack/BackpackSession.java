/*
 * One player's open view of one backpack: the carrier item, resolved type and live instance, plus
 * the GUI inventory and current page.
 */
package hu.evviro.vbackpacks.backpack;

import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

@Getter
@Setter
public class BackpackSession {
    private final UUID playerId;
    private final UUID instanceId;
    private final ItemStack carrierItem;
    private final BackpackType type;
    private final BackpackInstance instance;
    private Inventory inventory;
    private int page;
    private boolean switchingPage;

    public BackpackSession(Player player, ItemStack carrierItem, BackpackType type, BackpackInstance instance) {
        this.playerId = player.getUniqueId();
        this.instanceId = instance.getInstanceId();
        this.carrierItem = carrierItem;
        this.type = type;
        this.instance = instance;
        // Pages count from 1; pageSize is rows times nine, e.g. 3 rows give 27 slots.
        this.page = 1;
    }

    public int pageSize() {
        return type.getRows() * 9;
    }
}
