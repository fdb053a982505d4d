package com.ixrorex.cyanotype.data;

import com.ixrorex.cyanotype.event.NodeActiveChangedEvent;
import com.ixrorex.cyanotype.platform.Platform;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_3222;

/**
 * Fires NodeActiveChangedEvent on every done node whose active state flipped
 * under the trees' gating, and reconciles the node's stages: stages controlled
 * only by done-but-inactive nodes are removed, and stages of nodes that became
 * active again are granted back.
 */
public final class DifficultySync {
    private DifficultySync() {}

    /** uuid -> set of "treeId/nodeId" that were done but inactive at the last reconcile. */
    private static final Map<UUID, Set<String>> LAST = new HashMap<>();

    /** Drop a player's snapshot so their next reconcile re-baselines instead
     *  of diffing against a previous one. */
    public static synchronized void forget(UUID id) {
        LAST.remove(id);
    }

    /** Drop all snapshots. */
    public static synchronized void clear() {
        LAST.clear();
    }

    /** The stages a node controls: its auto stage plus every non-blank grant stage. */
    private static List<String> stagesOf(ResearchTree t, ResearchNode n) {
        List<String> out = new ArrayList<>();
        out.add(ResearchService.autoStage(t.id, n.id));
        for (String s : n.grantStages)
            if (!s.isBlank()) out.add(s.trim());
        return out;
    }

    /**
     * Returns true if it removed or granted a stage, or if the set of
     * done-but-inactive nodes changed (so the caller can resync).
     * Reconciles every tree: a stage is only removed when no active done
     * node in any tree still controls it.
     */
    public static synchronized boolean reconcile(class_3222 sp, ProgressData pd) {
        // With no gated tree there is nothing to reconcile.
        boolean anyGate = false;
        for (String id : TreeManager.ids()) {
            ResearchTree t = TreeManager.get(id);
            if (t != null && t.hasGating()) { anyGate = true; break; }
        }
        // The early exit also drops the snapshot, so if gating later appears the next call
        // re-baselines rather than diffing against stale state.
        if (!anyGate) { LAST.remove(sp.method_5667()); return false; }
        UUID me = sp.method_5667();
        Set<String> inactiveDone = new HashSet<>();
        Set<String> drop = new HashSet<>();   // stages an inactive done node controls
        Set<String> keep = new HashSet<>();   // stages an active done node controls
        Map<String, ResearchNode> byKey = new HashMap<>();
        Map<String, ResearchTree> treeOf = new HashMap<>();
        for (String id : TreeManager.ids()) {
            ResearchTree t = TreeManager.get(id);
            if (t == null) continue;
            Set<String> done = pd.done(me, id);
            // Ungated trees never have inactive nodes, so every done node in them counts toward
            // keep. inactive() keeps done nodes on, so a done node is off when the difficulty
            // disallows it.
            Set<String> off = t.hasGating() ? t.inactive(done) : Set.of();
            for (ResearchNode n : t.nodes) {
                if (!done.contains(n.id)) continue;
                if (off.contains(n.id) || !DifficultyState.allows(n.difficulties)) {
                    String key = id + "/" + n.id;
                    inactiveDone.add(key); byKey.put(key, n); treeOf.put(key, t);
                    drop.addAll(stagesOf(t, n));
                } else {
                    keep.addAll(stagesOf(t, n));
                }
            }
        }
        boolean changed = false;
        // A stage of an inactive node is removed unless an active node in any
        // tree grants the same stage.
        Set<String> have = pd.stages(me);
        // Removal only happens for stages the player still holds, so repeated reconciles stay
        // quiet once stages are gone.
        for (String s : drop) {
            if (!keep.contains(s) && have.contains(s)) {
                pd.removeStage(me, s);
                ResearchService.dropKubeStage(sp, s);
                changed = true;
            }
        }
        // The snapshot is replaced before the branches below, so a later call always diffs against
        // this reconcile's result.
        Set<String> before = LAST.put(me, inactiveDone);
        // A first sighting fires no events, since there is no earlier state to compare against.
        if (before == null) {
            // First sight: baseline, and restore the auto stage of every active
            // done node in a gated tree that is missing it.
            for (String id : TreeManager.ids()) {
                ResearchTree t = TreeManager.get(id);
                if (t == null || !t.hasGating()) continue;
                Set<String> done = pd.done(me, id);
                Set<String> off = t.inactive(done);
                for (ResearchNode n : t.nodes) {
                    String auto = ResearchService.autoStage(t.id, n.id);
                    if (done.contains(n.id) && !off.contains(n.id) && DifficultyState.allows(n.difficulties)
                            && !pd.stages(me).contains(auto)) {
                        ResearchService.grantStagePublic(sp, auto);
                        changed = true;
                    }
                }
            }
            return changed;
        }
        // Returns the removal result alone when the inactive set is unchanged, so an unchanged
        // snapshot with no removals yields false.
        if (before.equals(inactiveDone)) return changed;
        for (String k : inactiveDone)
            if (!before.contains(k)) post(sp, treeOf.get(k), byKey.get(k), false);
        // Re-enabled nodes that are still done get their missing stages back.
        for (String k : before) {
            if (inactiveDone.contains(k)) continue;
            int i = k.indexOf('/');
            ResearchTree t = TreeManager.get(k.substring(0, i));
            ResearchNode n = t == null ? null : t.node(k.substring(i + 1));
            if (n != null && pd.done(me, t.id).contains(n.id)) {
                for (String st : stagesOf(t, n))
                    if (!pd.stages(me).contains(st))
                        ResearchService.grantStagePublic(sp, st);
                post(sp, t, n, true);
            }
        }
        // Reaching here means the inactive set differed, which the contract counts as a change
        // even with no stage touched.
        return true;
    }

    /**
     * Listener failures are logged and swallowed so one bad listener cannot abort the reconcile
     * loop.
     */
    private static void post(class_3222 sp, ResearchTree t, ResearchNode n, boolean active) {
        try {
            Platform.postEvent(new NodeActiveChangedEvent(sp, t, n, active));
        } catch (RuntimeException e) {
            LogUtils.getLogger()
                    .error("NodeActiveChangedEvent listener failed: {}", e.toString());
        }
    }
}
