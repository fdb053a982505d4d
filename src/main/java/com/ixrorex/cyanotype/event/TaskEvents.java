/*
 * Drives research task progress for each player on the server, and strips crafting results that
 * are recipe-locked. The tick hooks clear locked result slots, run equipment checks every tenth
 * tick, and poll each tree's candidate nodes on a staggered 20-tick cycle. Each poll moves stored
 * task values forward through step, or through the placed-since-baseline rule, and sends a message
 * when a task first becomes fulfilled. Candidate lists are cached per player and tree in CANDS,
 * and are rebuilt when the done-version, tree revision or difficulty revision changes. onKill
 * counts kills for KILL tasks directly, and both paths queue changed progress through ModNetwork.
 */
package com.ixrorex.cyanotype.event;

import com.ixrorex.cyanotype.data.AttributeRewards;
import com.ixrorex.cyanotype.data.DifficultyState;
import com.ixrorex.cyanotype.data.DifficultySync;
import com.ixrorex.cyanotype.data.LangStore;
import com.ixrorex.cyanotype.data.NodeTask;
import com.ixrorex.cyanotype.data.Profiler;
import com.ixrorex.cyanotype.data.ProgressData;
import com.ixrorex.cyanotype.data.RecipeLocks;
import com.ixrorex.cyanotype.data.ResearchNode;
import com.ixrorex.cyanotype.data.ResearchTree;
import com.ixrorex.cyanotype.data.ServerSettings;
import com.ixrorex.cyanotype.data.TaskEval;
import com.ixrorex.cyanotype.data.TreeManager;
import com.ixrorex.cyanotype.network.ModNetwork;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_124;
import net.minecraft.class_1282;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1735;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1959;
import net.minecraft.class_2248;
import net.minecraft.class_239;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3448;
import net.minecraft.class_3449;
import net.minecraft.class_3468;
import net.minecraft.class_3965;
import net.minecraft.class_6862;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_8779;

public final class TaskEvents {
    private TaskEvents() {}

    /**
     * Lock enforcement runs before and after the player tick; runtime exceptions are swallowed
     * here so that a failing lock check does not propagate out of the tick.
     */
    public static void onPlayerTickPre(class_3222 sp) {
        try { enforceLocks(sp); } catch (RuntimeException ignored) {}
    }

    public static void onPlayerTickPost(class_3222 sp) {
        try {
            enforceLocks(sp);
            // Equipment checks run every tenth tick, on remainder 3.
            if (sp.field_6012 % 10 == 3) RestrictionEvents.enforceEquip(sp);
            // Spread players over the 20-tick cycle so they are not all polled on the same tick.
            int phase = (sp.method_5667().hashCode() & 0x7fffffff) % 20;
            // The mask keeps the hash non-negative before the modulo; with phase 12 a player is
            // polled when the tick count mod 20 is 15, since 15 + 12 = 27 and 27 mod 20 is 7.
            if ((sp.field_6012 + phase) % 20 == 7) poll(sp, 0);
            // Extra poll rounds per player are Profiler.load divided by the server-wide
            // method_3788 count, rounded up and at least 1; for example, load 10 with a count of 3
            // gives (10+3-1)/3 = 4, which means rounds 1 to 3 are simulated.
            int sim = Profiler.load <= 1 ? 1
                    : Math.max(1, (Profiler.load + sp.method_5682().method_3788() - 1)
                            / Math.max(1, sp.method_5682().method_3788()));
            for (int round = 1; round < sim; round++) {
                // Precedence makes this round*7 mod 20, so with spread on, round 1 polls when the
                // tick mod 20 is 0 and round 2 when it is 13; with spread off, every extra round
                // polls on every tick.
                if (!Profiler.spread || (sp.field_6012 + round * 7 % 20) % 20 == 7) poll(sp, round);
            }
        } catch (RuntimeException ex) {
            // Failures are logged only on ticks that are multiples of 200, so a persistent error
            // does not flood the log every tick.
            if (sp.field_6012 % 200 == 0)
                LogUtils.getLogger()
                        .error("Cyanotype Research: task / lock tick failed for {}: {}",
                        sp.method_7334().getName(), ex.toString());
        }
    }

