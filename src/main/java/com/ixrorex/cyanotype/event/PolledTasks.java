/*
 * Computes the current value of condition tasks that are checked by polling the player's state
 * rather than by events. `step` dispatches on the task kind: most kinds return 0 or 1 from what is
 * true right now, while `HOLD_ITEM` and `FIND_ENTITY` build on the stored value passed in.
 * `checkQuest` resolves a tree and node from the task args, through `CrossRef` or the current
 * tree, and then tests them against the player's progress in `ProgressData`. The class keeps no
 * state of its own.
 */
package com.ixrorex.cyanotype.event;

import com.ixrorex.cyanotype.data.CrossRef;
import com.ixrorex.cyanotype.data.Match;
import com.ixrorex.cyanotype.data.NodeTask;
import com.ixrorex.cyanotype.data.ProgressData;
import com.ixrorex.cyanotype.data.ResearchNode;
import com.ixrorex.cyanotype.data.ResearchTree;
import com.ixrorex.cyanotype.data.ServerSettings;
import com.ixrorex.cyanotype.data.TreeManager;

import java.util.Locale;
import java.util.Optional;
import java.util.Set;

import net.minecraft.class_1268;
import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_1297;
import net.minecraft.class_1320;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_6880;
import net.minecraft.class_7923;

/**
 * Condition tasks evaluated by polling. {@link #step} returns the task's value as observed now,
 * or -1 for kinds that are not polled.
 * {@code CHECK_QUEST} modes: {@code tree} (tree complete), {@code discover_tree},
 * {@code discover_node}, otherwise the node is completed. A bare ref names the tree for the
 * {@code *tree} modes and a node of the current tree otherwise.
 */
final class PolledTasks {
    private PolledTasks() {
    }

    /**
     * `value` is the task's stored progress, and only `HOLD_ITEM` and `FIND_ENTITY` read it. A
     * task with no kind yields -1, the same as an event-tracked kind.
     */
    static long step(class_3222 sp, ProgressData pd, ResearchTree tree, NodeTask t, long value) {
        NodeTask.Kind k = t.kind();
        if (k == null) return -1;
        return switch (k) {
            case ATTRIBUTE -> {
                class_2960 rl = class_2960.method_12829(t.arg(0).trim());
                // An id that does not parse gives an empty Optional, so it falls into the same
                // zero result as an unregistered attribute.
                Optional<class_6880.class_6883<class_1320>> holder = rl == null ? Optional.empty()
                        : class_7923.field_41190.method_55841(rl);
                // Without the attribute instance on the player, the result is 0 before the
                // threshold is even parsed. With threshold "20" and a current value of 20.0, the
                // task yields 1.
                if (holder.isEmpty() || !sp.method_6127().method_45331(holder.get())) yield 0;
                double need;
                try {
                    need = Double.parseDouble(t.arg(1).trim());
                } catch (NumberFormatException e) {
                    yield 0L; // malformed threshold: inert, never a crash
                }
                yield sp.method_45325(holder.get()) >= need ? 1 : 0;
            }
            case PLAYER_TAG -> sp.method_5752().contains(t.arg(0).trim()) ? 1 : 0;
            case POTION_EFFECT -> {
                class_2960 rl = class_2960.method_12829(t.arg(0).trim());
                Optional<class_6880.class_6883<class_1291>> holder = rl == null ? Optional.empty()
                        : class_7923.field_41174.method_55841(rl);
                if (holder.isEmpty()) yield 0L; // malformed id: inert, never a crash
                class_1293 inst = sp.method_6112(holder.get());
                // `argInt(1, 0)` is the minimum level. Its default of 0 accepts any instance of
                // the effect.
                if (inst == null || inst.method_5578() < t.argInt(1, 0)) yield 0L;
                int secs = t.argInt(2, 0);
                // The seconds are multiplied by 20, so `secs` 5 is compared against 100. The first
                // check on the instance passes whatever `secs` is.
                yield inst.method_48559() || inst.method_5584() >= secs * 20 ? 1 : 0;
            }
            case HOLD_ITEM -> {
                if (value >= t.required()) yield value; // already complete
                String hand = t.arg(1).trim().toLowerCase(Locale.ROOT);
                class_1799 main = sp.method_5998(class_1268.field_5808), off = sp.method_5998(class_1268.field_5810);
                // Any hand arg other than "main" or "off", including an empty one, accepts a match
                // in either hand.
                boolean ok = switch (hand) {
                    case "main" -> Match.item(main, t.arg(0));
                    case "off" -> Match.item(off, t.arg(0));
                    default -> Match.item(main, t.arg(0)) || Match.item(off, t.arg(0));
                };
                // Each poll with the item held adds one, and a poll without it keeps the value.
                // Held polls therefore count toward `required` even when they are not consecutive.
                yield ok ? value + 1 : value;
            }
            case FIND_ENTITY -> {
                if (value >= t.required()) yield value; // sticky once achieved
                // The radius defaults to 16 and is clamped, so 200 becomes 128 and 0 becomes 1.
                double r = Math.max(1, Math.min(128, t.argInt(2, 16)));
                int count = 0;
                // The box query finds a cube of entities, and the squared-distance check trims it
                // to a sphere.
                for (class_1297 e : sp.method_37908().method_8333(sp,
                        sp.method_5829().method_1014(r), e -> e.method_5805() && Match.entity(e.method_5864(), t.arg(0))))
                    if (e.method_5858(sp) <= r * r) count++;
                // With required 3, value 1 and five entities seen, the result is 3. Seeing none
                // keeps the value at 1.
                yield Math.max(value, Math.min(t.required(), count)); // sighting only ever raises
            }
            case CHECK_QUEST -> checkQuest(sp, pd, tree, t) ? 1 : 0;
            default -> -1; // event-tracked kinds have no polled step
        };
    }

    private static boolean checkQuest(class_3222 sp, ProgressData pd, ResearchTree cur, NodeTask t) {
        String mode = t.arg(0).trim().toLowerCase(Locale.ROOT);
        String ref = t.arg(1).trim();
        if (ref.isEmpty()) return false;
        // A bare "mytree" in mode "tree" names that tree. A bare "n1" in the default mode names
        // node n1 of the current tree.
        String treeId = CrossRef.isRef(ref) ? CrossRef.treeOf(ref)
                : (mode.endsWith("tree") ? ref : cur.id);
        String nodeId = CrossRef.isRef(ref) ? CrossRef.nodeOf(ref) : ref;
        ResearchTree tree = TreeManager.get(treeId);
        if (tree == null) return false; // unknown tree ⇒ never satisfied, never a crash
        Set<String> done = pd.done(sp.method_5667(), treeId);
        return switch (mode) {
            case "tree" -> tree.isComplete(done);
            case "discover_tree" -> ServerSettings.bookMode || pd.discovered(sp.method_5667()).contains(treeId);
            case "discover_node" -> {
                ResearchNode n = tree.node(nodeId);
                // For an existing node, a node counts as discovered once it is completed or
                // available.
                yield n != null && (done.contains(n.id) || tree.isAvailable(n, done)); // available == discovered
            }
            default -> done.contains(nodeId); // "completed" (default for any unknown mode)
        };
    }
}
