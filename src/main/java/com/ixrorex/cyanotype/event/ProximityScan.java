/*
 * Gathers proximity-task progress for players standing near a research station. scan decides which
 * trees apply to each player within the radius. The tree matching the station's first inventory
 * slot applies to every such player. A tree matching the input of a ResearchMenu that player has
 * open on this same station is added when it differs. scanTree then walks each player's open,
 * available nodes and turns dropped items, nearby entities or container contents into stored task
 * values. Any player whose values changed gets one queued progress sync.
 */
package com.ixrorex.cyanotype.event;

import com.ixrorex.cyanotype.block.ResearchStationBE;
import com.ixrorex.cyanotype.data.ItemCost;
import com.ixrorex.cyanotype.data.NodeTask;
import com.ixrorex.cyanotype.data.ProgressData;
import com.ixrorex.cyanotype.data.ResearchNode;
import com.ixrorex.cyanotype.data.ResearchTree;
import com.ixrorex.cyanotype.data.ServerSettings;
import com.ixrorex.cyanotype.data.TreeManager;
import com.ixrorex.cyanotype.menu.ResearchMenu;
import com.ixrorex.cyanotype.network.ModNetwork;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1297;
import net.minecraft.class_1542;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * Scans around a research station for the proximity task kinds of the trees in use there:
 *  NEAR_ITEM   — the player's own dropped items in a box around the station consumed toward the count;
 *  NEAR_ENTITY — living matching entities in that box counted toward the count;
 *  CONTAINER   — matching items in nearby containers counted toward the count.
 * Only players within the scan radius of the station are considered.
 */
public final class ProximityScan {

    private ProximityScan() {}

    /**
     * The three kinds handled here; scanTree skips tasks of any other kind.
     */
    private static boolean isNear(NodeTask.Kind k) {
        return k == NodeTask.Kind.NEAR_ITEM || k == NodeTask.Kind.NEAR_ENTITY
                || k == NodeTask.Kind.CONTAINER;
    }

    /**
     * Players are grouped per tree in insertion order. The inMachine != null check keeps a player
     * from being added twice to the same tree's list.
     */
    public static void scan(class_3218 level, class_2338 pos, ResearchStationBE be) {
        ResearchTree inMachine = be.getInventory().method_5438(0).method_7960()
                ? null : TreeManager.findByInput(be.getInventory().method_5438(0)).orElse(null);
        Map<ResearchTree, List<class_3222>> byTree = new LinkedHashMap<>();
        // The radius is floored at 4 and compared squared against the distance to the block
        // centre. For example, a scanRadius of 2 becomes 4, so a player counts when the squared
        // distance is at most 16.
        double maxD = Math.max(4, ServerSettings.scanRadius);
        for (class_3222 p : level.method_18456()) {
            if (p.method_5649(pos.method_10263() + 0.5, pos.method_10264() + 0.5,
                    pos.method_10260() + 0.5) > maxD * maxD) continue;
            if (inMachine != null) byTree.computeIfAbsent(inMachine, k -> new ArrayList<>()).add(p);
            if (p.field_7512 instanceof ResearchMenu m && m.getPos().equals(pos)) {
                ResearchTree open = TreeManager.findByInput(m.getInput()).orElse(null);
                if (open != null && open != inMachine)
                    byTree.computeIfAbsent(open, k -> new ArrayList<>()).add(p);
            }
        }
        for (Map.Entry<ResearchTree, List<class_3222>> e : byTree.entrySet()) {
            scanTree(level, pos, e.getKey(), e.getValue());
        }
    }