    /**
     * Slot indexes from RecipeLocks are read from the player's field_7512 handler; any non-empty
     * result whose stack lockedBy names a lock is replaced with the empty stack.
     */
    private static void enforceLocks(class_3222 sp) {
        int[] idx = RecipeLocks.resultSlots(sp);
        if (idx.length == 0) return;
        for (int i : idx) {
            class_1735 s = sp.field_7512.method_7611(i);
            if (!s.method_7681()) continue;
            String by = RecipeLocks
                    .lockedBy(sp, s.method_7677());
            if (by == null) continue;
            s.method_7673(class_1799.field_8037);
            // The overlay notice is sent only once per 20 ticks, although the slot is cleared on
            // every pre- and post-tick call.
            if (sp.field_6012 % 20 == 0)
                sp.method_7353(class_2561
                        .method_43469("message.cyanotype.recipe_locked", by)
                        .method_27692(class_124.field_1061), true);
        }
    }

    /**
     * The finally block records the cost even when poll0 throws, keyed by the same world time that
     * poll0 uses as now.
     */
    private static void poll(class_3222 sp, int simulated) {
        long tStart = Profiler.on ? System.nanoTime() : 0L;
        try { poll0(sp, simulated); } finally {
            if (Profiler.on) Profiler.tickCost(sp.method_5682().method_30002().method_8510(),
                    System.nanoTime() - tStart);
        }
    }

    /**
     * Holds one cached candidate list together with the version stamps it was built under; fresh
     * requires the same ProgressData and tree instances, and unchanged done-version, tree revision
     * and difficulty revision.
     */
    private static final class Cand {
        final ProgressData pd; final int doneVer, treeRev, diffRev;
        final ResearchTree tree; final List<ResearchNode> nodes;
        Cand(ProgressData pd, ResearchTree tree, List<ResearchNode> nodes) {
            this.pd = pd; this.tree = tree; this.nodes = nodes;
            this.doneVer = pd.doneVersion(); this.treeRev = TreeManager.revision();
            this.diffRev = DifficultyState.revision();
        }
        boolean fresh(ProgressData pd, ResearchTree t) {
            return this.pd == pd && this.tree == t && this.doneVer == pd.doneVersion()
                    && this.treeRev == TreeManager.revision()
                    && this.diffRev == DifficultyState.revision();
        }
    }
    /**
     * Maps player UUID to tree id to cached candidates; entries leave only through forget,
     * clearCandidates or clearCaches.
     */
    private static final Map<UUID, Map<String, Cand>> CANDS = new HashMap<>();

    /**
     * Keeps nodes that have tasks, are not already done unless repeatable, and are available given
     * the done set, in tree order.
     */
    private static List<ResearchNode> computeCandidates(ResearchTree tree, Set<String> done) {
        List<ResearchNode> out = new ArrayList<>();
        for (ResearchNode n : tree.nodes) {
            if (n.tasks.isEmpty()) continue;
            if (done.contains(n.id) && !n.repeatable) continue;
            if (!tree.isAvailable(n, done)) continue;
            out.add(n);
        }
        return out;
    }

    /**
     * The cache trusts pd.doneVersion to change whenever the done set does, because the set itself
     * is never compared; the time-dependent pd.open check for repeatables stays in poll0 for the
     * same reason.
     */
    private static List<ResearchNode> candidates(class_3222 sp,
                                                 ProgressData pd, ResearchTree tree, String tid,
                                                 Set<String> done) {
        Map<String, Cand> per = CANDS.computeIfAbsent(sp.method_5667(),
                k -> new HashMap<>());
        Cand c = per.get(tid);
        if (c != null && c.fresh(pd, tree)) {
            if (Profiler.on) Profiler.cache(true);
            return c.nodes;
        }
        if (Profiler.on) Profiler.cache(false);
        c = new Cand(pd, tree, computeCandidates(tree, done));
        per.put(tid, c);
        return c.nodes;
    }

    public static void forget(UUID player) { CANDS.remove(player); }

    public static void clearCandidates() { CANDS.clear(); }

    public static void clearCaches() { PLACED_ITEMS.clear(); CANDS.clear(); }

