package com.ixrorex.cyanotype.data;

import com.ixrorex.cyanotype.client.ClientData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.class_1657;
import net.minecraft.class_3222;

/**
 * A laboratory level derived entirely from research progress: it is
 * computed from the done nodes and completed trees, never stored.
 *
 *  - +nodeXp per done active node; the node's own labXp when set (>= 0),
 *    else the world rate
 *  - +treeXp once per completed tree; the tree's own labXp when set (>= 0),
 *    else the world rate
 *
 * Level L needs need(L) = 50 + 25*L more XP to reach L+1.
 */
public final class LabLevel {
    public static final int XP_NODE = 10;
    public static final int XP_TREE = 50;

    private LabLevel() {}

    /** XP a node is worth: its per-node override (labXp) when set, else the world rate. */
    public static int nodeXp(ResearchNode n, int worldNode) { return n.labXp >= 0 ? n.labXp : worldNode; }

    /** XP a completed tree is worth: its per-tree override (labXp) when set,
     *  else the world rate. */
    public static int treeXp(ResearchTree t, int worldTree) { return t.labXp >= 0 ? t.labXp : worldTree; }

    /** XP needed to go from `level` to `level+1`. */
    public static long need(int level) { return 50L + 25L * level; }

    /**
     * Current laboratory level for a given total research XP: peels one
     * level off per need(L) points.
     */
    public static int levelOf(long totalResearchXp) {
        long xp = totalResearchXp;
        int l = 0;
        // Example: 130 XP removes 50 for level 1, then 75 for level 2, leaving 5, below 100, so
        // the level is 2.
        while (true) {
            long n = need(l);
            if (xp < n) break;
            xp -= n;
            l++;
        }
        return l;
    }

    /** XP accumulated toward the next level, in [0, need(levelOf)). */
    public static long inLevel(long totalResearchXp) {
        long xp = totalResearchXp;
        int l = 0;
        // Must peel exactly as levelOf does, so the two stay consistent; 130 XP leaves 5.
        while (xp >= need(l)) { xp -= need(l); l++; }
        return xp;
    }

    /** Total research XP given each tree and its done set. Each done active
     *  node is worth nodeXp(), plus treeXp() once for completing its tree.
     *  The world rates are passed in explicitly. */
    public static long xp(Collection<ResearchTree> trees, Function<String, Set<String>> doneOf,
                          int worldNode, int worldTree) {
        long xp = 0;
        for (ResearchTree t : trees) {
            // Empty trees are skipped so they never earn the completion bonus.
            if (t == null || t.nodes.isEmpty()) continue;
            Set<String> d = doneOf.apply(t.id);
            for (ResearchNode r : t.nodes)
                if (t.isDoneActive(r.id, d)) xp += nodeXp(r, worldNode);
            if (t.isComplete(d)) xp += treeXp(t, worldTree);
        }
        return xp;
    }
    /** Same, with the world rates from ServerSettings. */
    public static long xp(Collection<ResearchTree> trees, Function<String, Set<String>> doneOf) {
        return xp(trees, doneOf, ServerSettings.labXpNode, ServerSettings.labXpTree);
    }

    /** Whether lab levels apply right now: server-side the server setting
     *  decides, client-side the synced flag does. */
    public static boolean enabled(class_1657 p) {
        // A null player falls through to the client flag.
        return p != null && !p.method_37908().field_9236
                ? ServerSettings.labLevel : ClientData.labLevel;
    }

    /** The player's level: server-side computed from ProgressData, client-side
     *  from the synced lab XP. */
    public static int levelOf(class_1657 p) {
        if (p instanceof class_3222 sp && !sp.method_37908().field_9236) {
            ProgressData pd = ProgressData.get(sp.method_5682());
            List<ResearchTree> trees = new ArrayList<>();
            // TreeManager.get may return null here; xp skips null trees.
            for (String id : TreeManager.ids()) trees.add(TreeManager.get(id));
            return levelOf(xp(trees, id -> pd.done(sp.method_5667(), id)));
        }
        return levelOf(ClientData.labXp());
    }
}
