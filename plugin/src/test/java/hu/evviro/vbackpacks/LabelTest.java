/*
 * Tests the chat label flow. The label button closes the screen and asks for the label, and the
 * next message sets it without being broadcast. A shift-click clears it. A quit, or a dropped
 * backpack, ends the edit without setting a label.
 */
package hu.evviro.vbackpacks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** Job 9: labels set from chat, cleared by shift-click on the label button (raw slot 30), shown in the lore. */
class LabelTest extends ServerTest {

    @Test
    void theNextChatMessageBecomesTheLabelAndShiftClickClearsIt() {
        Player steve = join("Steve");
        Player alex = join("Alex");
        ItemStack backpack = give(steve, "travelers", 1);
        // Without a label the lore has two lines; a set label adds a third line at index 2.
        assertEquals(2, lore(backpack).size(), "the {label} line is hidden until set");
        run("Steve interact right", "Steve click 30");
        assertFalse(steve.hasScreenOpen());
        assertTrue(lastMessage(steve).endsWith("Type the backpack's label in chat."));
        run("Steve chat Tools", "Alex chat hello");
        assertEquals("Label: Tools", lore(backpack).get(2));
        assertEquals("Tools", api().readBackpack(backpack).orElseThrow().label());
        assertTrue(steve.getMessages().contains("VBackPacks » Label set: Tools"));
        // The other player's chat still passes through, while the label message reached nobody.
        assertEquals("<Alex> hello", lastMessage(steve));
        assertFalse(alex.getMessages().contains("<Steve> Tools"));

        run("Steve interact right", "Steve click 30 SHIFT_LEFT");
        assertTrue(lastMessage(steve).endsWith("Label removed."));
        assertNull(api().readBackpack(backpack).orElseThrow().label());
        run("Steve close");
        assertEquals(2, lore(backpack).size());

        // After the player quits and rejoins, their chat is public again and the label stays
        // unset.
        run("Steve interact right", "Steve click 30", "Steve quit", "join Steve", "Steve chat hello everyone");
        assertEquals("<Steve> hello everyone", lastMessage(alex), "a quit ends the edit");
        assertNull(api().readBackpack(backpack).orElseThrow().label());
        // The dropped backpack cannot take the label, so no confirmation follows. The message is
        // still swallowed, which leaves the prompt as the last line.
        run("Steve interact right", "Steve click 30", "Steve drop", "Steve chat Tools");
        assertTrue(lastMessage(steve).endsWith("Type the backpack's label in chat."), "a dropped backpack gets no label");
    }
}
