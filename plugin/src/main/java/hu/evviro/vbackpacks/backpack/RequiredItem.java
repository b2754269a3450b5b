/*
 * One material and amount needed as upgrade payment, which display renders as the count then the
 * material name, e.g. 5x DIAMOND.
 */
package hu.evviro.vbackpacks.backpack;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

import org.bukkit.Material;

@Getter
@Builder
@AllArgsConstructor
public class RequiredItem {
    private final Material material;
    private final int amount;

    public String display() {
        return amount + "x " + material.name();
    }
}
