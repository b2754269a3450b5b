/*
 * Drives /vbackpacks through commands typed by players and by the console, checking replies, tab
 * completion and the drop when the inventory is full. Also checks that both language files have
 * the same message keys and that the language setting picks between them after a reload.
 */
package hu.evviro.vbackpacks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hu.evviro.vbackpacks.gui.BackpackInventoryHolder;
import hu.evviro.vbackpacks.libs.configurate.CommentedConfigurationNode;
import hu.evviro.vbackpacks.libs.configurate.yaml.YamlConfigurationLoader;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** Job 2: /vbackpacks and its tab completion; job 12: the language file chosen by "language". */
class CommandTest extends ServerTest {

    @Test
    void subcommandsAnswerWithTheirMessages() {
        Player steve = join("Steve");
        run("Steve cmd vbackpacks");
        assertTrue(steve.getMessages().get(0).contains("commands"));
        run("Steve cmd vbackpacks list");
        // Types are listed alphabetically, each with its upgrade type.
        assertTrue(lastMessage(steve).endsWith("Backpack types: common - NONE, diamond - TYPE_CHAIN, gold - TYPE_CHAIN, iron - TYPE_CHAIN, leather - TYPE_CHAIN, travelers - INTERNAL_LEVEL"));
        give(steve, "travelers", 2);
        assertTrue(lastMessage(steve).endsWith("You received a travelers backpack."));
        run("Steve cmd vbackpacks info");
        // A travelers backpack given at level 2 reports 2 pages and 54 slots.
        assertTrue(lastMessage(steve).contains("Type: travelers (INTERNAL_LEVEL) Level: 2 Pages: 2 Slots: 54"), lastMessage(steve));
        run("Steve cmd vbackpacks open");
        assertTrue(steve.getOpenInventory().getTopInventory().getHolder() instanceof BackpackInventoryHolder);
        // The opened screen has 36 slots, fewer than the backpack's 54.
        assertEquals(36, steve.getOpenInventory().getTopInventory().getSize());
        run("Steve close", "Steve cmd vbackpacks reload");
        assertTrue(lastMessage(steve).endsWith("Configuration reloaded."));
        // Completion covers each argument in turn: the subcommand, then an online player name,
        // then a backpack type.
        assertEquals(List.of("give"), server.tabComplete(steve, "vbackpacks g"));
        assertEquals(List.of("Steve"), server.tabComplete(steve, "vbackpacks give St"));
        assertEquals(List.of("gold"), server.tabComplete(steve, "vbackpacks give Steve go"));
    }

    @Test
    void refusalsAndMistakesAreTold() {
        // Joined with false as the second argument; the refusal that follows shows this player
        // lacks permission for give, and the player holds no backpack for info.
        Player alex = server.join("Alex", false);
        run("Alex cmd vbackpacks give Alex common");
        assertTrue(lastMessage(alex).endsWith("You don't have permission to do that."));
        run("Alex cmd vbackpacks info");
        assertTrue(lastMessage(alex).endsWith("That is not a backpack."));
        // Console replies go to the server log. Only lines tagged [CONSOLE] are kept, and the text
        // after "» " is compared in command order.
        run("console vbackpacks give Nobody common", "console vbackpacks give Alex nothing", "console vbackpacks give Alex travelers x",
                "console vbackpacks open", "console vbackpacks what");
        assertEquals(List.of("No player online named Nobody.", "Unknown backpack type: nothing", "Not a level: x",
                        "Only players can do that.", "Unknown subcommand. Try /vbackpacks help."),
                server.log().stream().filter(line -> line.startsWith("[CONSOLE]")).map(line -> line.substring(line.indexOf("» ") + 2)).toList());
    }

    @Test
    void aFullInventoryDropsTheGivenBackpack() {
        Player steve = join("Steve");
        // 2304 is 36 stacks of 64, which fills every storage slot.
        run("Steve give STONE 2304");
        run("console vbackpacks give Steve common");
        assertTrue(server.log().contains("[CONSOLE] VBackPacks » The inventory was full, the backpack was dropped at the player's feet."));
        // The dropped item is a chest that the API still recognises as a backpack.
        assertEquals(Material.CHEST, server.world().getDroppedItems().get(0).getType());
        assertTrue(api().isBackpack(server.world().getDroppedItems().get(0)));
    }

    /**
     * Collects the dotted path of every leaf under a node; a node that is not a map, lists
     * included, counts as one leaf. Starting from the root with path "", a top-level key x gives
     * ".x".
     */
    private static Set<String> keys(CommentedConfigurationNode node, String path) {
        if (!node.isMap()) {
            return Set.of(path);
        }
        Set<String> keys = new TreeSet<>();
        node.childrenMap().forEach((key, child) -> keys.addAll(keys(child, path + "." + key)));
        return keys;
    }

    @Test
    void theLanguageSettingChoosesTheMessages() throws Exception {
        // Both language files must define exactly the same keys, so neither lacks a message.
        assertEquals(keys(YamlConfigurationLoader.builder().path(dataFolder.resolve("lang/en.yml")).build().load(), ""),
                keys(YamlConfigurationLoader.builder().path(dataFolder.resolve("lang/hu.yml")).build().load(), ""));
        Player steve = join("Steve");
        // The setting is read on reload, so the reply then comes from lang/hu.yml; switching back
        // to en restores the English reply.
        config("hu", "language");
        run("Steve cmd vbackpacks reload");
        assertTrue(lastMessage(steve).endsWith("A beállítások újratöltve."), lastMessage(steve));
        config("en", "language");
        run("Steve cmd vbackpacks reload");
        assertTrue(lastMessage(steve).endsWith("Configuration reloaded."));
    }
}
