/*
 * Shows a backpack instance's stored items as a paged chest view with one extra bottom row of
 * control buttons, and carries out those buttons and the item-placing actions. Slots below
 * pageSize mirror the current page of the instance contents, and the row from pageSize on holds
 * the controls at fixed offsets. Each action that reads or changes contents first calls
 * saveVisiblePage, so edits made by the player in the open view are copied into the contents. It
 * then changes a cloned or replaced contents array, redraws the storage slots and controls, and
 * calls manager.writeCarrier to persist the result. Insertion tops up matching partial stacks
 * before it uses empty slots.
 */
package hu.evviro.vbackpacks.gui;

import hu.evviro.vbackpacks.api.ApiBackpackMapper;
import hu.evviro.vbackpacks.api.event.BackpackSortEvent;
import hu.evviro.vbackpacks.backpack.BackpackManager;
import hu.evviro.vbackpacks.backpack.BackpackSession;
import hu.evviro.vbackpacks.backpack.BackpackStorage;
import hu.evviro.vbackpacks.backpack.BackpackType;
import hu.evviro.vbackpacks.config.ConfigManager;
import hu.evviro.vbackpacks.config.LangManager;
import hu.evviro.vbackpacks.label.BackpackLabelService;
import hu.evviro.vbackpacks.sort.BackpackSorter;
import hu.evviro.vbackpacks.sort.SortMode;
import hu.evviro.vbackpacks.storage.StorageInsertResult;
import hu.evviro.vbackpacks.storage.StorageSearchMode;
import hu.evviro.vbackpacks.util.ItemStackData;
import hu.evviro.vbackpacks.util.ItemStorageRestriction;
import hu.evviro.vbackpacks.util.ItemUtil;
import hu.evviro.vbackpacks.util.TextFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class BackpackGui {
    private final BackpackManager manager;
    private final ConfigManager config;
    private final LangManager lang;
    private final TextFormatter formatter;
    private final GuiItems guiItems;
    private final BackpackSorter sorter;
    /**
     * Set after construction through setUpgradeGui; the offset-6 click calls it with no null
     * check, so it must be set before controls are clicked.
     */
    private UpgradeGui upgradeGui;
    /**
     * Optional: when null, the label click at offset 3 does nothing.
     */
    private BackpackLabelService labelService;

    public BackpackGui(BackpackManager manager, ConfigManager config, LangManager lang, TextFormatter formatter, GuiItems guiItems, BackpackSorter sorter) {
        this.manager = manager;
        this.config = config;
        this.lang = lang;
        this.formatter = formatter;
        this.guiItems = guiItems;
        this.sorter = sorter;
    }

    public void setUpgradeGui(UpgradeGui upgradeGui) {
        this.upgradeGui = upgradeGui;
    }

    public void setLabelService(BackpackLabelService labelService) {
        this.labelService = labelService;
    }

    /**
     * Saves the page being left before building the new view, so items moved on it are not lost
     * when the inventory is replaced.
     */
    public void open(Player player, BackpackSession session, int page) {
        saveVisiblePage(session);
        int maxPage = session.getInstance().getPages();
        // Clamps the request to 1..pages, e.g. with 3 pages a request for 5 shows page 3 and a
        // request for 0 shows page 1.
        int newPage = Math.max(1, Math.min(maxPage, page));
        session.setPage(newPage);
        String backpackName = plainBackpackName(session);
        // The holder lets inventory events find the session, and the size is one row more than the
        // type's rows to make room for the control row.
        Inventory inventory = Bukkit.createInventory(
                new BackpackInventoryHolder(session),
                (session.getType().getRows() + 1) * 9,
                formatter.component(lang.text("gui.title", Map.of("backpack_name", backpackName, "page", String.valueOf(newPage), "max_page", String.valueOf(maxPage))))
        );
        session.setInventory(inventory);
        // The page is copied in before the controls are drawn, since drawControls reads the
        // inventory stored in the session.
        ItemStack[] pageItems = BackpackStorage.page(session.getInstance().getContents(), newPage, session.pageSize());
        for (int i = 0; i < pageItems.length; i++) {
            inventory.setItem(i, pageItems[i]);
        }
        drawControls(session);
        // The flag is true only while openInventory runs, which is when Bukkit reports the close
        // of the previously open view.
        session.setSwitchingPage(true);
        player.openInventory(inventory);
        session.setSwitchingPage(false);
    }

    /**
     * Paints the whole control row with filler, then overlays buttons at offsets 0 and 2 to 8; a
     * button whose condition fails leaves the filler in its slot.
     */
    public void drawControls(BackpackSession session) {
        Inventory inventory = session.getInventory();
        int start = session.pageSize();
        for (int i = start; i < inventory.getSize(); i++) {
            inventory.setItem(i, guiItems.filler());
        }
        // Map.ofEntries rejects null values, which is why nextBackpackName returns an empty string
        // rather than null. The slots entry is pages times pageSize, e.g. 3 pages of 27 gives 81.
        Map<String, String> placeholders = Map.ofEntries(
                Map.entry("type", session.getType().getId()),
                Map.entry("type_display", typeDisplayKey(session)),
                Map.entry("level", String.valueOf(session.getInstance().getLevel())),
                Map.entry("pages", String.valueOf(session.getInstance().getPages())),
                Map.entry("slots", String.valueOf(session.getInstance().getPages() * session.pageSize())),
                Map.entry("page", String.valueOf(session.getPage())),
                Map.entry("max_page", String.valueOf(session.getInstance().getPages())),
                Map.entry("chain_level", String.valueOf(session.getType().getChainLevel())),
                Map.entry("next_backpack", nextBackpackName(session)),
                Map.entry("instance_id", session.getInstance().getInstanceId().toString()),
                Map.entry("short_id", shortId(session.getInstance().getInstanceId().toString()))
        );
        // The previous arrow appears only after page 1 and the next arrow only before the last
        // page, matching the bounds clickControl checks.
        if (session.getPage() > 1) {
            inventory.setItem(start, guiItems.buttonWithLoreKey(Material.ARROW, "gui.previous", "gui-lore.previous", placeholders));
        }
        inventory.setItem(start + 2, guiItems.info(placeholders, infoLoreKey(session)));
        if (session.getType().isLabelEnabled()) {
            inventory.setItem(start + 3, guiItems.buttonWithLoreKey(Material.NAME_TAG, "gui.label", "gui-lore.label", placeholders));
        }
        // Same two conditions that sort enforces, so a hidden sort button also means a refused
        // sort.
        if (session.getType().isAllowSort() && config.bool("sorting.enabled", true)) {
            inventory.setItem(start + 4, guiItems.buttonWithLoreKey(Material.HOPPER, "gui.sort", "gui-lore.sort", placeholders));
        }
        inventory.setItem(start + 5, guiItems.buttonWithLoreKey(Material.CHEST_MINECART, "gui.deposit-matching", "gui-lore.deposit-matching", placeholders));
        if (canShowUpgrade(session)) {
            inventory.setItem(start + 6, guiItems.buttonWithLoreKey(Material.ANVIL, "gui.upgrade", "gui-lore.upgrade", placeholders));
        }
        inventory.setItem(start + 7, guiItems.buttonWithLoreKey(Material.BARRIER, "gui.close", "gui-lore.close", placeholders));
        if (session.getPage() < session.getInstance().getPages()) {
            inventory.setItem(start + 8, guiItems.buttonWithLoreKey(Material.ARROW, "gui.next", "gui-lore.next", placeholders));
        }
    }

    /**
     * Treats the click as not shift-clicked.
     */
    public void clickControl(Player player, BackpackSession session, int rawSlot) {
        clickControl(player, session, rawSlot, false);
    }

    /**
     * Maps a raw slot to its control offset and runs that action. For example, with pageSize 27 a
     * raw slot of 35 gives offset 8, which opens the next page unless the view is already on the
     * last one. An offset with no matching branch, such as 2 (info) or an arrow at a page bound,
     * does nothing.
     */
    public void clickControl(Player player, BackpackSession session, int rawSlot, boolean shiftClick) {
        // Position within the control row below the storage slots
        int relative = rawSlot - session.pageSize();
        if (relative == 0 && session.getPage() > 1) {
            open(player, session, session.getPage() - 1);
        } else if (relative == 8 && session.getPage() < session.getInstance().getPages()) {
            open(player, session, session.getPage() + 1);
        } else if (relative == 4) {
            sort(player, session);
        } else if (relative == 3 && session.getType().isLabelEnabled() && labelService != null) {
            if (shiftClick) {
                labelService.clear(player, session);
            } else {
                labelService.begin(player, session);
            }
        } else if (relative == 5) {
            depositMatching(player, session);
        } else if (relative == 6) {
            upgradeGui.open(player, session);
        } else if (relative == 7) {
            player.closeInventory();
        }
    }

    /**
     * Ids longer than 8 characters are cut to their first 8, and shorter ones are returned
     * unchanged.
     */
    private String shortId(String id) {
        return id.length() <= 8 ? id : id.substring(0, 8);
    }

    /**
     * Fills the type name's tokens from this instance's level and pages, then strips formatting
     * for use in the title. "{level}" includes its closing brace, so replacing it first does not
     * touch "{level_roman}".
     */
    private String plainBackpackName(BackpackSession session) {
        String raw = session.getType().getName()
                .replace("{level}", String.valueOf(session.getInstance().getLevel()))
                .replace("{level_roman}", roman(session.getInstance().getLevel()))
                .replace("{pages}", String.valueOf(session.getInstance().getPages()))
                .replace("{slots}", String.valueOf(session.getInstance().getPages() * session.pageSize()));
        return formatter.plain(raw);
    }

    /**
     * Only 1 to 10 get numerals; any other value, such as 0 or 12, falls back to its decimal
     * digits.
     */
    private String roman(int value) {
        return switch (value) {
            case 1 -> "I";
            case 2 -> "II";
            case 3 -> "III";
            case 4 -> "IV";
            case 5 -> "V";
            case 6 -> "VI";
            case 7 -> "VII";
            case 8 -> "VIII";
            case 9 -> "IX";
            case 10 -> "X";
            default -> String.valueOf(value);
        };
    }

    /**
     * INTERNAL_LEVEL depends on the current level's own upgrade flag, while TYPE_CHAIN only needs
     * a non-blank target id.
     */
    private boolean canShowUpgrade(BackpackSession session) {
        if (!session.getType().isAllowUpgrade()) {
            return false;
        }
        return switch (session.getType().getUpgradeType()) {
            case NONE -> false;
            case INTERNAL_LEVEL ->
                    session.getType().level(session.getInstance().getLevel()).isUpgradeEnabled();
            case TYPE_CHAIN ->
                    session.getType().getTargetBackpack() != null && !session.getType().getTargetBackpack().isBlank();
        };
    }

    /**
     * For a chain type, the max variant is chosen when the next id is missing or does not resolve
     * to a known type.
     */
    private String infoLoreKey(BackpackSession session) {
        return switch (session.getType().getUpgradeType()) {
            case NONE -> "gui-lore.info-fixed";
            case INTERNAL_LEVEL -> "gui-lore.info-internal";
            case TYPE_CHAIN -> hasNextBackpack(session) ? "gui-lore.info-chain" : "gui-lore.info-chain-max";
        };
    }

    private boolean hasNextBackpack(BackpackSession session) {
        String next = session.getType().getNextBackpack();
        // Requires the id both to be non-blank and to be registered with the manager.
        return next != null && !next.isBlank() && manager.type(next).isPresent();
    }

    /**
     * Empty when there is no next id or it names an unknown type; otherwise the next type's name
     * at its display level.
     */
    private String nextBackpackName(BackpackSession session) {
        String next = session.getType().getNextBackpack();
        if (next == null || next.isBlank()) {
            return "";
        }
        return manager.type(next)
                .map(type -> displayBackpackName(type, type.displayLevel(), type.pagesForLevel(type.displayLevel())))
                .orElse("");
    }

    /**
     * There is no session here, so slots are computed from the type's rows, e.g. 2 pages of 3 rows
     * gives 2*3*9 = 54.
     */
    private String displayBackpackName(BackpackType type, int level, int pages) {
        String raw = type.getName()
                .replace("{level}", String.valueOf(level))
                .replace("{level_roman}", roman(level))
                .replace("{pages}", String.valueOf(pages))
                .replace("{slots}", String.valueOf(pages * type.getRows() * 9));
        return formatter.plain(raw);
    }

    /**
     * Returns the resolved raw language text for the upgrade style, not a key.
     */
    private String typeDisplayKey(BackpackSession session) {
        return switch (session.getType().getUpgradeType()) {
            case NONE -> lang.raw("gui.type-fixed");
            case INTERNAL_LEVEL -> lang.raw("gui.type-internal-level");
            case TYPE_CHAIN -> lang.raw("gui.type-chain");
        };
    }

    /**
     * Copies view slots 0..pageSize-1 into the instance contents at the current page. It does
     * nothing before the first open, when the session has no inventory yet.
     */
    public void saveVisiblePage(BackpackSession session) {
        Inventory inventory = session.getInventory();
        if (inventory == null) {
            return;
        }
        ItemStack[] pageItems = new ItemStack[session.pageSize()];
        for (int i = 0; i < pageItems.length; i++) {
            pageItems[i] = inventory.getItem(i);
        }
        BackpackStorage.writePage(session.getInstance().getContents(), session.getPage(), session.pageSize(), pageItems);
    }

    /**
     * Checks run in this order: type and config, then permission, then save, then a cancellable
     * API event. The event data is built after the save, so it includes the player's latest edits.
     */
    public void sort(Player player, BackpackSession session) {
        if (!session.getType().isAllowSort() || !config.bool("sorting.enabled", true)) {
            lang.send(player, "sort-disabled");
            return;
        }
        if (!player.hasPermission("vbackpacks.sort") && !player.hasPermission("vbackpacks.admin")) {
            lang.send(player, "sort-no-permission");
            return;
        }
        saveVisiblePage(session);
        BackpackSortEvent sortEvent = new BackpackSortEvent(player, ApiBackpackMapper.data(session.getInstance(), session.getType()));
        Bukkit.getPluginManager().callEvent(sortEvent);
        if (sortEvent.isCancelled()) {
            return;
        }
        // An unknown sorting.mode name makes SortMode.valueOf throw IllegalArgumentException.
        SortMode mode = SortMode.valueOf(config.string("sorting.mode", "MATERIAL_THEN_NAME"));
        session.getInstance().setContents(sorter.sort(session.getInstance().getContents(), mode));
        redrawStorage(session);
        drawControls(session);
        manager.writeCarrier(player, session, session.getType());
        lang.send(player, "sort-success");
    }

    /**
     * Moves items from the player's main storage into the backpack, but only kinds the backpack
     * already holds, ignoring amount.
     */
    public void depositMatching(Player player, BackpackSession session) {
        saveVisiblePage(session);
        // Reference snapshot taken before anything is moved, so items deposited during this call
        // do not widen what counts as matching.
        ItemStack[] references = cloneContents(session.getInstance().getContents());
        if (!hasReferenceItem(references)) {
            lang.send(player, "deposit-matching-empty");
            return;
        }

        // A separate clone receives the items, and it is committed only if something moved.
        ItemStack[] backpackContents = cloneContents(session.getInstance().getContents());
        // Changes to this array reach the player only when setStorageContents writes it back.
        ItemStack[] playerContents = player.getInventory().getStorageContents();
        int moved = 0;
        for (int i = 0; i < playerContents.length; i++) {
            ItemStack item = playerContents[i];
            // Skips empty slots, items that may not be stored, and the very backpack being viewed,
            // so it cannot go inside itself.
            if (ItemUtil.isEmpty(item) || isForbiddenDeposit(session, item) || isCarrierItem(session, item)) {
                continue;
            }
            if (!matchesReference(references, item)) {
                continue;
            }
            // A clone is passed because insertPartial decrements it. The real stack is reduced by
            // the count actually inserted, e.g. 64 cobblestone with a backpack stack of 10 and one
            // empty slot gives 54 + 10 = 64, and the player slot becomes null.
            ItemStack moving = item.clone();
            int inserted = insertPartial(backpackContents, moving);
            if (inserted > 0) {
                moved += inserted;
                item.setAmount(item.getAmount() - inserted);
                playerContents[i] = item.getAmount() <= 0 ? null : item;
            }
        }
        // When nothing moved, neither array is written back and nothing is persisted.
        if (moved <= 0) {
            lang.send(player, "deposit-matching-none");
            return;
        }
        session.getInstance().setContents(backpackContents);
        player.getInventory().setStorageContents(playerContents);
        redrawStorage(session);
        drawControls(session);
        manager.writeCarrier(player, session, session.getType());
        lang.send(player, "deposit-matching-success", Map.of("amount", String.valueOf(moved)));
    }

    private boolean hasReferenceItem(ItemStack[] contents) {
        for (ItemStack item : contents) {
            if (!ItemUtil.isEmpty(item)) {
                return true;
            }
        }
        return false;
    }

    private boolean matchesReference(ItemStack[] references, ItemStack item) {
        for (ItemStack reference : references) {
            if (!ItemUtil.isEmpty(reference) && ItemStackData.matchesIgnoringAmount(reference, item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Three reasons, each of which blocks on its own: a global storage restriction, a backpack
     * item when the type forbids nesting, and a shulker box when the type forbids them.
     */
    private boolean isForbiddenDeposit(BackpackSession session, ItemStack item) {
        if (ItemStorageRestriction.isBlockedFromBackpack(item)) {
            return true;
        }
        if (!session.getType().isAllowBackpacksInside() && manager.isBackpack(item)) {
            return true;
        }
        return !session.getType().isAllowShulkerBoxes() && ItemUtil.isShulkerBox(item);
    }

    /**
     * True only for a backpack item whose stored instance id equals this session's instance.
     */
    private boolean isCarrierItem(BackpackSession session, ItemStack item) {
        if (!manager.isBackpack(item)) {
            return false;
        }
        return manager.read(item).map(instance -> instance.getInstanceId().equals(session.getInstanceId())).orElse(false);
    }

    /**
     * Empty or forbidden items fail without a message, and only a full backpack reports
     * "backpack-full". On success the result carries the 1-based page and slot where the item
     * first landed.
     */
    public StorageInsertResult autoPlace(Player player, BackpackSession session, ItemStack item) {
        if (ItemUtil.isEmpty(item) || isForbiddenDeposit(session, item)) {
            return StorageInsertResult.failed();
        }
        saveVisiblePage(session);
        StorageInsertResult result = insert(session, item);
        if (!result.success()) {
            lang.send(player, "backpack-full");
            return result;
        }
        redrawStorage(session);
        drawControls(session);
        manager.writeCarrier(player, session, session.getType());
        sendAutoPlaceFeedback(player, result);
        return result;
    }

    /**
     * Returns true if any slot on the current page is empty or holds a matching, non-full stack.
     * It does not check whether the whole amount would fit.
     */
    public boolean currentPageHasSpace(BackpackSession session, ItemStack item) {
        if (ItemUtil.isEmpty(item) || isForbiddenDeposit(session, item)) {
            return false;
        }
        saveVisiblePage(session);
        // Page bounds in contents indices, e.g. page 2 with pageSize 27 gives 27..53, with the end
        // clamped to the contents length.
        int start = (session.getPage() - 1) * session.pageSize();
        int end = Math.min(start + session.pageSize(), session.getInstance().getContents().length);
        for (int i = start; i < end; i++) {
            ItemStack stored = session.getInstance().getContents()[i];
            if (ItemUtil.isEmpty(stored)) {
                return true;
            }
            if (ItemStackData.matchesIgnoringAmount(stored, item) && stored.getAmount() < stored.getMaxStackSize()) {
                return true;
            }
        }
        return false;
    }

    /**
     * All-or-nothing insertion into a working copy, which replaces the instance contents only if
     * every item was placed.
     */
    private StorageInsertResult insert(BackpackSession session, ItemStack source) {
        if (isForbiddenDeposit(session, source)) {
            return StorageInsertResult.failed();
        }
        ItemStack[] working = cloneContents(session.getInstance().getContents());
        ItemStack moving = source.clone();
        int firstChanged = -1;
        // First pass: tops up matching stacks in index order across all pages before any empty
        // slot is used.
        for (int i = 0; i < working.length && moving.getAmount() > 0; i++) {
            ItemStack stored = working[i];
            if (ItemUtil.isEmpty(stored) || !ItemStackData.matchesIgnoringAmount(stored, moving)) {
                continue;
            }
            int space = stored.getMaxStackSize() - stored.getAmount();
            if (space <= 0) {
                continue;
            }
            int move = Math.min(space, moving.getAmount());
            stored.setAmount(stored.getAmount() + move);
            moving.setAmount(moving.getAmount() - move);
            if (firstChanged < 0) {
                firstChanged = i;
            }
        }
        // Second pass: empty slots in the order set by the type's search mode.
        for (int i : emptySlotOrder(session)) {
            if (moving.getAmount() <= 0) {
                break;
            }
            if (!ItemUtil.isEmpty(working[i])) {
                continue;
            }
            // Each new stack is capped at the max stack size, e.g. 20 of a 16-max item fills one
            // slot with 16 and the next empty slot with 4.
            int move = Math.min(moving.getMaxStackSize(), moving.getAmount());
            ItemStack placed = moving.clone();
            placed.setAmount(move);
            working[i] = placed;
            moving.setAmount(moving.getAmount() - move);
            if (firstChanged < 0) {
                firstChanged = i;
            }
        }
        // A zero-amount source changes no slot, so firstChanged stays -1 and the call fails.
        if (moving.getAmount() <= 0 && firstChanged >= 0) {
            session.getInstance().setContents(working);
            // Converts the index to 1-based page and slot, e.g. index 30 with pageSize 27 gives
            // page 2, slot 4.
            return new StorageInsertResult(true, (firstChanged / session.pageSize()) + 1, (firstChanged % session.pageSize()) + 1);
        }
        return StorageInsertResult.failed();
    }

    /**
     * Unlike insert, this writes straight into the given array, keeps whatever fits, does no
     * forbidden check and fills empty slots from index 0. It returns the count placed, e.g. 64
     * minus 10 left over gives 54.
     */
    private int insertPartial(ItemStack[] contents, ItemStack moving) {
        int before = moving.getAmount();
        for (ItemStack stored : contents) {
            if (moving.getAmount() <= 0) {
                break;
            }
            if (ItemUtil.isEmpty(stored) || !ItemStackData.matchesIgnoringAmount(stored, moving)) {
                continue;
            }
            int space = stored.getMaxStackSize() - stored.getAmount();
            if (space <= 0) {
                continue;
            }
            int move = Math.min(space, moving.getAmount());
            stored.setAmount(stored.getAmount() + move);
            moving.setAmount(moving.getAmount() - move);
        }
        for (int i = 0; i < contents.length && moving.getAmount() > 0; i++) {
            if (ItemUtil.isEmpty(contents[i])) {
                int move = Math.min(moving.getMaxStackSize(), moving.getAmount());
                ItemStack placed = moving.clone();
                placed.setAmount(move);
                contents[i] = placed;
                moving.setAmount(moving.getAmount() - move);
            }
        }
        return before - moving.getAmount();
    }

    /**
     * Clones each stack so that edits to the working array leave the instance's array untouched
     * until setContents; null slots stay null.
     */
    private ItemStack[] cloneContents(ItemStack[] contents) {
        ItemStack[] clone = new ItemStack[contents.length];
        for (int i = 0; i < contents.length; i++) {
            clone[i] = contents[i] == null ? null : contents[i].clone();
        }
        return clone;
    }

    // Order in which empty slots are tried, depending on the type's auto-place search mode
    private List<Integer> emptySlotOrder(BackpackSession session) {
        int total = session.getInstance().getContents().length;
        int pageSize = session.pageSize();
        int currentStart = (session.getPage() - 1) * pageSize;
        int currentEnd = Math.min(currentStart + pageSize, total);
        List<Integer> order = new ArrayList<>();
        StorageSearchMode mode = session.getType().getAutoPlaceSearchMode();
        // CURRENT_PAGE_ONLY uses only the current page, e.g. 27..53 on page 2 of 27-slot pages.
        if (mode == StorageSearchMode.CURRENT_PAGE_ONLY) {
            addRange(order, currentStart, currentEnd);
            return order;
        }
        // Current page first, then the pages after it, then wrapping to the start, e.g. 27..53,
        // 54..80, 0..26 for page 2 of 3.
        if (mode == StorageSearchMode.FIRST_EMPTY_AFTER_CURRENT_PAGE) {
            addRange(order, currentStart, currentEnd);
            addRange(order, currentEnd, total);
            addRange(order, 0, currentStart);
            return order;
        }
        // Any other mode scans every slot from index 0.
        addRange(order, 0, total);
        return order;
    }

    /**
     * Half-open range, which adds nothing when start >= end, such as currentStart 0 on page 1.
     */
    private void addRange(List<Integer> order, int start, int end) {
        for (int i = start; i < end; i++) {
            order.add(i);
        }
    }

    /**
     * Sends nothing when the feature is off or the message renders blank. The action bar is on by
     * default, chat is off by default, and both can fire.
     */
    private void sendAutoPlaceFeedback(Player player, StorageInsertResult result) {
        if (!config.bool("settings.auto-place-feedback.enabled", true)) {
            return;
        }
        Map<String, String> placeholders = Map.of(
                "page", String.valueOf(result.page()),
                "slot", String.valueOf(result.slot())
        );
        if (lang.isBlank("auto-place-success", placeholders)) {
            return;
        }
        if (config.bool("settings.auto-place-feedback.actionbar", true)) {
            player.sendActionBar(lang.component("auto-place-success", placeholders));
        }
        if (config.bool("settings.auto-place-feedback.chat", false)) {
            lang.send(player, "auto-place-success", placeholders);
        }
    }

    /**
     * The reverse of saveVisiblePage: it writes the current page from contents into the view
     * slots, and does nothing when no inventory exists.
     */
    private void redrawStorage(BackpackSession session) {
        Inventory inventory = session.getInventory();
        if (inventory == null) {
            return;
        }
        ItemStack[] pageItems = BackpackStorage.page(session.getInstance().getContents(), session.getPage(), session.pageSize());
        for (int i = 0; i < session.pageSize(); i++) {
            inventory.setItem(i, pageItems[i]);
        }
    }
}