    /**
     * Builds a diagnostic report that recomputes each fresh cached entry and compares it with the
     * cache as sets, so order and duplicates are ignored; stale entries are only counted.
     */
    public static List<String> verify(class_3222 sp) {
        List<String> out = new ArrayList<>();
        ProgressData pd = ProgressData.get(sp.method_5682());
        Map<String, Cand> per = CANDS.getOrDefault(sp.method_5667(), Map.of());
        int checked = 0, bad = 0, stale = 0;
        for (Map.Entry<String, Cand> e : per.entrySet()) {
            ResearchTree tree = TreeManager.get(e.getKey());
            if (tree == null) continue;
            Cand c = e.getValue();
            if (!c.fresh(pd, tree)) { stale++; continue; }
            List<ResearchNode> full = computeCandidates(tree, pd.done(sp.method_5667(), tree.id));
            checked++;
            if (!new HashSet<>(full).equals(new HashSet<>(c.nodes))) {
                bad++;
                Set<ResearchNode> miss = new HashSet<>(full); miss.removeAll(c.nodes);
                Set<ResearchNode> extra = new HashSet<>(c.nodes); extra.removeAll(full);
                // At most five node ids are listed for each direction of the mismatch.
                out.add("MISMATCH in " + tree.id + ": cache has " + c.nodes.size()
                        + ", full evaluation " + full.size()
                        + "; missing " + miss.stream().limit(5).map(n -> n.id).toList()
                        + ", extra " + extra.stream().limit(5).map(n -> n.id).toList());
            }
        }
        // The summary is inserted at index 0 after the loop, so the counts are final and the
        // summary comes before any mismatch lines.
        out.add(0, "Cache check for " + sp.method_7334().getName() + ": "
                + checked + " fresh entr" + (checked == 1 ? "y" : "ies") + " compared, "
                + bad + " mismatch(es), " + stale + " about to be rebuilt, "
                + per.size() + " cached in total"
                + (bad == 0 ? " - OK" : " - BUG: send this line"));
        return out;
    }


    /**
     * Simulated rounds skip difficulty reconciliation, attribute sync and the progress queue; only
     * round 0 does these.
     */
    private static void poll0(class_3222 sp, int simulated) {
        ProgressData pd = ProgressData.get(sp.method_5682());
        long now = sp.method_5682().method_30002().method_8510();

        boolean changed = false;
        if (simulated == 0) {
            changed = DifficultySync.reconcile(sp, pd);
            AttributeRewards.sync(sp, pd);
        }
        boolean prof = Profiler.on;
        long t0 = prof ? System.nanoTime() : 0L; int seen = 0, active = 0;
        UUID uid = sp.method_5667();
        // The have-memo is opened for the whole poll and closed in the finally block, so it cannot
        // outlive a failed poll.
        TaskEval.startHaveMemo();
        try {
            for (String tid : TreeManager.ids()) {
                ResearchTree tree = TreeManager.get(tid);
                if (tree == null) continue;
                // Outside book mode, trees the player has not discovered are skipped entirely.
                if (!ServerSettings.bookMode
                        && !pd.discovered(sp.method_5667()).contains(tid)) continue;
                Set<String> done = pd.done(sp.method_5667(), tid);
                for (ResearchNode n : candidates(sp, pd, tree, tid, done)) {
                    seen++;
                    // Repeatable nodes count as active only while pd.open says they are open at
                    // the current time.
                    if (n.repeatable && !pd.open(uid, n, tid, done, now)) continue;
                    active++;
                    for (int i = 0; i < n.tasks.size(); i++) {
                        NodeTask t = n.tasks.get(i);
                        String key = t.cachedKey(tid, n.id, i);
                        long tk = prof ? System.nanoTime() : 0L;
                        long before = pd.taskValue(sp.method_5667(), key);
                        // Fulfilment is measured on the stored value before the update, so
                        // notifyDone fires only on the transition from not met to met.
                        boolean wasOk = TaskEval.fulfilled(t, before, sp, pd.stages(sp.method_5667()), now);
                        long after;
                        if (t.kind() == NodeTask.Kind.PLACED_NEW) {
                            // Only placements after the task first became active count; the baseline is stored as total + 1.
                            String bkey = NodeTask.baseKey(key);
                            long cur = placedTotal(sp, t.arg(0));
                            long base = pd.taskValue(sp.method_5667(), bkey);
                            // A base of zero or less means unset. With cur=40 on the first poll,
                            // base becomes 41; a later cur of 43 gives 43-(41-1)=3, which is
                            // clamped to required and never drops below before.
                            if (base <= 0) { base = cur + 1; pd.setTaskValue(sp.method_5667(), bkey, base); changed = true; }
                            after = Math.max(before, Math.min(t.required(), Math.max(0, cur - (base - 1))));
                        } else {
                            after = step(sp, pd, tree, t, before, now);
                        }
                        if (after != before) {
                            pd.setTaskValue(sp.method_5667(), key, after);
                            changed = true;
                            if (!wasOk && TaskEval.fulfilled(t, after, sp, pd.stages(sp.method_5667()), now))
                                notifyDone(sp, n);
                        }
                        if (prof) Profiler.task(t.type, System.nanoTime() - tk);
                    }
                }
            }
        } finally { TaskEval.endHaveMemo(); }
        if (prof) Profiler.poll(System.nanoTime() - t0, seen, active);
        // Progress is queued only for a real poll, even when a simulated round changed values.
        if (changed && simulated == 0) ModNetwork.queueProgress(sp);
    }

