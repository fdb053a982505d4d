package com.ixrorex.cyanotype.data;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.Predicate;

/**
 * The reveal animation timeline of a research tree: one step of ticks per depth level, plus the
 * connector line and card pop durations. Pure ticks ({@code ~20/s}), so it can be used on both
 * client and server.
 */
public final class RevealTiming {
    public final Map<String, Integer> depth;
    public final int maxDepth;
    public final int step;    // ticks per depth level
    public final int line;    // connector line draw duration
    public final int pop;     // per-card scale-pop duration (step * 3 / 5 + 3)
    public final int settle;  // extra ticks after the last pop

    public RevealTiming(ResearchTree t) {
        this(t, null);
    }

    /**
     * Paces the reveal over only {@code visible} nodes: their depths are compressed to a contiguous
     * rank, and hidden nodes count as depth 1. {@code null} ⇒ every node.
     */
    public RevealTiming(ResearchTree t, Predicate<ResearchNode> visible) {
        Map<String, Integer> d = t.depths();
        if (visible != null) {
            TreeSet<Integer> used = new TreeSet<>();
            // Nodes missing from depths() count as depth 1.
            for (ResearchNode n : t.nodes) if (visible.test(n)) used.add(d.getOrDefault(n.id, 1));
            Map<Integer, Integer> rank = new HashMap<>();
            int r = 1;
            // Visible levels are ranked in ascending order; e.g. visible depths {1,3,7} become
            // 1,2,3, removing gaps left by hidden levels.
            for (int lvl : used) rank.put(lvl, r++);
            Map<String, Integer> mapped = new HashMap<>();
            for (ResearchNode n : t.nodes) {
                // Hidden nodes get depth 1, so they never raise maxDepth.
                mapped.put(n.id, visible.test(n) ? rank.get(d.getOrDefault(n.id, 1)) : 1);
            }
            d = mapped;
        }
        depth = d;
        int max = 1;
        // Starting at 1 keeps maxDepth at least 1, so the division below never divides by zero.
        for (int m : depth.values()) max = Math.max(max, m);
        maxDepth = max;
        // Deeper trees step faster, clamped to [4, 10] ticks.
        step = Math.max(4, Math.min(10, 60 / max));
        line = Math.max(3, step / 2 + 1);
        // With step 10 the pop lasts 9 ticks; with step 4 it lasts 5.
        pop = (step * 3) / 5 + 3;
        settle = 16;
    }

    /** Tick (≥0) the LAST node pops, relative to the open/reveal start. */
    public int lastRevealTicks() {
        // For depth 3 with step 10: 2*10 + line 6 + pop 9 = 35 ticks.
        return (maxDepth - 1) * step + line + pop;
    }

    /** Tick (≥0, relative to the open) the revealed tree rests — the whole animation is played out. */
    public int totalTicks() {
        return lastRevealTicks() + settle;
    }

    /** Total open-animation ticks for {@code t} plus 6; 0 for {@code null}. */
    public static int lockTicks(ResearchTree t) {
        // Uses every node, not a visibility filter, so this can exceed the filtered animation's
        // length.
        return t == null ? 0 : new RevealTiming(t).totalTicks() + 6;
    }
}
