package com.ixrorex.cyanotype.data;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

import net.minecraft.class_1320;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_6880;
import net.minecraft.class_7923;

/**
 * Attribute rewards: each active completed node with an ATTRIBUTE reward puts a
 * modifier on the named attribute.
 *
 * {@link #sync} reconciles everything in one pass: expected modifiers are added
 * or updated in place, and any of our modifiers that are no longer expected are
 * removed. Modifier ids are derived from (tree, node, reward slot), so they stay
 * stable across restarts.
 */
public final class AttributeRewards {
    /** Our modifier ids live under this prefix so reconcile can remove strays without touching anything else. */
    public static final String PREFIX = "node_";

    private AttributeRewards() {}

    /** Stable modifier id for one reward slot on a node. */
    public static class_2960 modId(String tree, String node, int idx) {
        // Lowercases the parts and maps every other character to "_", which keeps the id path
        // legal, e.g. tree "Mining", node "Deep Ore", slot 1 gives "node_mining_deep_ore_1".
        // Distinct names can collapse to the same id.
        String s = (tree + "_" + node + "_" + idx).toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_]", "_");
        return class_2960.method_60655("cyanotype", PREFIX + s);
    }

    private static class_1322.class_1323 op(String s) {
        String o = s == null ? "" : s.trim().toLowerCase(Locale.ROOT);
        return switch(o) {
            // Any unrecognised or empty operation string falls back to flat add.
            case "mult_base", "multiply_base" -> class_1322.class_1323.field_6330;  // multiply base
            case "mult_total", "multiply_total" -> class_1322.class_1323.field_6331; // multiply total
            default -> class_1322.class_1323.field_6328;                            // flat add
        };
    }

    private static double amount(String s) {
        try {
            // Clamped to ±1,000,000; an unparseable value becomes 0, which leaves a harmless
            // modifier in place rather than dropping it.
            return Math.max(-1_000_000, Math.min(1_000_000, Double.parseDouble(s.trim())));
        } catch(NumberFormatException e) { return 0D; }
    }

    /** Reconcile every registered attribute on {@code sp} against its completed nodes. */
    public static void sync(class_3222 sp, ProgressData pd) {
        // Ids of the modifiers that should be present after this pass.
        Set<class_2960> valid = new HashSet<>();
        boolean any = false;
        for(String tid : TreeManager.ids()) {
            ResearchTree t = TreeManager.get(tid);
            if(t == null) continue;
            // The done-set is fetched lazily, once per tree, and only when that tree has an
            // ATTRIBUTE reward on an attribute this player has.
            Set<String> done = null;
            for(ResearchNode n : t.nodes) {
                if(n.rewards.isEmpty()) continue;
                for(int i = 0; i < n.rewards.size(); i++) {
                    Reward r = n.rewards.get(i);
                    if(r.kind != Reward.Kind.ATTRIBUTE) continue;
                    any = true;
                    class_2960 attr = class_2960.method_12829(r.arg(0).trim());
                    Optional<class_6880.class_6883<class_1320>> holder = attr == null ? Optional.empty() : class_7923.field_41190.method_55841(attr);
                    // Skipped rewards never enter valid, so if the attribute becomes unknown its
                    // old modifier is removed by the sweep when it runs.
                    if(holder.isEmpty()) continue; // unknown attribute: skip
                    class_1324 inst = sp.method_5996(holder.get());
                    if(inst == null) continue; // attribute not applicable to this entity
                    if(done == null) done = pd.done(sp.method_5667(), tid);
                    // The reward's list index is part of the id, so reordering a node's rewards
                    // changes the ids; the old ones are then removed as strays.
                    class_2960 id = modId(tid, n.id, i);
                    if(t.isDoneActive(n.id, done)) {
                        valid.add(id);
                        double amt = amount(r.arg(1));
                        class_1322.class_1323 op = op(r.arg(2));
                        class_1322 cur = inst.method_6199(id);
                        // Swap only on real change; same value/op -> leave it be.
                        if(cur == null || cur.comp_2449() != amt || cur.comp_2450() != op) {
                            // The old modifier is removed before the new one is added, because
                            // adding an id that is already present is not allowed.
                            if(cur != null) inst.method_6200(id);
                            inst.method_26837(new class_1322(id, amt, op));
                        }
                    } else if(inst.method_6199(id) != null) {
                        inst.method_6200(id); // node no longer active
                    }
                }
            }
        }
        // Without any ATTRIBUTE rewards, the stray sweep below only runs periodically.
        if(!any && sp.field_6012 % 200 != 7) return;
        // Remove any of our modifiers that are no longer expected.
        for(var h : class_7923.field_41190.method_40270().toList()) {
            class_1324 inst = sp.method_5996(h);
            if(inst == null) continue;
            // Iterates over a copy, because the loop removes modifiers from the live collection.
            for(class_1322 m : new ArrayList<>(inst.method_6195())) {
                // Only modifiers in the "cyanotype" namespace whose path starts with PREFIX are
                // candidates, so modifiers added by other sources are never touched.
                if(m.comp_2447().method_12836().equals("cyanotype")
                        && m.comp_2447().method_12832().startsWith(PREFIX) && !valid.contains(m.comp_2447())) {
                    inst.method_6200(m.comp_2447());
                }
            }
        }
    }
}
