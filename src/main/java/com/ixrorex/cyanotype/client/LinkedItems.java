package com.ixrorex.cyanotype.client;

import com.ixrorex.cyanotype.data.ItemCost;
import com.ixrorex.cyanotype.data.MachineRes;
import com.ixrorex.cyanotype.data.NodeTask;
import com.ixrorex.cyanotype.data.ResearchNode;
import com.ixrorex.cyanotype.data.ResearchTree;
import com.ixrorex.cyanotype.data.Reward;
import com.ixrorex.cyanotype.data.RewardTable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_1799;

/**
 * The client "what's linked to this?" index (per-tree nodes you can see whose recipe/reward names
 * this item) plus the pending stack handed off to the screen.
 * Matched via {@link MachineRes#itemMatches}.
 */
final class LinkedItems {
    private LinkedItems() {}

    static final List<String[]> HITS = new ArrayList<>();   // {treeId, nodeId} for the viewed stack
    private static final Set<String> KEYS = new HashSet<>(); // HITS as tree/node for O(1) has()
    static class_1799 stack = class_1799.field_8037;
    static int index = -1;                                  // current cycle position, -1 = none
    private static class_1799 pending = class_1799.field_8037;
    static String focusTree, focusNode;                     // node to select once re-laid-out after a cycle

    /** True iff an item is active. */
    static boolean active() { return !stack.method_7960(); }

    /** True iff the active stack links to this node. */
    static boolean has(String treeId, String nodeId) {
        // An empty index answers false before building the key string.
        return !KEYS.isEmpty() && KEYS.contains(treeId + "/" + nodeId);
    }

    static void clear() { HITS.clear(); KEYS.clear(); stack = class_1799.field_8037; index = -1; focusNode = null; focusTree = null; }

    /** Stash a stack to be consumed later by {@link #consumePending()}. */
    static void setPending(class_1799 s) { pending = s.method_7960() ? class_1799.field_8037 : s.method_46651(1); }

    static void consumePending() {
        if (pending.method_7960()) return;
        // Pending is cleared before set runs, so a given stash is consumed at most once.
        class_1799 s = pending;
        pending = class_1799.field_8037;
        set(s);
    }

    /** Scan every discovered tree for visible nodes whose recipe or reward names this item. */
    static void set(class_1799 s) {
        // Every call starts from an empty index, so an empty stack leaves nothing active and
        // resets the cycle position and focus.
        clear();
        if (s.method_7960()) return;
        // A one-item copy is kept, so later changes to the caller's stack can't alter the index
        // and matching ignores count.
        stack = s.method_46651(1);
        for (ResearchTree t : ClientData.TREES.values()) {
            if (!ClientData.isDiscovered(t.id)) continue;
            Set<String> done = ClientData.done(t.id);
            for (ResearchNode n : t.nodes) {
                // Outside dev mode, finished, hidden and blocked nodes are skipped, and so are
                // mystery nodes that are not yet available.
                if (!ClientData.dev && (done.contains(n.id) || !t.isVisible(n, done) || t.isBlocked(n, done)
                        || (n.mystery && !t.isAvailable(n, done)))) continue; // skip nodes you can't see — dev keeps the whole tree
                // HITS keeps tree then node order for cycling, while KEYS mirrors it as
                // "tree/node" strings for has().
                if (uses(n, stack)) { HITS.add(new String[]{t.id, n.id}); KEYS.add(t.id + "/" + n.id); }
            }
        }
    }

    /** HITS narrowed to the viewed tree unless all trees are wanted. */
    static List<String[]> cycle(String viewedTree, boolean allTrees) {
        List<String[]> out = new ArrayList<>();
        for (String[] h : HITS) if (allTrees || h[0].equals(viewedTree)) out.add(h);
        return out;
    }

    /** Does this node's recipe, tasks or rewards involve the stack? */
    static boolean uses(ResearchNode n, class_1799 s) {
        for (ItemCost c : n.costs) if (c.matches(s)) return true;
        for (NodeTask t : n.tasks) {
            var k = t.kind();
            if (k == null) continue;
            // Task kinds outside this list never match, even if their arg(0) looks like an item
            // id.
            switch (k) { // every kind carrying an item id as arg(0)
                case HAVE, FEED_ITEM, NEAR_ITEM, ADV_ITEM, CONTAINER, SOCKET, USE_ITEM, HOLD_ITEM, FISHING, VILLAGER_TRADE ->
                    { if (!t.arg(0).isBlank() && MachineRes.itemMatches(t.arg(0), s)) return true; }
                default -> {}
            }
        }
        for (Reward r : n.rewards) if (rewards(r, s, 0)) return true;
        return false;
    }
    private static boolean rewards(Reward r, class_1799 s, int depth) {
        switch (r.kind) {
            case ITEM -> { return !r.arg(0).isBlank() && MachineRes.itemMatches(r.arg(0), s); }
            case TABLE -> { // dev-only, top level only
                // Tables are followed only at depth 0 and only in dev mode, so a table nested
                // inside a choice or wheel is never expanded.
                if (depth > 0 || !ClientData.dev) return false;
                RewardTable tbl = ClientData.TABLES.get(r.arg(0).trim());
                if (tbl == null) return false;
                for (Reward e : tbl.entries) if (rewards(e, s, depth + 1)) return true; // peek the pool
                return false;
            }
            // A choice matches if any of its children match, and the depth grows so nested tables
            // stay closed.
            case CHOICE -> { for (Reward k : r.children) if (rewards(k, s, depth + 1)) return true; return false; }
            case WHEEL -> {
                // Outside dev mode a wheel never counts, so its possible outcomes stay hidden.
                if (!ClientData.dev) return false; // dev-only
                for (Reward k : r.children) if (rewards(k, s, depth + 1)) return true; return false;
            }
            default -> { return false; }
        }
    }
}