    /**
     * Sends the task-done text with the localized node title as an overlay message.
     */
    public static void notifyDone(class_3222 sp, ResearchNode node) {
        sp.method_7353(
                class_2561
                        .method_43469("message.cyanotype.task_done",
                                LangStore.nodeTitle(sp, node))
                        .method_27692(class_124.field_1060), true);
    }

    /**
     * Returns the new stored value for one task. Each case returns early once the task is
     * complete, a null kind or any runtime exception leaves the value unchanged, and kinds not
     * listed are delegated to PolledTasks, where a negative result means no change.
     */
    private static long step(class_3222 sp,
                             ProgressData pd,
                             ResearchTree tree, NodeTask t,
                             long value, long now) {
        NodeTask.Kind k = t.kind();
        if (k == null) return value;
        try {
            switch (k) {
                case ADVANCEMENT: {
                    // The advancement id is parsed from arg 0; the task becomes 1 once the
                    // player's progress for that advancement reports done, and an unknown id
                    // leaves it unchanged.
                    if (value >= 1) return value;
                    class_2960 id =
                            class_2960.method_12829(t.arg(0).trim());
                    class_8779 adv =
                            id == null ? null : sp.method_5682().method_3851().method_12896(id);
                    if (adv != null && sp.method_14236().method_12882(adv).method_740())
                        return 1;
                    return value;
                }

                case LOOK: {
                    if (value >= t.required()) return value;
                    // The ray reaches 1.5 beyond method_55754, and only block hits count; each
                    // poll spent looking at a matching block adds one, so the count reaches
                    // required and stops.
                    class_239 hit =
                            sp.method_5745(sp.method_55754() + 1.5, 1f, false);
                    if (hit.method_17783() != class_239.class_240.field_1332)
                        return value;
                    class_2680 st =
                            sp.method_37908().method_8320(
                                    ((class_3965) hit).method_17777());
                    return blockMatches(st, t.arg(0)) ? value + 1 : value;
                }
                case LOCATION: {
                    if (value >= 1) return value;
                    // Arg 4 optionally restricts the task to a dimension id; an empty value allows
                    // any dimension.
                    String dim = t.arg(4).trim();
                    if (!dim.isEmpty() && !sp.method_37908().method_27983()
                            .method_29177().toString().equals(dim)) return value;
                    // Args 0 to 2 give the target block and arg 3 the radius, default 8 and at
                    // least 1; the distance is compared squared, for example 64 for radius 8,
                    // against the centre of the block in x and z but not y.
                    double r = Math.max(1, t.argInt(3, 8));
                    return sp.method_5649(t.argInt(0, 0) + 0.5, t.argInt(1, 0),
                            t.argInt(2, 0) + 0.5) <= r * r ? 1 : value;
                }
                case STRUCTURE: {
                    if (value >= 1) return value;
                    String id = t.arg(0).trim();
                    // A leading '#' selects a structure tag instead of a single structure id; both
                    // forms check for a structure start at the player's block position in a server
                    // world.
                    boolean tag = id.startsWith("#");
                    class_2960 rl =
                            class_2960.method_12829(
                                    tag ? id.substring(1) : id);
                    if (rl == null || !(sp.method_37908() instanceof class_3218 lvl))
                        return value;
                    class_3449 start =
                            tag ? lvl.method_27056().method_57560(
                            sp.method_24515(),
                            class_6862.method_40092(
                                    class_7924.field_41246, rl))
                            : lvl.method_27056().method_41413(sp.method_24515(),
                                    h -> h.method_40226(rl));
                    return start.method_16657() ? 1 : value;
                }
                case BIOME: {
                    if (value >= 1) return value;
                    String id = t.arg(0).trim();
                    // As with structures, '#' switches to a biome tag test at the player's
                    // position.
                    boolean tag = id.startsWith("#");
                    class_2960 rl =
                            class_2960.method_12829(
                                    tag ? id.substring(1) : id);
                    if (rl == null) return value;
                    class_6880<class_1959> biome =
                            sp.method_37908().method_23753(sp.method_24515());
                    boolean ok = tag ? biome.method_40220(class_6862.method_40092(
                            class_7924.field_41236, rl))
                            : biome.method_40226(rl);
                    return ok ? 1 : value;
                }
                case DIMENSION: {
                    // The task is met when the current dimension id equals arg 0 exactly.
                    return value >= 1 ? value
                            : sp.method_37908().method_27983().method_29177().toString()
                            .equals(t.arg(0).trim()) ? 1 : value;
                }
                case TIMER:
                    // TIMER leaves the switch and reaches the start-tick store below; the value is
                    // written once and then kept.
                    break;
                case STAT: {
                    if (value >= t.required()) return value;
                    // Stat progress is clamped to required and never goes down, because of the
                    // outer max.
                    return Math.max(value, Math.min(t.required(),
                            statValue(sp, t.arg(0), t.arg(1))));
                }
                case PLACED: {
                    if (value >= t.required()) return value;
                    // PLACED counts all-time use of the matched block items, unlike PLACED_NEW,
                    // which subtracts a baseline.
                    return Math.max(value, Math.min(t.required(),
                            placedTotal(sp, t.arg(0))));
                }
                default: {
                    long r = PolledTasks.step(sp, pd, tree, t, value);
                    return r < 0 ? value : r;
                }
            }
        } catch (RuntimeException ex) {
            return value;
        }
        // Timers store their start tick, shifted by one so that a start at tick 0 is not read as unset.
        return value > 0 ? value : now + 1;
    }

