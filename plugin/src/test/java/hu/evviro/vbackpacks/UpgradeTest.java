/*
 * Checks the upgrade screen: cost lines and the confirm button's colour, refusals that charge
 * nothing, and upgrades that take items, money, XP levels or points, and a custom currency through
 * a console take command. It also checks custom-item costs matched by whole id, a cancelling
 * BackpackUpgradeEvent, the upgrade permission, and the API's reasons for backpacks that can't be
 * upgraded. The upgrade button, the seventh control slot, is raw 33, 42 or 51 on screens with 27,
 * 36 or 45 storage slots.
 */
package hu.evviro.vbackpacks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hu.evviro.vbackpacks.api.event.BackpackUpgradeEvent;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.StreamSupport;

import net.kyori.adventure.text.ComponentIteratorType;
import net.kyori.adventure.text.format.TextColor;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;
import org.junit.jupiter.api.Test;

/**
 * Job 8: upgrades. The upgrade button is the control row's seventh slot; the upgrade screen's
 * slot 11 lists the costs and slot 13 confirms.
 */
class UpgradeTest extends ServerTest {

    /** Each cost line of the upgrade screen, with "(missing)" where it is drawn in the missing colour. */
    private List<String> costLines(Player player) {
        // Every part of a line is walked depth first, so a coloured child counts even when the
        // line's root has no colour. Lore lines not starting with "- " are skipped.
        return player.getOpenInventory().getTopInventory().getItem(11).getItemMeta().lore().stream()
                .filter(line -> PlainTextComponentSerializer.plainText().serialize(line).startsWith("- "))
                .map(line -> PlainTextComponentSerializer.plainText().serialize(line) + (StreamSupport.stream(line.iterable(ComponentIteratorType.DEPTH_FIRST).spliterator(), false)
                        .anyMatch(part -> TextColor.fromHexString("#FF6B6B").equals(part.color())) ? " (missing)" : ""))
                .toList();
    }

    /**
     * The confirm button in slot 13 shows whether the upgrade is affordable through its material,
     * RED_CONCRETE while something is missing.
     */
    private Material costColour(Player player) {
        return player.getOpenInventory().getTopInventory().getItem(13).getType();
    }

    @Test
    void chainUpgradeChargesItemsMoneyLevelsAndCustomCurrency() throws IOException {
        Player steve = join("Steve");
        ItemStack gold = give(steve, "gold", 1);
        api().setContents(gold, new ItemStack[]{new ItemStack(Material.EMERALD, 3)});
        // Only the ingots fall short, 10 of 16. The 6000 balance covers 5,000, level 20 covers 15,
        // and the coins line is not marked as missing.
        run("Steve give GOLD_INGOT 10", "Steve money 6000", "Steve xp 20", "Steve interact right", "Steve click 51");
        assertEquals(List.of("- Gold Ingot x16 (missing)", "- 5,000$", "- XP szint x15", "- Coins x100"), costLines(steve));
        assertEquals(Material.RED_CONCRETE, costColour(steve));
        run("Steve click 13");
        assertTrue(lastMessage(steve).endsWith("You can't pay for the upgrade yet."));
        assertEquals(10, steve.getInventory().getItem(1).getAmount());
        assertEquals(6000D, server.balance(steve));
        assertEquals(20, steve.getLevel());

        Files.createDirectories(dataFolder.resolve("items"));
        Files.writeString(dataFolder.resolve("items/en.yml"), "GOLD_INGOT: Gold Bar");
        // The reload makes items/en.yml take effect, and another 10 ingots bring hotbar slot 1 to
        // 20.
        run("Steve cmd vbackpacks reload", "Steve give GOLD_INGOT 10", "Steve click 15", "Steve click 51");
        assertEquals("- Gold Bar x16", costLines(steve).get(0), "items/en.yml is read after a reload");
        // Expected charges: 20 - 16 = 4 ingots, level 20 - 15 = 5, and a balance of 6000 - 5000 =
        // 1000. The balance ends at 900 because the coins cost runs "eco take Steve 100", which
        // also lowers that balance.
        run("Steve click 13");
        assertTrue(steve.getMessages().stream().anyMatch(message -> message.endsWith("Your backpack became a Diamond Backpack.")));
        assertEquals(4, steve.getInventory().getItem(1).getAmount());
        assertEquals(900D, server.balance(steve));
        assertEquals(5, steve.getLevel());
        assertEquals(List.of("eco take Steve 100"), server.consoleCommands());
        assertEquals("diamond", api().readBackpack(gold).orElseThrow().type());
        assertEquals(List.of("3x EMERALD"), stored(gold));
        assertTrue(PlainTextComponentSerializer.plainText().serialize(steve.getOpenInventory().getTopInventory().title()).startsWith("Diamond Backpack (1/4)"));
    }

    @Test
    void customCurrencyIsTakenAsAPlainAmountAndOnlyAVerifiedTakeUpgrades() throws IOException {
        Path goldFile = dataFolder.resolve("backpacks/gold.yml");
        // Coins now cost 1000, and the take command renders as "eco take Stevex 1000", which is
        // expected to fail.
        Files.writeString(goldFile, Files.readString(goldFile).replace("currency: coins\n        amount: 100", "currency: coins\n        amount: 1000"));
        config("eco take %player%x %amount%", "pricing", "currencies", "coins", "take-command");
        Player steve = join("Steve");
        ItemStack gold = give(steve, "gold", 1);
        run("console vbackpacks reload", "Steve give GOLD_INGOT 16", "Steve money 7000", "Steve xp 20", "Steve interact right", "Steve click 51", "Steve click 13");
        assertTrue(lastMessage(steve).endsWith("The costs could not be taken."), "a take command that fails grants nothing");
        assertEquals("gold", api().readBackpack(gold).orElseThrow().type());

        config("eco take %player% %amount%", "pricing", "currencies", "coins", "take-command");
        // No new ingots are given, so this upgrade relies on the 16 from before still being held.
        // Expected balance: 7000 - 5000 - 1000 = 1000.
        run("console vbackpacks reload", "Steve money 7000", "Steve xp 20", "Steve close", "Steve interact right", "Steve click 51", "Steve click 13");
        assertEquals("diamond", api().readBackpack(gold).orElseThrow().type());
        assertEquals("eco take Steve 1000", server.consoleCommands().get(server.consoleCommands().size() - 1));
        assertEquals(1000D, server.balance(steve));
    }

