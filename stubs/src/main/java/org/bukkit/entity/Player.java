/* Stand-in for the Paper server API (org.bukkit), written for VBackPacks from its calls; not Paper's code. */
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class Player implements HumanEntity, CommandSender, OfflinePlayer {
    private final UUID uniqueId;
    private final String name;
    private final World world;
    private final PlayerInventory inventory;
    private final Inventory crafting;
    private final Map<String, Boolean> permissions = new HashMap<>();
    private final List<String> messages = new ArrayList<>();
    private final List<String> actionBars = new ArrayList<>();
    private InventoryView view;
    private ItemStack cursor;
    private final boolean op;
    private boolean sneaking;
    private int level;
    private float exp;

    public Player(String name, boolean op, World world) {
        // The id comes from the name, as on an offline-mode server, so the same name always gives
        // the same UUID.
        this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes());
        this.name = name;
        this.op = op;
        this.world = world;
        this.inventory = new PlayerInventory(this);
        this.crafting = new Inventory(this, InventoryType.CRAFTING, 9, Component.text("Crafting"));
        this.view = new InventoryView(crafting, this);
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setPermission(String node, boolean value) {
        permissions.put(node, value);
    }

    /** A grant or denial set on the player, else the default that plugin.yml gives the node. */
    @Override
    public boolean hasPermission(String node) {
        Boolean set = permissions.get(node);
        return set != null ? set : Bukkit.getServer().permissionDefault(node, op);
    }

    /**
     * Also keeps the plain text for getMessages and prints it to the server log, which Paper's
     * player does not do.
     */
    @Override
    public void sendMessage(Component message) {
        String text = PlainTextComponentSerializer.plainText().serialize(message);
        messages.add(text);
        Bukkit.getServer().log("[" + name + "] " + text);
    }

    /**
     * Kept for getActionBars and logged the same way.
     */
    public void sendActionBar(Component message) {
        String text = PlainTextComponentSerializer.plainText().serialize(message);
        actionBars.add(text);
        Bukkit.getServer().log("[" + name + " action bar] " + text);
    }

    public List<String> getMessages() {
        return messages;
    }

    public List<String> getActionBars() {
        return actionBars;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public InventoryView getOpenInventory() {
        return view;
    }

    /** True while a screen other than the player's own inventory is open. */
    public boolean hasScreenOpen() {
        return view.getTopInventory() != crafting;
    }

    /** Closes the screen already open first, firing its close event, as the game does. */
    public InventoryView openInventory(Inventory top) {
        closeScreen();
        view = new InventoryView(top, this);
        return view;
    }

    public void closeInventory() {
        closeScreen();
        view = new InventoryView(crafting, this);
    }

    private void closeScreen() {
        if (hasScreenOpen()) {
            Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(view));
        }
        if (cursor != null) {
            inventory.addItem(cursor).values().forEach(left -> world.dropItemNaturally(getLocation(), left));
            cursor = null;
        }
    }

    public void updateInventory() {
        // The client is resent what the server holds; the stand-in has no client.
    }

    public ItemStack getItemOnCursor() {
        return cursor;
    }

    public void setItemOnCursor(ItemStack item) {
        this.cursor = item == null || item.getType().isAir() || item.getAmount() <= 0 ? null : item == cursor ? item : item.clone();
    }

    public boolean isSneaking() {
        return sneaking;
    }

    public void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
    }

    public World getWorld() {
        return world;
    }

    /**
     * Gives a new empty Location on each call, unlike Paper, which gives where the player stands.
     */
    public Location getLocation() {
        return new Location();
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /** Progress towards the next level, 0 to 1. */
    public float getExp() {
        return exp;
    }

    public void setExp(float exp) {
        this.exp = exp;
    }

    /** Adds (or, negative, takes) experience points, moving across levels as the game does. */
    public void giveExp(int amount) {
        int points = Math.round(exp * pointsToNextLevel(level)) + amount;
        while (points >= pointsToNextLevel(level)) {
            points -= pointsToNextLevel(level);
            level++;
        }
        while (points < 0 && level > 0) {
            level--;
            points += pointsToNextLevel(level);
        }
        exp = Math.max(0, points) / (float) pointsToNextLevel(level);
    }

    private static int pointsToNextLevel(int level) {
        return level >= 30 ? 112 + (level - 30) * 9 : level >= 15 ? 37 + (level - 15) * 5 : 7 + level * 2;
    }
}