    /**
     * Caches the resolved item lists per trimmed pattern; a pattern matching nothing caches an
     * empty list, and only clearCaches resets the cache after registry or tag changes.
     */
    private static final Map<String, List<class_1792>>
            PLACED_ITEMS = new ConcurrentHashMap<>();

    /**
     * Sums the player's per-item field_15372 stat over every item matched by the pattern; if no
     * items match, the total is 0.
     */
    public static long placedTotal(class_3222 sp, String pattern) {
        long sum = 0;
        for (class_1792 it : placedItems(pattern))
            sum += sp.method_14248().method_15025(class_3468.field_15372.method_14956(it));
        return sum;
    }

    /**
     * Ids without a colon get the minecraft namespace, so type "mined" and id "stone" become
     * minecraft:mined and minecraft:stone; an unparsable id or a null lookup yields 0.
     */
    private static long statValue(class_3222 sp,
                                  String typeId, String id) {
        class_2960 typeRl =
                class_2960.method_12829(
                        typeId.contains(":") ? typeId.trim() : "minecraft:" + typeId.trim());
        class_2960 idRl =
                class_2960.method_12829(
                        id.contains(":") ? id.trim() : "minecraft:" + id.trim());
        if (typeRl == null || idRl == null) return 0;
        @SuppressWarnings({"rawtypes", "unchecked"})
        class_3448<Object> type =
                (class_3448<Object>) class_7923.field_41193.method_10223(typeRl);
        if (type == null) return 0;
        Object value = type.method_14959().method_10223(idRl);
        if (value == null) return 0;
        return sp.method_14248().method_15025(type.method_14956(value));
    }

    /**
     * An empty pattern never matches, '#' tests a block tag, and anything else must equal the full
     * namespaced block id.
     */
    private static boolean blockMatches(class_2680 st,
                                        String pattern) {
        String p = pattern.trim();
        if (p.isEmpty()) return false;
        if (p.startsWith("#")) {
            class_2960 rl =
                    class_2960.method_12829(p.substring(1));
            return rl != null && st.method_26164(class_6862.method_40092(
                    class_7924.field_41254, rl));
        }
        return p.equals(class_7923.field_41175
                .method_10221(st.method_26204()).toString());
    }