    @Test
    void customItemCostsMatchTheWholeId() throws IOException {
        Path leatherFile = dataFolder.resolve("backpacks/leather.yml");
        Files.writeString(leatherFile, Files.readString(leatherFile).replace("- material: LEATHER\n        amount: 16", "- provider: MYTHICMOBS\n        id: ruby\n        amount: 1"));
        // A NamespacedKey built from a plug-in uses its name in lower case, so both items below
        // carry their id under mythicmobs:type.
        Plugin mythicMobs = () -> "MythicMobs";
        server.getPluginManager().addPlugin(mythicMobs);
        Player steve = join("Steve");
        ItemStack leather = give(steve, "leather", 1);
        ItemStack sword = new ItemStack(Material.DIAMOND_SWORD);
        sword.editMeta(meta -> meta.getPersistentDataContainer().set(new NamespacedKey(mythicMobs, "type"), PersistentDataType.STRING, "ruby_sword"));
        steve.getInventory().setItem(1, sword);
        // Leather has 27 storage slots, so the upgrade button is raw 33. The sword's id ruby_sword
        // starts with ruby but must not count.
        run("console vbackpacks reload", "Steve money 1000", "Steve xp 5", "Steve interact right", "Steve click 33", "Steve click 13");
        assertTrue(lastMessage(steve).endsWith("You can't pay for the upgrade yet."), "ruby_sword is not ruby");

        ItemStack ruby = new ItemStack(Material.EMERALD);
        ruby.editMeta(meta -> meta.getPersistentDataContainer().set(new NamespacedKey(mythicMobs, "type"), PersistentDataType.STRING, "ruby"));
        steve.getInventory().setItem(2, ruby);
        run("Steve click 13");
        assertEquals("iron", api().readBackpack(leather).orElseThrow().type());
        assertEquals(Material.DIAMOND_SWORD, steve.getInventory().getItem(1).getType());
        assertNull(steve.getInventory().getItem(2));
    }

    @Test
    void levelUpgradeAndXpPointsAreChargedAndRefusalsChargeNothing() {
        Player steve = join("Steve");
        ItemStack travelers = give(steve, "travelers", 1);
        // Cancels only Steve's step to level 3, so his step to level 2 goes through.
        Bukkit.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void onUpgrade(BackpackUpgradeEvent event) {
                event.setCancelled(event.getPlayer().getName().equals("Steve") && event.getToLevel() == 3);
            }
        }, server.plugin());
        // The upgrade to 2 pages spends the whole 500 balance, and the last message is the one
        // sent when the backpack opens.
        run("Steve give LEATHER 8", "Steve money 500", "Steve interact right", "Steve click 33", "Steve click 13");
        assertTrue(lastMessage(steve).endsWith("Backpack opened."));
        assertEquals(2, api().readBackpack(travelers).orElseThrow().pages());
        assertEquals(0D, server.balance(steve));
        run("Steve give IRON_INGOT 16", "Steve money 1500", "Steve click 33", "Steve click 13");
        assertEquals(1500D, server.balance(steve), "a cancelled upgrade takes nothing");

        Player alex = server.join("Alex", false);
        ItemStack iron = give(steve, "iron", 1);
        alex.getInventory().setItem(0, iron);
        // The iron screen has 36 storage slots, so the upgrade button is raw 42.
        run("Alex perm vbackpacks.upgrade false", "Alex interact right", "Alex click 42", "Alex click 13");
        assertTrue(lastMessage(alex).endsWith("You don't have permission to upgrade."));
        // Confirm is clicked again without reopening the screen. XP is charged in points: level 12
        // totals 12² + 6 × 12 = 216, and level 2 starts at 16, so 200 points are taken.
        run("Alex perm vbackpacks.upgrade true", "Alex give IRON_INGOT 16", "Alex money 2500", "Alex xp 12", "Alex click 13");
        assertEquals("gold", api().readBackpack(iron).orElseThrow().type());
        assertEquals(2, alex.getLevel(), "level 12 holds 216 points; 16 are left");
        assertTrue(Arrays.stream(alex.getInventory().getContents()).noneMatch(item -> item != null && item.getType() == Material.IRON_INGOT));
    }

    @Test
    void theLastOfAChainAndAMaxLevelCannotBeUpgraded() {
        Player steve = join("Steve");
        ItemStack diamond = give(steve, "diamond", 1);
        run("Steve interact right", "Steve click 51");
        assertTrue(lastMessage(steve).endsWith("Highest backpack of the chain"));
        // Each give returns the newest backpack, since it fills the next free slot after the
        // earlier ones. A travelers backpack at level 3 gives max-level, common gives
        // not-upgradeable, and diamond, last of its chain, gives missing-target.
        assertEquals("max-level", api().checkUpgrade(steve, give(steve, "travelers", 3)).reason());
        assertEquals("not-upgradeable", api().checkUpgrade(steve, give(steve, "common", 1)).reason());
        assertEquals("missing-target", api().checkUpgrade(steve, diamond).reason());
    }
}
