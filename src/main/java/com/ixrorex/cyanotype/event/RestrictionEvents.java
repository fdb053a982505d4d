package com.ixrorex.cyanotype.event;

import com.ixrorex.cyanotype.data.RecipeLocks;
import com.ixrorex.cyanotype.data.Restriction;
import com.ixrorex.cyanotype.platform.Platform;
import com.ixrorex.cyanotype.util.ItemHandlerModifiable;
import com.ixrorex.cyanotype.util.ItemUtil;

import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_3222;
import net.minecraft.class_3908;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Enforces the restrictions reported by {@link RecipeLocks}. Covers:
 *  - right click on a restricted block, or on a block that opens a menu;
 *  - right click with a restricted item;
 *  - breaking it;
 *  - placing it;
 *  - picking it up and looting it;
 *  - throwing it out (tossed stacks are given back);
 *  - wearing it (armor slots and worn extras), via a periodic equip check.
 * The message names the locking tree.
 */
public final class RestrictionEvents {

    private RestrictionEvents() {}

    /** Action bits for the {@link RecipeLocks#restrictedBlock} / {@link RecipeLocks#restrictedItem} masks. */
    private static final int RIGHT_CLICK_BLOCK = Restriction.INTERACT;
    private static final int RIGHT_CLICK_ITEM = Restriction.USE;
    private static final int BREAK = Restriction.BREAK;
    private static final int BLOCK_OPEN = Restriction.GUI;
    private static final int PLACE = Restriction.PLACE;
    private static final int INVENTORY_USE = Restriction.PICKUP;
    private static final int LOOT_CHANCE = Restriction.LOOT;
    private static final int THROW = Restriction.DROP;
    private static final int EQUIP = Restriction.EQUIP;

    /** Tick on which each player was last shown the message. */
    private static final Map<class_3222, Integer> LAST_TOLD = new WeakHashMap<>();

    /** Right click on a block: the block itself, its menu, then the held item. */
    public static boolean onRightClickBlock(class_1657 player, class_1937 level, class_2338 pos, class_1799 held) {
        // Only server players are checked; client calls and non-player users are never blocked
        // here.
        if (!(player instanceof class_3222 sp) || level.field_9236) {
            return false;
        }
        class_2680 st = level.method_8320(pos);
        String by = RecipeLocks.restrictedBlock(sp, RIGHT_CLICK_BLOCK, st);
        // The open bit is tested only when the block itself passed, is not air, and has a menu.
        if (by == null && !st.method_26215() && opensMenu(level, pos, st)) {
            // Blocks that open a menu are also checked against the open bit.
            by = RecipeLocks.restrictedBlock(sp, BLOCK_OPEN, st);
        }
        // The held item is checked last, so a block restriction wins the message.
        if (by == null) {
            by = RecipeLocks.restrictedItem(sp, RIGHT_CLICK_ITEM, held);
        }
        if (by != null) {
            tell(sp, by);
            return true;
        }
        return false;
    }

    private static boolean opensMenu(class_1937 level, class_2338 pos, class_2680 st) {
        class_2586 be = level.method_8321(pos);
        // A block entity that provides a menu counts even when the block state offers none.
        if (be instanceof class_3908) {
            return true;
        }
        class_3908 mi = st.method_26196(level, pos);
        return mi != null;
    }

    public static boolean onRightClickItem(class_1657 player, class_1937 level, class_1799 held) {
        if (player instanceof class_3222 sp && !level.field_9236) {
            String by = RecipeLocks.restrictedItem(sp, RIGHT_CLICK_ITEM, held);
            if (by != null) {
                tell(sp, by);
                return true;
            }
        }
        return false;
    }

    public static boolean onBreak(class_1657 player, class_2680 state) {
        if (player instanceof class_3222 sp) {
            String by = RecipeLocks.restrictedBlock(sp, BREAK, state);
            if (by != null) {
                tell(sp, by);
                return true;
            }
        }
        return false;
    }

    /** Placement of a restricted block by a player. */
    public static boolean onPlace(class_1297 placer, class_2680 placed) {
        if (placer instanceof class_3222 sp) {
            String by = RecipeLocks.restrictedBlock(sp, PLACE, placed);
            if (by != null) {
                tell(sp, by);
                return true;
            }
        }
        return false;
    }

    /** Whether a player may not pick up this stack. */
    public static boolean pickupBlocked(class_1657 player, class_1799 s) {
        return player instanceof class_3222 sp && RecipeLocks.restrictedItem(sp, INVENTORY_USE, s) != null;
    }

    /** Whether a player may not loot this stack. */
    public static boolean lootBlocked(class_1297 looter, class_1799 s) {
        return looter instanceof class_3222 sp
                && RecipeLocks.restrictedItem(sp, LOOT_CHANCE, s) != null;
    }

    /** Throwing a restricted stack: a copy is given back and the message shows. */
    public static boolean onToss(class_1657 player, class_1799 s) {
        // Dead players are not checked, so their drops are never duplicated.
        if (player instanceof class_3222 sp && sp.method_5805()) {
            String by = RecipeLocks.restrictedItem(sp, THROW, s);
            if (by == null) {
                return false;
            }
            // A copy is given back because the caller cancels the toss and the original stack may
            // be discarded.
            ItemUtil.give(sp, s.method_7972());
            tell(sp, by);
            return true;
        }
        return false;
    }

    /**
     * Moves restricted items out of the armor slots and the worn extras back into
     * the player's inventory.
     */
    public static void enforceEquip(class_3222 sp) {
        // Cheap early exit keeps this periodic check free while no locks exist.
        if (!RecipeLocks.anyLocks()) {
            return;
        }
        for (class_1304 es : class_1304.values()) {
            // Only armor-type slots; hands are handled by the use checks instead.
            if (es.method_5925() != class_1304.class_1305.field_6178) {
                continue;
            }
            class_1799 s = sp.method_6118(es);
            if (s.method_7960()) {
                continue;
            }
            String by = RecipeLocks.restrictedItem(sp, EQUIP, s);
            if (by != null) {
                // The slot is cleared before the stack is given back, so the item exists in one
                // place only.
                sp.method_5673(es, class_1799.field_8037);
                ItemUtil.give(sp, s);
                tell(sp, by);
            }
        }
        // Errors from the extras integration are swallowed so armor enforcement above still counts
        // as done.
        try {
            ItemHandlerModifiable inv = Platform.wornExtras(sp);
            if (inv == null) {
                return;
            }
            for (int i = 0; i < inv.getSlots(); i++) {
                class_1799 s = inv.getStackInSlot(i);
                if (s.method_7960()) {
                    continue;
                }
                String by = RecipeLocks.restrictedItem(sp, EQUIP, s);
                if (by != null) {
                    inv.setStackInSlot(i, class_1799.field_8037);
                    ItemUtil.give(sp, s);
                    tell(sp, by);
                }
            }
        } catch (RuntimeException ignored) {}
    }

    /** Throttled message, shown on the action bar. */
    private static void tell(class_3222 sp, String by) {
        // Shown at most once every 10 ticks per player, so repeated blocking in a burst does not
        // spam the action bar.
        Integer last = LAST_TOLD.get(sp);
        if (last == null || sp.field_6012 - last >= 10 || sp.field_6012 < last) {
            LAST_TOLD.put(sp, sp.field_6012);
            sp.method_7353(class_2561.method_43469("message.cyanotype.restricted", by)
                    .method_27692(class_124.field_1061), true);
        }
    }
}
