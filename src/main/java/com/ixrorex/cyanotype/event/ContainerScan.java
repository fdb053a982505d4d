package com.ixrorex.cyanotype.event;

import com.ixrorex.cyanotype.data.MachineRes;
import com.ixrorex.cyanotype.platform.Platform;
import com.ixrorex.cyanotype.util.ItemHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1533;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2586;
import net.minecraft.class_2818;
import net.minecraft.class_3218;
import net.minecraft.class_9276;
import net.minecraft.class_9288;
import net.minecraft.class_9334;

/**
 * Counts/consumes items in inventories (via {@link Platform#itemStorageAt}) and item frames
 * within a radius of a position. Only loaded chunks are scanned. With nesting enabled, items
 * inside containers are counted up to two levels deep.
 */
public final class ContainerScan {
    private ContainerScan() {
    }

    /**
     * Clamps any requested radius into 1..16 blocks, so zero or negative becomes 1 and 100 becomes
     * 16.
     */
    public static int clampRadius(int r) {
        return Math.max(1, Math.min(16, r));
    }

    /**
     * Collect item handlers + item frames within radius (loaded chunks only).
     * Handlers exposing the same inventory are only added once.
     */
    private static void collect(class_3218 level, class_2338 c, int r, List<ItemHandler> handlers, List<class_1533> frames) {
        // Chunk columns are 16 wide, so the shift maps block X to chunk X; e.g. center 30 with
        // radius 5 spans blocks 25..35, which are chunks 1..2.
        for (int cx = (c.method_10263() - r) >> 4; cx <= (c.method_10263() + r) >> 4; cx++) {
            for (int cz = (c.method_10260() - r) >> 4; cz <= (c.method_10260() + r) >> 4; cz++) {
                // Only already-loaded chunks are returned; a null result means the chunk is not
                // loaded, and the scan skips it.
                class_2818 ch = level.method_14178().method_21730(cx, cz);
                if (ch == null) continue;
                for (Map.Entry<class_2338, class_2586> en : ch.method_12214().entrySet()) {
                    class_2338 p = en.getKey();
                    // The center block itself is excluded, and the square-cube chunk area is cut
                    // down to a sphere of radius r.
                    if (p.equals(c) || p.method_10262(c) > (double) r * r) continue;
                    ItemHandler h = Platform.itemStorageAt(level, p);
                    if (h == null) continue;
                    // Two handlers over one inventory, such as both halves of a double chest,
                    // would otherwise be counted twice.
                    boolean dup = false;
                    for (ItemHandler o : handlers) {
                        if (sameInventory(o, h)) {
                            dup = true;
                            break;
                        }
                    }
                    if (!dup) handlers.add(h);
                }
            }
        }
        // Frames are gathered from an axis-aligned box first and then filtered to the same sphere
        // as measured from the center of the block.
        frames.addAll(level.method_8390(class_1533.class, new class_238(c).method_1014(r),
                f -> f.method_5649(c.method_10263() + 0.5, c.method_10264() + 0.5, c.method_10260() + 0.5)
                        <= (double) r * r));
    }

    /** True when both handlers expose the same slots, not all of them empty. Two empty
     *  inventories are never treated as the same one. */
    private static boolean sameInventory(ItemHandler a, ItemHandler b) {
        // A handler that is identical to itself always counts as the same, even when it is empty.
        if (a == b) return true;
        if (a.getSlots() != b.getSlots() || a.getSlots() == 0) return false;
        boolean anyReal = false;
        for (int i = 0; i < a.getSlots(); i++) {
            class_1799 x = a.getStackInSlot(i), y = b.getStackInSlot(i);
            // Handlers backed by live stacks must share the very same stack objects. Others must
            // share the very same slots, since two inventories can hold equal stacks.
            boolean eq = a.realStacks() && b.realStacks() ? x == y
                    : a.slotIdentity(i) == b.slotIdentity(i);
            if (!eq) return false; // any differing slot ⇒ two distinct inventories
            if (!x.method_7960()) anyReal = true;
        }
        // Matching inventories that are all empty stay distinct, so separate empty chests are
        // never merged.
        return anyReal;
    }

    public static int count(class_3218 level, class_2338 center, int radius, String pattern, boolean nested) {
        int r = clampRadius(radius);
        List<ItemHandler> hs = new ArrayList<>();
        List<class_1533> frames = new ArrayList<>();
        collect(level, center, r, hs, frames);
        int n = 0;
        for (ItemHandler h : hs)
            for (int i = 0; i < h.getSlots(); i++)
                n += countStack(h.getStackInSlot(i), pattern, nested ? 2 : 0);
        for (class_1533 f : frames) n += countStack(f.method_6940(), pattern, nested ? 2 : 0);
        return n;
    }

    private static int countStack(class_1799 s, String pattern, int depth) {
        if (s.method_7960()) return 0;
        // A stack that matches is counted whole and is not searched further, so its contents are
        // never counted twice.
        if (MachineRes.itemMatches(pattern, s)) return s.method_7947();
        if (depth <= 0) return 0;
        int n = 0;
        class_9288 cont = s.method_57824(class_9334.field_49622);
        if (cont != null) for (class_1799 in : cont.method_59714()) n += countStack(in, pattern, depth - 1);
        class_9276 bundle = s.method_57824(class_9334.field_49650);
        if (bundle != null) for (class_1799 in : bundle.method_57421()) n += countStack(in, pattern, depth - 1);
        ItemHandler cap = Platform.itemStorageOf(s); // stacks exposing their own inventory
        // An item's own storage is skipped when it already has container contents, which avoids
        // reading the same items through two paths.
        if (cap != null && cont == null)
            for (int i = 0; i < cap.getSlots(); i++) n += countStack(cap.getStackInSlot(i), pattern, depth - 1);
        return n;
    }

    /** Consume {@code count} of the pattern; returns how many were actually removed. */
    public static int consume(class_3218 level, class_2338 center, int radius, String pattern, int count) {
        int r = clampRadius(radius);
        List<ItemHandler> hs = new ArrayList<>();
        List<class_1533> frames = new ArrayList<>();
        collect(level, center, r, hs, frames);
        int left = count;
        for (ItemHandler h : hs)
            for (int i = 0; i < h.getSlots() && left > 0; i++) {
                class_1799 s = h.getStackInSlot(i);
                if (s.method_7960() || !MachineRes.itemMatches(pattern, s)) continue;
                // The amount actually extracted is subtracted, which may be less than was asked
                // for.
                left -= h.extractItem(i, Math.min(left, s.method_7947()), false).method_7947();
            }
        for (class_1533 f : frames) {
            if (left <= 0) break;
            class_1799 s = f.method_6940();
            if (s.method_7960() || !MachineRes.itemMatches(pattern, s)) continue;
            // A frame's whole stack is removed even when it holds more than is needed, so left can
            // drop below zero.
            left -= s.method_7947();
            f.method_6935(class_1799.field_8037);
        }
        // Clamping left at zero caps the result at count, even when a frame gave up extra items.
        return count - Math.max(0, left);
    }
}
