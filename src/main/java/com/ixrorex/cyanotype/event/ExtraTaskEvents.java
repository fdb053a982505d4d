package com.ixrorex.cyanotype.event;

import com.ixrorex.cyanotype.data.Match;
import com.ixrorex.cyanotype.data.NodeTask;
import com.ixrorex.cyanotype.data.ProgressData;
import com.ixrorex.cyanotype.data.ResearchNode;
import com.ixrorex.cyanotype.data.ResearchTree;
import com.ixrorex.cyanotype.data.ServerSettings;
import com.ixrorex.cyanotype.data.TreeManager;
import com.ixrorex.cyanotype.network.ModNetwork;

import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import net.minecraft.class_1268;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1429;
import net.minecraft.class_1646;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1914;
import net.minecraft.class_1959;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3449;
import net.minecraft.class_3988;
import net.minecraft.class_6862;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

/**
 * Event hooks crediting event-driven task kinds (interacting, using items/blocks, breaking,
 * taming, fishing, trading, killing, dealing and receiving damage).
 *
 * <p>Most hooks first consult {@link #used}, a set of kinds cached per {@link TreeManager}
 * revision, so a hook for a kind no tree uses returns immediately. Repeated right-click events
 * are limited to one per player and tick.</p>
 */
public final class ExtraTaskEvents {
    private ExtraTaskEvents() {
    }

    /* ------------------------------------------------------------------ gate + plumbing */

    private static volatile int usedRevision = -1;
    /**
     * Replaced as a whole rather than mutated, so readers on other threads always see a finished
     * set.
     */
    private static volatile Set<NodeTask.Kind> used = Set.of();

    /** True while at least one task of this kind exists across loaded trees (cheap gate). */
    static boolean used(NodeTask.Kind k) {
        // The set is rebuilt only when the tree revision changes. A race between threads at worst
        // rebuilds it twice.
        int rev = TreeManager.revision();
        if (rev != usedRevision) {
            Set<NodeTask.Kind> s = EnumSet.noneOf(NodeTask.Kind.class);
            for (String id : TreeManager.ids()) {
                ResearchTree t = TreeManager.get(id);
                if (t == null) continue;
                for (ResearchNode n : t.nodes)
                    for (NodeTask x : n.tasks)
                        if (x.kind() != null) s.add(x.kind());
            }
            // The set is published before the revision is updated, so a reader matching the new
            // revision never sees the old set.
            used = s;
            usedRevision = rev;
        }
        return used.contains(k);
    }

    /**
     * Credit matching tasks with {@code delta} (or raise them to {@code delta} with {@code max}
     * semantics, used for single-hit records) on open, available nodes of discovered trees (all
     * trees in book mode). Values are capped at {@code required}.
     */
    static void bump(class_3222 sp, NodeTask.Kind kind, long delta, boolean max, Predicate<NodeTask> match) {
        // Zero and negative deltas are ignored, so a "max" update never lowers a stored value.
        if (delta <= 0 || !used(kind)) return;
        ProgressData pd = ProgressData.get(sp.method_5682());
        long now = sp.method_5682().method_30002().method_8510();
        boolean changed = false;
        for (String tid : TreeManager.ids()) {
            ResearchTree tree = TreeManager.get(tid);
            if (tree == null || (!ServerSettings.bookMode && !pd.discovered(sp.method_5667()).contains(tid))) continue;
            Set<String> done = pd.done(sp.method_5667(), tid);
            for (ResearchNode node : tree.nodes) {
                // A node counts only if it is open for this player at the overworld's current time
                // and all of its prerequisites are done.
                if (node.tasks.isEmpty() || !pd.open(sp.method_5667(), node, tid, done, now) || !tree.isAvailable(node, done)) continue;
                for (int i = 0; i < node.tasks.size(); i++) {
                    NodeTask t = node.tasks.get(i);
                    if (t.kind() != kind || !match.test(t)) continue;
                    String key = NodeTask.key(tid, node.id, i);
                    long v = pd.taskValue(sp.method_5667(), key);
                    // Tasks that are already complete are skipped, so completion is notified only
                    // once.
                    if (v >= t.required()) continue;
                    // With max, the value becomes the best single delta; otherwise it is summed.
                    // For example, with required 10, v 7 and delta 5, the sum gives 10 and max
                    // gives 7.
                    long nv = Math.min(t.required(), max ? Math.max(v, delta) : v + delta);
                    if (nv != v) {
                        pd.setTaskValue(sp.method_5667(), key, nv);
                        changed = true;
                        if (nv >= t.required()) TaskEvents.notifyDone(sp, node);
                    }
                }
            }
        }
        // At most one progress packet is queued per call, however many tasks changed.
        if (changed) ModNetwork.queueProgress(sp);
    }

