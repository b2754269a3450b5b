/*
 * Builds and runs a 27-slot upgrade screen for an open backpack session. `plan` turns the
 * session's type into an `UpgradePlan`. The plan is either an internal level step within the same
 * type or a chain step to another type, and null means no upgrade is possible. `open` and
 * `attemptUpgrade` both turn that null into a chat message. `open` previews the costs, and
 * `handleClick` sends slot 13 to `attemptUpgrade` and slot 15 back to the backpack.
 * `attemptUpgrade` fires a cancellable event, then checks and withdraws costs, and only after that
 * changes the instance and rewrites the carrier item.
 */
package hu.evviro.vbackpacks.gui;

import hu.evviro.vbackpacks.api.ApiBackpackMapper;
import hu.evviro.vbackpacks.api.event.BackpackUpgradeEvent;
import hu.evviro.vbackpacks.backpack.BackpackLevel;
import hu.evviro.vbackpacks.backpack.BackpackManager;
import hu.evviro.vbackpacks.backpack.BackpackSession;
import hu.evviro.vbackpacks.backpack.BackpackType;
import hu.evviro.vbackpacks.backpack.BackpackUpgradeType;
import hu.evviro.vbackpacks.backpack.RequiredItem;
import hu.evviro.vbackpacks.backpack.UpgradeCostType;
import hu.evviro.vbackpacks.config.LangManager;
import hu.evviro.vbackpacks.cost.CostCheckResult;
import hu.evviro.vbackpacks.cost.CostRequirement;
import hu.evviro.vbackpacks.cost.CostWithdrawResult;
import hu.evviro.vbackpacks.cost.UpgradeCostService;
import hu.evviro.vbackpacks.hook.VaultHook;
import hu.evviro.vbackpacks.item.BackpackItemFactory;
import hu.evviro.vbackpacks.util.TextFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class UpgradeGui {
    private final BackpackManager manager; private final LangManager lang; private final TextFormatter formatter; private final GuiItems guiItems; private final VaultHook vaultHook; private final BackpackItemFactory itemFactory; private final UpgradeCostService costService;
    public UpgradeGui(BackpackManager manager, LangManager lang, TextFormatter formatter, GuiItems guiItems, VaultHook vaultHook, BackpackItemFactory itemFactory, UpgradeCostService costService){this.manager=manager;this.lang=lang;this.formatter=formatter;this.guiItems=guiItems;this.vaultHook=vaultHook;this.itemFactory=itemFactory;this.costService=costService;}
    public void open(Player player, BackpackSession session){
        UpgradePlan plan=plan(session);
        if(plan==null){lang.send(player,session.getType().getUpgradeType()==BackpackUpgradeType.TYPE_CHAIN?"upgrade-max-chain":"upgrade-disabled");return;}
        // The `UpgradeHolder` carries the session on the inventory, so click handling can find the
        // session for this screen.
        Inventory inv=Bukkit.createInventory(new UpgradeHolder(session),27,formatter.component(lang.text("gui.upgrade-title",Map.of("backpack_name",plainBackpackName(session)))));
        // Filler goes in first so the later `setItem` calls for slots 11, 13 and 15 overwrite it.
        for(int i=0;i<inv.getSize();i++) inv.setItem(i,guiItems.filler());
        // This check only drives the preview (lore and button colour); `attemptUpgrade` runs its
        // own check when the player confirms.
        CostCheckResult check=costService.check(player,plan.costs); inv.setItem(11,details(plan,check));
        inv.setItem(13,check.success()?guiItems.buttonWithLoreKey(Material.LIME_CONCRETE,"gui.confirm","gui-lore.confirm",Map.of()):guiItems.buttonWithLoreKey(Material.RED_CONCRETE,"gui.requirements-missing","gui-lore.missing",Map.of()));
        inv.setItem(15,guiItems.buttonWithLoreKey(Material.BARRIER,"gui.back","gui-lore.back",Map.of()));player.openInventory(inv);
    }
    /**
     * Clicks on any slot other than 13 or 15 do nothing; "back" reopens the backpack from its
     * carrier item.
     */
    public void handleClick(Player player, BackpackSession session, int slot){if(slot==13)attemptUpgrade(player,session);else if(slot==15)manager.open(player,session.getCarrierItem());}
    /**
     * In chain mode the "max" placeholder is the fixed text "4". The storage line joins the slot
     * counts with an arrow, e.g. 1 page of 6 rows to 2 pages gives "54 → 108". The cost lines come
     * from the same check result that chose the button.
     */
    private ItemStack details(UpgradePlan plan, CostCheckResult check){ItemStack item=guiItems.named(plan.chain?Material.SMITHING_TABLE:Material.NETHER_STAR,lang.raw("gui.upgrade"));List<Component> lore=new ArrayList<>();if(plan.chain){lore.add(formatter.component(lang.text("gui.chain-level",Map.of("current",String.valueOf(plan.currentLevel),"max","4"))));lore.add(formatter.component(lang.text("gui.next-backpack",Map.of("backpack",displayBackpackName(plan.targetType,plan.nextLevel,plan.nextPages)))));}else{lore.add(formatter.component(lang.text("gui.current-level",Map.of("level",String.valueOf(plan.currentLevel)))));lore.add(formatter.component(lang.text("gui.next-level",Map.of("level",String.valueOf(plan.nextLevel)))));}lore.add(Component.empty());lore.add(formatter.component(lang.text("gui.pages",Map.of("current",String.valueOf(plan.currentPages),"next",String.valueOf(plan.nextPages)))));lore.add(formatter.component(lang.text("gui.storage",Map.of("slots",plan.currentSlots()+" → "+plan.nextSlots()))));lore.add(Component.empty());lore.addAll(costService.displayLines(check,formatter));item.editMeta(meta->meta.lore(lore));return item;}
    private String displayBackpackName(BackpackType type,int level,int pages){
        // Resolves placeholders for a type that may not be the session's own, so slots use that
        // type's rows: level 4, 2 pages, 3 rows gives "IV", "2" and "54".
        String raw=type.getName().replace("{level}",String.valueOf(level)).replace("{level_roman}",roman(level)).replace("{pages}",String.valueOf(pages)).replace("{slots}",String.valueOf(pages*type.getRows()*9));
        return formatter.plain(raw);
    }
    public void attemptUpgrade(Player player, BackpackSession session){
        // Either permission alone is enough.
        if(!player.hasPermission("vbackpacks.upgrade") && !player.hasPermission("vbackpacks.admin")){lang.send(player,"upgrade-no-permission");return;}
        // The plan is rebuilt at click time instead of reused from `open`, so it reflects the
        // instance's current level and type.
        UpgradePlan plan=plan(session);if(plan==null){lang.send(player,session.getType().getUpgradeType()==BackpackUpgradeType.TYPE_CHAIN?"upgrade-max-chain":"upgrade-disabled");return;}
        // The event fires before any cost is checked or taken; a cancelled event returns without a
        // message and without charging anything.
        var event=new BackpackUpgradeEvent(player,ApiBackpackMapper.data(session.getInstance(),session.getType()),plan.currentType.getId(),plan.targetType.getId(),plan.currentLevel,plan.nextLevel,plan.chain);Bukkit.getPluginManager().callEvent(event);if(event.isCancelled())return;
        CostCheckResult check=costService.check(player,plan.costs);
        if(!check.success()){lang.send(player,check.failureMessageKey());return;}
        // The withdraw can still fail after a passing check; in either failure the instance is
        // left unchanged.
        CostWithdrawResult withdraw=costService.withdraw(player,plan.costs);if(!withdraw.success()){lang.send(player,withdraw.failureMessageKey());return;}
        // A chain upgrade switches the instance to the target type's id, chain level and fixed
        // page count. It then rewrites the carrier with the target type, so the item takes the
        // target's material and name, and opens the rewritten item.
        if(plan.chain){session.getInstance().setType(plan.targetType.getId());session.getInstance().setLevel(plan.targetType.getChainLevel());session.getInstance().setPages(plan.targetType.getFixedPages());ItemStack carrier=manager.writeCarrier(player,session,plan.targetType);lang.send(player,"upgrade-chain-success",Map.of("backpack",displayBackpackName(plan.targetType,plan.nextLevel,plan.nextPages)));manager.open(player,carrier);return;}
        // An internal upgrade keeps the type and only raises level and pages before rewriting the
        // carrier with the same type.
        session.getInstance().setLevel(plan.nextLevel);session.getInstance().setPages(plan.nextPages);ItemStack carrier=manager.writeCarrier(player,session,session.getType());lang.send(player,"upgrade-success");manager.open(player,carrier);
    }
    /**
     * Returns null when upgrades are off, the current level is not upgradeable, its next level is
     * not configured, a chain type is disabled or its target is blank or unknown, or the upgrade
     * type is neither mode. Costs always come from the current level or type, not the target.
     * Example: internal level 2 whose next level 3 exists gives a plan 2→3 with pages from both
     * levels and level 2's costs.
     */
    private UpgradePlan plan(BackpackSession session){BackpackType type=session.getType();if(!type.isAllowUpgrade())return null;if(type.getUpgradeType()==BackpackUpgradeType.INTERNAL_LEVEL){BackpackLevel current=type.level(session.getInstance().getLevel());if(!current.isUpgradeEnabled()||!type.getLevels().containsKey(current.getNextLevel()))return null;BackpackLevel next=type.level(current.getNextLevel());return new UpgradePlan(false,type,type,current.getLevel(),next.getLevel(),current.getPages(),next.getPages(),current.getCostType(),current.getMoneyCost(),current.getRequiredItems(),current.getCosts());}if(type.getUpgradeType()==BackpackUpgradeType.TYPE_CHAIN){if(!type.isUpgradeEnabled())return null;String target=type.getTargetBackpack();if(target==null||target.isBlank())return null;BackpackType targetType=manager.type(target).orElse(null);if(targetType==null)return null;return new UpgradePlan(true,type,targetType,type.getChainLevel(),targetType.getChainLevel(),type.getFixedPages(),targetType.getFixedPages(),type.getCostType(),type.getMoneyCost(),type.getRequiredItems(),type.getCosts());}return null;}
    private String plainBackpackName(BackpackSession session){
        // Unlike `displayBackpackName`, slots here use the session's `pageSize()` and the
        // instance's own level and pages.
        String raw=session.getType().getName().replace("{level}",String.valueOf(session.getInstance().getLevel())).replace("{level_roman}",roman(session.getInstance().getLevel())).replace("{pages}",String.valueOf(session.getInstance().getPages())).replace("{slots}",String.valueOf(session.getInstance().getPages()*session.pageSize()));
        return formatter.plain(raw);
    }
    /**
     * Only 1 to 10 map to numerals; any other value, such as 11 or 0, is returned as plain digits.
     */
    private String roman(int value){return switch(value){case 1->"I";case 2->"II";case 3->"III";case 4->"IV";case 5->"V";case 6->"VI";case 7->"VII";case 8->"VIII";case 9->"IX";case 10->"X";default->String.valueOf(value);};}
    /**
     * Current slots use the current type's rows and next slots the target type's rows, so a chain
     * step across types with different row counts is shown correctly.
     */
    private record UpgradePlan(boolean chain,BackpackType currentType,BackpackType targetType,int currentLevel,int nextLevel,int currentPages,int nextPages,UpgradeCostType costType,double moneyCost,List<RequiredItem> requiredItems,CostRequirement costs){int currentSlots(){return currentPages*currentType.getRows()*9;}int nextSlots(){return nextPages*targetType.getRows()*9;}}
    /**
     * Serves as a marker on the inventory carrying the session; callers read it through
     * `session()`, and `getInventory` returns null.
     */
    public static class UpgradeHolder implements InventoryHolder{private final BackpackSession session;public UpgradeHolder(BackpackSession session){this.session=session;}public BackpackSession session(){return session;}@Override public Inventory getInventory(){return null;}}
}
