package com.ixrorex.cyanotype.client;

import java.util.HashMap;
import java.util.Map;

/** Cached per-item lookups of whether a stack falls under a lock pattern,
 *  so repeated checks stay cheap. */
public final class ClientLocks {
    /** Per-item results: any lock matches, and a recipe-blocking lock matches. */
    private static final Map<net.minecraft.class_1792, Boolean> CACHE = new HashMap<>();
    /**
     * Results are keyed by item, not by stack, so a pattern that depends on other parts of a stack
     * is reduced to the first stack of that item seen.
     */
    private static final Map<net.minecraft.class_1792, Boolean> RECIPE_CACHE = new HashMap<>();
    private ClientLocks() {}

    /** Clears both caches; needed whenever the lock table changes. */
    public static void invalidate() { CACHE.clear(); RECIPE_CACHE.clear(); }

    /** True if a lock pattern with the recipe flag (1) matches the stack. */
    public static boolean isRecipeLocked(net.minecraft.class_1799 stack) {
        if (ClientData.LOCKS.isEmpty() || stack.method_7960()) return false;
        // A cached FALSE is stored as well, so items with no match also skip the scan on later
        // calls.
        Boolean b = RECIPE_CACHE.get(stack.method_7909());
        if (b == null) {
            b = Boolean.FALSE;
            for (String[] l : ClientData.LOCKS) {
                if (com.ixrorex.cyanotype.data.Restriction.has(flagsOf(l), com.ixrorex.cyanotype.data.Restriction.RECIPE)
                        && com.ixrorex.cyanotype.data.LockManager.matches(l[0], stack)) { b = Boolean.TRUE; break; }
            }
            RECIPE_CACHE.put(stack.method_7909(), b);
        }
        return b;
    }

    /** Sorted, ';'-joined patterns of all locks carrying the recipe flag. */
    public static String recipeSignature() {
        var s = new java.util.ArrayList<String>();
        for (String[] l : ClientData.LOCKS)
            if (com.ixrorex.cyanotype.data.Restriction.has(flagsOf(l), com.ixrorex.cyanotype.data.Restriction.RECIPE))
                s.add(l[0]);
        // Sorting makes the signature depend only on which patterns are present, not on their
        // order in the table.
        java.util.Collections.sort(s);
        return String.join(";", s);
    }

    /** Flags of a lock row; 1 when the field is missing or not a number. */
    private static int flagsOf(String[] l) {
        // A row with no third field or a non-number there counts as flag 1, so it blocks recipes.
        try { return l.length > 2 ? Integer.parseInt(l[2]) : 1; }
        catch (NumberFormatException e) { return 1; }
    }

    /** True if any lock pattern matches the stack. */
    public static boolean isLocked(net.minecraft.class_1799 stack) {
        if (ClientData.LOCKS.isEmpty() || stack.method_7960()) return false;
        // The result stays cached until invalidate is called, so it is not recomputed when locks
        // change in between.
        Boolean b = CACHE.get(stack.method_7909());
        if (b == null) {
            b = Boolean.FALSE;
            for (String[] l : ClientData.LOCKS) {
                if (com.ixrorex.cyanotype.data.LockManager.matches(l[0], stack)) { b = Boolean.TRUE; break; }
            }
            CACHE.put(stack.method_7909(), b);
        }
        return b;
    }
}