    /**
     * Only kills credited to a player count. All nodes are scanned directly rather than through
     * CANDS, without the discovered-tree filter, and one kill can advance several matching KILL
     * tasks by one each.
     */
    public static void onKill(class_1282 source,
                              class_1309 victim) {
        if (!(source.method_5529() instanceof class_3222 sp)) return;
        class_1299<?> type = victim.method_5864();
        ProgressData pd = ProgressData.get(sp.method_5682());
        long now = sp.method_5682().method_30002().method_8510();
        boolean changed = false;
        for (String tid : TreeManager.ids()) {
            ResearchTree tree = TreeManager.get(tid);
            if (tree == null) continue;
            Set<String> done = pd.done(sp.method_5667(), tid);
            for (ResearchNode n : tree.nodes) {
                if (n.tasks.isEmpty()
                        || !pd.open(sp.method_5667(), n, tid, done, now)
                        || !tree.isAvailable(n, done)) continue;
                for (int i = 0; i < n.tasks.size(); i++) {
                    NodeTask t = n.tasks.get(i);
                    if (t.kind() != NodeTask.Kind.KILL) continue;
                    if (!entityMatches(type, t.arg(0))) continue;
                    String key = NodeTask.key(tid, n.id, i);
                    long v = pd.taskValue(sp.method_5667(), key);
                    if (v < t.required()) {
                        pd.setTaskValue(sp.method_5667(), key, v + 1);
                        changed = true;
                        if (v + 1 >= t.required()) notifyDone(sp, n);
                    }
                }
            }
        }
        if (changed) ModNetwork.queueProgress(sp);
    }

    /**
     * An empty pattern or "*" matches every entity type, '#' tests an entity tag, and otherwise
     * the full registry id must match.
     */
    public static boolean entityMatches(class_1299<?> type, String pattern) {
        String p = pattern.trim();
        if (p.isEmpty() || p.equals("*")) return true;
        if (p.startsWith("#")) {
            class_2960 rl =
                    class_2960.method_12829(p.substring(1));
            return rl != null && type.method_20210(class_6862.method_40092(
                    class_7924.field_41266, rl));
        }
        return p.equals(class_7923.field_41177
                .method_10221(type).toString());
    }

    /**
     * A null pattern is treated as empty; the result is computed once per pattern inside
     * computeIfAbsent.
     */
    private static List<class_1792> placedItems(String pattern) {
        String p = pattern == null ? "" : pattern.trim();
        return PLACED_ITEMS.computeIfAbsent(p, k -> {
            List<class_1792> out = new ArrayList<>();
            // An empty pattern or "*" selects every block item in the item registry.
            if (k.isEmpty() || k.equals("*")) {
                for (class_1792 it : class_7923.field_41178)
                    if (it instanceof class_1747) out.add(it);
            } else if (k.startsWith("#")) {
                class_2960 rl =
                        class_2960.method_12829(k.substring(1));
                if (rl != null) {
                    class_6862<class_2248> bt =
                            class_6862.method_40092(
                                    class_7924.field_41254, rl);
                    class_6862<class_1792> itemTag =
                            class_6862.method_40092(
                                    class_7924.field_41197, rl);
                    for (class_1792 it :
                            class_7923.field_41178) {
                        // A "#" pattern matches block items whose block is in the block tag, or
                        // whose item is in the item tag, with the same id.
                        if (it instanceof class_1747 b
                                && b.method_7711().method_40142().method_40220(bt)) out.add(it);
                        else if (it instanceof class_1747
                                && it.method_40131().method_40220(itemTag)) out.add(it);
                    }
                }
            } else if (k.endsWith(":*")) {
                // A pattern ending in ":*" keeps every block item in that namespace.
                String ns = k.substring(0, k.length() - 2);
                for (class_1792 it : class_7923.field_41178)
                    if (it instanceof class_1747
                            && class_7923.field_41178.method_10221(it)
                            .method_12836().equals(ns)) out.add(it);
            } else {
                class_2960 rl =
                        class_2960.method_12829(k);
                // A plain id is tried as an item first, then as a block converted with
                // method_8389.
                if (rl != null && class_7923.field_41178.method_10250(rl))
                    out.add(class_7923.field_41178.method_10223(rl));
                else if (rl != null && class_7923.field_41175.method_10250(rl))
                    out.add(class_7923.field_41175.method_10223(rl).method_8389());
            }
            return out;
        });
    }
}
