package com.ixrorex.cyanotype.data;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2512;
import net.minecraft.class_2520;
import net.minecraft.class_2522;
import net.minecraft.class_7225;

/**
 * Item matching with an optional component filter. The filter is an SNBT compound
 * compared against the stack's serialised "components" compound. Matching is
 * "contains", not "equals": the stack's components only have to contain the
 * filter, any extra components are allowed.
 */
public final class AdvItem {
    private AdvItem() {}

    // SNBT parse cache, keyed by the trimmed filter string.
    private static final Map<String, class_2487> PARSED = new HashMap<>();

    // Sentinel for "snbt was present but unparseable", so broken config never matches.
    private static final class_2487 BAD = new class_2487();

    private static class_2487 filter(String snbt) {
        // Null and whitespace-only filters both count as "no filter".
        String s = snbt == null ? "" : snbt.trim();
        if(s.isEmpty()) return null; // no filter
        synchronized(PARSED) {
            class_2487 f = PARSED.get(s);
            if(f == null) {
                // Any parse failure is cached as BAD, so a broken filter is parsed once and then
                // always fails to match.
                try { f = class_2522.method_10718(s); } catch(Exception e) { f = BAD; }
                // The whole cache is dropped once it holds more than 256 entries, which bounds its
                // memory when there are many distinct filters.
                if(PARSED.size() > 256) PARSED.clear();
                PARSED.put(s, f);
            }
            return f == BAD ? BAD : f;
        }
    }

    /** True if {@code stack}'s item matches the pattern AND its components contain the filter. */
    public static boolean matches(String pattern, String componentFilter, class_1799 stack, class_7225.class_7874 reg) {
        if(stack.method_7960() || !MachineRes.itemMatches(pattern, stack)) return false;
        class_2487 f = filter(componentFilter);
        if(f == null) return true; // no filter: identical to plain item matching
        // A filter that failed to parse matches nothing, even when the item pattern matches.
        if(f == BAD) return false;
        try {
            class_2520 full = stack.method_57358(reg);
            // A stack with no "components" entry is compared against an empty compound, so it
            // matches only an empty filter.
            class_2487 comps = full instanceof class_2487 tag ? tag.method_10562("components") : new class_2487();
            // The final true argument enables list-contains comparison, so a list in the filter
            // only needs to be a subset of the stack's list.
            return class_2512.method_10687(f, comps, true);
        } catch(RuntimeException e) {
            return false; // unencodable stack can't satisfy any filter
        }
    }

    /** Sum of matching stack sizes across the inventory. */
    public static int count(class_1657 p, NodeTask t) {
        if(p == null) return 0;
        int n = 0;
        class_1661 inv = p.method_31548();
        for(int i = 0; i < inv.method_5439(); i++) {
            class_1799 s = inv.method_5438(i);
            // arg(0) is the item pattern and arg(2) is the component filter; consume reads the
            // same arguments, so it removes exactly what this counts.
            if(matches(t.arg(0), t.arg(2), s, p.method_56673())) n += s.method_7947();
        }
        return n;
    }

    /** Remove up to {@code count} matching items. */
    public static void consume(class_1657 p, NodeTask t, int count) {
        int left = count;
        class_1661 inv = p.method_31548();
        // Removal stops as soon as the requested count is met; if the player has fewer matching
        // items, whatever matched is removed and nothing is reported.
        for(int i = 0; i < inv.method_5439() && left > 0; i++) {
            class_1799 s = inv.method_5438(i);
            if(!matches(t.arg(0), t.arg(2), s, p.method_56673())) continue;
            int take = Math.min(left, s.method_7947());
            s.method_7934(take);
            left -= take;
        }
    }
}