    /** Hand filter ({@code ""}/{@code any}/{@code main}/{@code off}). */
    private static boolean handOk(String filter, class_1268 hand) {
        String f = filter == null ? "" : filter.trim().toLowerCase(Locale.ROOT);
        return f.isEmpty() || f.equals("any")
                || (f.equals("main") && hand == class_1268.field_5808)
                || (f.equals("off") && hand == class_1268.field_5810);
    }

    /** Per-player dedupe of repeated events within one server tick. */
    private static final Map<UUID, long[]> LAST = new ConcurrentHashMap<>();

    private static boolean firstThisTick(class_3222 sp, int what, long tick) {
        long[] l = LAST.get(sp.method_5667());
        // The mark packs the tick and the event key into one value. A second event with the same
        // mark in the same tick is dropped.
        long mark = tick * 31L + what;
        if (l != null && l[0] == mark) return false;
        // Only the last mark is kept per player, so alternating targets within one tick each pass.
        LAST.put(sp.method_5667(), new long[]{mark});
        return true;
    }

    /**
     * Drops every dedupe entry; LAST otherwise keeps one entry per player UUID.
     */
    public static void clear() {
        LAST.clear();
    }

    /* ------------------------------------------------------------------ hooks */

    /** args: [0] entity filter, [2] hand filter, [3] held-item filter (optional). */
    public static void onEntityInteract(class_1657 player, class_1297 target, class_1268 hand) {
        if (!(player instanceof class_3222 sp) || !used(NodeTask.Kind.INTERACT_ENTITY)) return;
        // The target's entity id and the hand form the key, so different entities in the same
        // tick are each credited, and so is the off hand, tried after the main hand passes.
        if (!firstThisTick(sp, target.method_5628() * 2 + hand.ordinal(), sp.method_37908().method_8510())) return; // right-click held = 1/tick
        class_1799 held = sp.method_5998(hand);
        // The off hand skips the tasks that the main hand of the same click already counted.
        bump(sp, NodeTask.Kind.INTERACT_ENTITY, 1, false,
                t -> Match.entity(target.method_5864(), t.arg(0)) && handOk(t.arg(2), hand) && Match.itemOrNone(held, t.arg(3))
                        && !(hand == class_1268.field_5810 && handOk(t.arg(2), class_1268.field_5808) && Match.itemOrNone(sp.method_6047(), t.arg(3))));
    }

    /** args: [0] block id/#tag, [2] held-item filter (optional). */
    public static void onRightClickBlock(class_1657 player, class_2338 pos, class_1268 hand) {
        if (!(player instanceof class_3222 sp) || !used(NodeTask.Kind.USE_BLOCK)) return;
        if (!firstThisTick(sp, pos.hashCode(), sp.method_37908().method_8510())) return; // held right-click = 1/tick
        class_2680 state = sp.method_37908().method_8320(pos);
        class_1799 held = sp.method_5998(hand);
        bump(sp, NodeTask.Kind.USE_BLOCK, 1, false,
                t -> Match.block(state, t.arg(0)) && Match.itemOrNone(held, t.arg(2)));
    }

