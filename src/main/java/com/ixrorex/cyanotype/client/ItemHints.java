/*
 * Builds an item's hints: the names of discovered trees that match it, and each open node whose
 * costs include it. Results are cached per item type in a static map. The whole cache is dropped
 * when the tree version, progress version or book mode changes, so callers simply call of() each
 * time. compute probes with a fresh stack of the item type, so data on the held stack does not
 * change the answer.
 */
package com.ixrorex.cyanotype.client;

import com.ixrorex.cyanotype.data.ItemCost;
import com.ixrorex.cyanotype.data.ResearchNode;
import com.ixrorex.cyanotype.data.ResearchTree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_310;

final class ItemHints {

    /** {@code trees}: names of trees matching the item. {@code needed}: {node title, tree name} pairs of open nodes costing it. */
    record Hints(List<String> trees, List<String[]> needed) {}

    private static final Hints NONE = new Hints(List.of(), List.of());

    /**
     * Keyed by item type, so every stack of one item shares a single entry.
     */
    private static final Map<class_1792, Hints> CACHE = new HashMap<>();
    private static int treeVer = -1;
    private static int progVer = -1;
    private static boolean book;

    private ItemHints() {}

    static Hints of(class_1799 stack) {
        if (!ClientData.itemHints || stack.method_7960() || ClientData.TREES.isEmpty()) return NONE;
        // Only answer on the client thread; the cache is not thread-safe.
        if (!class_310.method_1551().method_18854()) return NONE;
        if (treeVer != ClientData.treeVersion || progVer != ClientData.progressVersion || book != ClientData.bookMode) {
            CACHE.clear();
            treeVer = ClientData.treeVersion;
            progVer = ClientData.progressVersion;
            book = ClientData.bookMode;
        }
        return CACHE.computeIfAbsent(stack.method_7909(), it -> compute(new class_1799(it)));
    }

    private static String name(ResearchTree t) {
        return t.title.isEmpty() ? t.id : t.title;
    }

    private static Hints compute(class_1799 probe) {
        List<String> trees = new ArrayList<>();
        List<String[]> needed = new ArrayList<>();
        for (ResearchTree t : ClientData.TREES.values()) {
            if (!ClientData.isDiscovered(t.id)) continue;
            // Tree matches are skipped in book mode; node costs are still listed.
            if (!ClientData.bookMode && t.matches(probe)) trees.add(name(t));
            Set<String> done = ClientData.done(t.id);
            for (ResearchNode n : t.nodes) {
                if (done.contains(n.id)) continue;
                boolean avail = t.isAvailable(n, done);
                // Nodes must be visible and not blocked; mystery nodes count only once they are
                // available.
                if (!t.isVisible(n, done) || t.isBlocked(n, done)) continue;
                if (n.mystery && !avail) continue;
                if (n.costs.isEmpty()) continue;
                for (ItemCost c : n.costs) {
                    if (c.matches(probe)) {
                        // Titles fall back to ids, and the break lists a node once even when
                        // several of its costs match.
                        needed.add(new String[]{n.title.isEmpty() ? n.id : n.title, name(t)});
                        break;
                    }
                }
            }
        }
        // Empty results share the NONE instance.
        return trees.isEmpty() && needed.isEmpty() ? NONE : new Hints(trees, needed);
    }
}