    private static void scanTree(class_3218 level, class_2338 pos, ResearchTree tree, List<class_3222> players) {
        boolean any = false;
        for (ResearchNode n : tree.nodes) for (var t : n.tasks)
            if (isNear(t.kind())) { any = true; break; }
        // Trees with no proximity task are skipped before any progress data is read.
        if (!any) return;
        ProgressData pd = ProgressData.get(level.method_8503());
        long now = level.method_8503().method_30002().method_8510();
        double cx = pos.method_10263() + 0.5, cy = pos.method_10264() + 0.5, cz = pos.method_10260() + 0.5;
        for (class_3222 p : players) {
            // Unless bookMode is on, a player only progresses trees they have discovered.
            if (!ServerSettings.bookMode && !pd.discovered(p.method_5667()).contains(tree.id)) continue;
            Set<String> done = pd.done(p.method_5667(), tree.id);
            boolean changed = false;
            for (ResearchNode node : tree.nodes) {
                if (!pd.open(p.method_5667(), node, tree.id, done, now)) continue;
                if (!tree.isAvailable(node, done)) continue;
                for (int i = 0; i < node.tasks.size(); i++) {
                    NodeTask t = node.tasks.get(i);
                    if (!isNear(t.kind())) continue;
                    // Keys are built from the task's index, so reordering a node's tasks changes
                    // which stored value each task reads.
                    String key = NodeTask.key(tree.id, node.id, i);
                    long before = pd.taskValue(p.method_5667(), key);
                    if (before >= t.required()) continue;
                    if (t.kind() == NodeTask.Kind.CONTAINER) {
                        // Counts matching items in nearby containers; the stored value never drops.
                        boolean consume = "consume".equalsIgnoreCase(t.arg(3).trim());
                        int found = ContainerScan.count(level, pos,
                                t.argInt(2, 6), t.arg(0), !consume);
                        // Progress is clamped to required and never lowers. With before 3 and
                        // required 10, found 15 gives 10, while found 1 keeps 3.
                        long nv = Math.max(before, Math.min(t.required(), found));
                        if (nv != before) {
                            pd.setTaskValue(p.method_5667(), key, nv);
                            changed = true;
                            if (nv >= t.required()) TaskEvents.notifyDone(p, node);
                        }
                        continue;
                    }
                    // The box is a cube, but lines below also reject anything outside the sphere
                    // of radius r.
                    double r = Math.max(1, t.argInt(2, 4));
                    class_238 box = new class_238(cx - r, cy - r, cz - r, cx + r, cy + r, cz + r);
                    long after = before;
                    if (t.kind() == NodeTask.Kind.NEAR_ITEM) {
                        ItemCost want = new ItemCost(t.arg(0), 1);
                        for (class_1542 ie : level.method_18467(class_1542.class, box)) {
                            // only items the player tossed themselves — no ground farming
                            class_1297 owner = ie.method_24921();
                            if (owner != p) continue;
                            if (ie.method_5649(cx, cy, cz) > r * r) continue;
                            if (!want.matches(ie.method_6983())) continue;
                            // The amount taken is capped at what is still needed. With required
                            // 10, after 7 and a stack of 5, take is 3 and after becomes 10. The
                            // next matching item gives take 0 and the loop ends.
                            int take = (int) Math.min(ie.method_6983().method_7947(),
                                    t.required() - after);
                            if (take <= 0) break;
                            ie.method_6983().method_7934(take);
                            // Emptied item entities are removed from the world.
                            if (ie.method_6983().method_7960()) ie.method_31472();
                            after += take;
                        }
                    } else {
                        // Entity tasks are all-or-nothing. If count reaches required, the value
                        // jumps to required; fewer matches leave it unchanged, with no partial
                        // progress.
                        int count = 0;
                        // The player itself is excluded, and the type is matched against arg 0.
                        for (class_1297 e : level.method_8333((class_1297) null, box, other ->
                                other != p && other.method_5805() && TaskEvents.entityMatches(other.method_5864(), t.arg(0)))) {
                            if (e.method_5649(cx, cy, cz) <= r * r) count++;
                        }
                        if (count >= t.required()) after = t.required();
                    }
                    if (after != before) {
                        pd.setTaskValue(p.method_5667(), key, after);
                        changed = true;
                        if (after >= t.required()) TaskEvents.notifyDone(p, node);
                    }
                }
            }
            // Sent once per player after all nodes, rather than once per changed task.
            if (changed) ModNetwork.queueProgress(p);
        }
    }
}