    /** args: [0] item filter — instant-use items only; use-duration items count on finish. */
    public static void onRightClickItem(class_1657 player, class_1799 st) {
        if (!(player instanceof class_3222 sp) || !used(NodeTask.Kind.USE_ITEM)
                || st.method_7960() || st.method_7935(sp) > 0) return;
        // The constant is only a dedupe key for item use, kept apart from the entity and block
        // keys.
        if (!firstThisTick(sp, 7919, sp.method_37908().method_8510())) return;
        bump(sp, NodeTask.Kind.USE_ITEM, 1, false, t -> Match.item(st, t.arg(0)));
    }

    /** args: [0] item filter — completing a use-duration item (eating, potions, milk). */
    public static void onFinishUse(class_1309 entity, class_1799 st) {
        if (!(entity instanceof class_3222 sp) || !used(NodeTask.Kind.USE_ITEM)) return;
        bump(sp, NodeTask.Kind.USE_ITEM, 1, false, t -> Match.item(st, t.arg(0)));
    }

    /** args: [0] block id/#tag, [2] tool filter (optional) — the main-hand item that broke it. */
    public static void onBreak(class_1657 player, class_2680 state) {
        if (!(player instanceof class_3222 sp) || !used(NodeTask.Kind.BREAK_BLOCK)) return;
        class_1799 tool = sp.method_6047();
        bump(sp, NodeTask.Kind.BREAK_BLOCK, 1, false,
                t -> Match.block(state, t.arg(0)) && Match.itemOrNone(tool, t.arg(2)));
    }

    /** args: [0] animal filter. */
    public static void onTame(class_1657 tamer, class_1429 animal) {
        // Taming is credited without first checking the used gate, unlike most hooks.
        if (!(tamer instanceof class_3222 sp)) return;
        bump(sp, NodeTask.Kind.TAME, 1, false, t -> Match.entity(animal.method_5864(), t.arg(0)));
    }

    /** args: [0] item filter — adds each caught stack's count. */
    public static void onFished(class_1657 player, List<class_1799> drops) {
        if (!(player instanceof class_3222 sp) || !used(NodeTask.Kind.FISHING)) return;
        for (class_1799 drop : drops) {
            if (drop.method_7960()) continue;
            int n = drop.method_7947();
            bump(sp, NodeTask.Kind.FISHING, n, false, t -> Match.item(drop, t.arg(0)));
        }
    }

    /**
     * TRADING args: [0] villager profession id or merchant entity filter (empty/{@code *} = any).
     * VILLAGER_TRADE tasks are matched against the offer's result item.
     */
    public static void onTrade(class_1657 player, class_3988 v, class_1914 offer) {
        if (!(player instanceof class_3222 sp)) return;
        class_1799 result = offer.method_8250();
        bump(sp, NodeTask.Kind.TRADING, 1, false, t -> {
            String f = t.arg(0).trim();
            if (f.isEmpty() || f.equals("*")) return true;
            if (v instanceof class_1646 vil) {
                class_2960 key = class_7923.field_41195.method_10221(vil.method_7231().method_16924());
                if (key != null && key.toString().equals(f)) return true;
            }
            return Match.entity(v.method_5864(), f);
        });
        if (used(NodeTask.Kind.VILLAGER_TRADE)) bumpTrade(sp, result);
    }

    /** args: [0] result item filter, [2] {@code "false"} credits the result count, anything else 1 per trade. */
    private static void bumpTrade(class_3222 sp, class_1799 out) {
        // Every trade runs both passes. Each task matches exactly one of them, depending on
        // whether arg 2 is "false".
        for (boolean byTrade : new boolean[]{true, false}) {
            long delta = byTrade ? 1 : out.method_7947();
            bump(sp, NodeTask.Kind.VILLAGER_TRADE, delta, false,
                    t -> Match.item(out, t.arg(0)) && !"false".equalsIgnoreCase(t.arg(2).trim()) == byTrade);
        }
    }

    /**
     * Kills by a player. args: [0] entity filter, [2] weapon filter (main hand),
     * [3] biome id/#tag where the victim died, [4] dimension id, [5] structure id/#tag.
     * An empty arg matches anything.
     */
    public static void onDeath(class_1282 source, class_1309 victim) {
        if (!(source.method_5529() instanceof class_3222 sp) || !used(NodeTask.Kind.ADV_KILL)) return;
        class_1799 weapon = sp.method_6047();
        bump(sp, NodeTask.Kind.ADV_KILL, 1, false, t -> {
            if (!Match.entity(victim.method_5864(), t.arg(0)) || !Match.itemOrNone(weapon, t.arg(2))) return false;
            // The dimension id is compared exactly after trimming; tags are not supported here.
            if (!t.arg(4).isBlank() && !victim.method_37908().method_27983().method_29177().toString().equals(t.arg(4).trim())) return false;
            if (!t.arg(3).isBlank() && !biomeMatches(victim, t.arg(3))) return false;
            return t.arg(5).isBlank() || structureMatches(victim, t.arg(5));
        });
    }

    private static boolean biomeMatches(class_1297 victim, String pattern) {
        String id = pattern.trim();
        boolean tag = id.startsWith("#");
        // A leading # selects tag matching. An id that does not parse never matches.
        class_2960 rl = class_2960.method_12829(tag ? id.substring(1) : id);
        if (rl == null) return false;
        class_6880<class_1959> biome = victim.method_37908().method_23753(victim.method_24515());
        return tag
                ? biome.method_40220(class_6862.method_40092(class_7924.field_41236, rl))
                : biome.method_40226(rl);
    }

    private static boolean structureMatches(class_1297 victim, String pattern) {
        if (!(victim.method_37908() instanceof class_3218 sl)) return false;
        String id = pattern.trim();
        boolean tag = id.startsWith("#");
        class_2960 rl = class_2960.method_12829(tag ? id.substring(1) : id);
        if (rl == null) return false;
        class_3449 start = tag
                ? sl.method_27056().method_57560(victim.method_24515(),
                class_6862.method_40092(class_7924.field_41246, rl))
                : sl.method_27056().method_41413(victim.method_24515(),
                h -> h.method_40226(rl));
        // When no structure is found, the returned start is invalid, so this yields false.
        return start.method_16657();
    }

    /**
     * DAMAGE (attacker end) args: [0] victim entity filter, [2] damage-type filter,
     * [3] {@code "single"} records the biggest single hit instead of summing.
     * RECEIVE_DAMAGE (victim end) args: [0] damage-type filter, [2] {@code "single"} as above.
     * Each hit credits ceil(dmg).
     */
    public static void onDamage(class_1282 src, class_1309 entity, float dmg) {
        if (dmg <= 0) return;
        if (src.method_5529() instanceof class_3222 atk && used(NodeTask.Kind.DAMAGE)) {
            var victim = entity;
            // A hit of 0.5 credits 1, and 3.2 credits 4.
            long amount = (long) Math.ceil(dmg);
            // Summing tasks and single-hit tasks are disjoint, split on arg 3, so each task is
            // updated by exactly one of the two calls.
            bump(atk, NodeTask.Kind.DAMAGE, amount, false, t ->
                    !"single".equalsIgnoreCase(t.arg(3).trim())
                            && Match.entity(victim.method_5864(), t.arg(0)) && Match.damage(src, t.arg(2)));
            bump(atk, NodeTask.Kind.DAMAGE, amount, true, t ->
                    "single".equalsIgnoreCase(t.arg(3).trim())
                            && Match.entity(victim.method_5864(), t.arg(0)) && Match.damage(src, t.arg(2)));
        }
        // Checked on its own, so a player hurting themselves can credit both DAMAGE and
        // RECEIVE_DAMAGE.
        if (entity instanceof class_3222 hurt && used(NodeTask.Kind.RECEIVE_DAMAGE)) {
            long amount = (long) Math.ceil(dmg);
            bump(hurt, NodeTask.Kind.RECEIVE_DAMAGE, amount, false, t ->
                    !"single".equalsIgnoreCase(t.arg(2).trim()) && Match.damage(src, t.arg(0)));
            bump(hurt, NodeTask.Kind.RECEIVE_DAMAGE, amount, true, t ->
                    "single".equalsIgnoreCase(t.arg(2).trim()) && Match.damage(src, t.arg(0)));
        }
    }
}
