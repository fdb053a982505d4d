/*
 * Keeps each player's research state on the server and saves it with the world: completed nodes
 * per tree, discovered trees, task counters, stage flags, pins, a pending queue, held recipes,
 * open barriers with their granting sources, and socketed item stacks, each in a map keyed by
 * player UUID. Mutators change a map and call method_80, which the code treats as marking the
 * store dirty, so method_75 writes every map out and load rebuilds them. Currency balances and
 * repeat timestamps live in the task-value map under keys starting with "@", which prefix clears
 * spare unless the prefix also starts with "@". resetNode, reset and purgeNodes cascade across
 * several maps and bump doneVersion so readers can tell research changed.
 */
package com.ixrorex.cyanotype.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2512;
import net.minecraft.class_2519;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

public class ProgressData extends class_18 {

    // uuid -> treeId -> researched node ids
    private final Map<UUID, Map<String, Set<String>>> data = new HashMap<>();
    // discovered tree ids per player
    private final Map<UUID, Set<String>> discovered = new HashMap<>();
    // TASK PROGRESS (saved): progress per task KEY.
    // Per-node keys are "tree|node|..."; global keys start with "@".
    private final Map<UUID, Map<String, Long>> taskValues = new HashMap<>();
    // stage flags per player
    private final Map<UUID, Set<String>> stages = new HashMap<>();
    // player-selected pinned nodes ("tree/id")
    private final Map<UUID, Set<String>> pins = new HashMap<>();
    // queued entries per player, handed out by takePending
    private final Map<UUID, List<String>> pending = new HashMap<>();

    public static ProgressData get(MinecraftServer server) {
        // Looks the store up under the name "cyanotype_progress"; the factory pairs the
        // no-argument constructor for a fresh store with load for a saved tag.
        return server.method_30002().method_17983().method_17924(
                new class_18.class_8645<>(ProgressData::new, ProgressData::load, null), "cyanotype_progress");
    }

    /**
     * Returns the stored set itself, not a copy, so changes made through it reach the saved data;
     * a missing player or tree yields an immutable empty set.
     */
    private Set<String> raw(UUID player, String tree) {
        return data.getOrDefault(player, Map.of()).getOrDefault(tree, Set.of());
    }

    /** Completed nodes of the tree PLUS progress mirrored in from cross-refs. */
    public Set<String> done(UUID player, String tree) {
        // The lambda binds this player, so cross-referenced trees are read only from the same
        // player's research.
        return CrossRef.view(raw(player, tree), tree, TreeManager.CROSS,
            t -> raw(player, t));
    }

    /** Nodes of {@code tree} research-completed by ANY player. */
    public Set<String> doneByAnyone(String tree) {
        // Builds a fresh union across all players, so callers may change the result; with no
        // players it is empty.
        Set<String> out = new HashSet<>();
        for (Map<String, Set<String>> m : data.values())
            out.addAll(m.getOrDefault(tree, Set.of()));
        return out;
    }

    public boolean nodeDoneByAnyone(String tree, String node) {
        // Stops at the first player holding the node, where doneByAnyone always scans everyone.
        for (Map<String, Set<String>> m : data.values())
            if (m.getOrDefault(tree, Set.of()).contains(node)) return true;
        return false;
    }

    // Bumped whenever research data changes.
    private volatile int doneVersion = 0;

    /** Upper bound on pins per player. */
    public static final int MAX_PINS = 300;

    /**
     * doneVersion is not written by method_75, so it restarts at 0 after each load; compare values
     * only within one server run.
     */
    public int doneVersion() {
        return doneVersion;
    }

    public void add(UUID player, String tree, String node) {
        // The version bump and the dirty mark happen even when the node was already present, so a
        // repeated add still signals a change.
        doneVersion++;
        data.computeIfAbsent(player, k -> new HashMap<>())
            .computeIfAbsent(tree, k -> new HashSet<>()).add(node);
        RecipeLocks.markDirty(player);
        method_80();
    }

    public boolean discover(UUID player, String tree) {
        // Marks dirty only when the tree is new for this player; the return value tells the caller
        // whether this was a first discovery.
        boolean added = discovered.computeIfAbsent(player, k -> new HashSet<>()).add(tree);
        if (added) method_80();
        return added;
    }

    public Set<String> discovered(UUID player) {
        return discovered.getOrDefault(player, Set.of());
    }

    // ---- TASK PROGRESS (saved) ----

    public long taskValue(UUID player, String key) {
        // An unknown player or key reads as 0, so a counter never set looks the same as one
        // removed by a prefix clear.
        return taskValues.getOrDefault(player, Map.of()).getOrDefault(key, 0L);
    }

    public void setTaskValue(UUID player, String key, long value) {
        // Stores the value as given without clamping; setCurrency clamps before it calls this.
        taskValues.computeIfAbsent(player, k -> new HashMap<>()).put(key, value);
        method_80();
    }

    // currently-open barrier ids per player (persisted)
    private final Map<UUID, Set<String>> barriers = new HashMap<>();

    public Set<String> barriers(UUID player) {
        return barriers.getOrDefault(player, Set.of());
    }

    public boolean barrierOpen(UUID player, String id) {
        return barriers.getOrDefault(player, Set.of()).contains(id);
    }

    public boolean setBarrier(UUID player, String id, boolean open) {
        // LinkedHashSet keeps opened ids in insertion order, and that order is what method_75
        // writes.
        Set<String> s = barriers.computeIfAbsent(player, k -> new LinkedHashSet<>());
        // changed is true only when membership flips: opening an open id or closing a closed one
        // returns false and leaves the dirty mark alone.
        boolean changed = open ? s.add(id) : s.remove(id);
        if (changed) method_80();
        return changed;
    }

    // per-source barrier grants ("tree" SEP "node" SEP "id") so the grants
    // of a node can be revoked
    private final Map<UUID, Set<String>> barrierSrc = new HashMap<>();
    /**
     * SEP joins tree, node and barrier id into one grant string; revokeBarriers splits on its
     * first two occurrences.
     */
    private static final char SEP = 0x1F;

    /** Record/remove a source grant and sync the open set (ref-counted:
     *  a barrier closes only when its last source is revoked). */
    public boolean grantBarrier(UUID player, String id, boolean open,
                                String tree, String node) {
        Set<String> src = barrierSrc.computeIfAbsent(player, k -> new LinkedHashSet<>());
        if (open) {
            // A repeated grant for the same tree, node and id adds nothing and does not dirty, but
            // the barrier is still opened and true returned.
            if (src.add(tree + SEP + node + SEP + id)) method_80();
            setBarrier(player, id, true);
            return true;
        }
        // Closing drops every source entry ending with SEP plus id, whatever tree or node granted
        // it, then closes the barrier and returns whether it had been open.
        src.removeIf(s -> s.endsWith(SEP + id));
        return setBarrier(player, id, false);
    }

    /** Revoke all grants of (tree,node) — or of a whole tree when node is
     *  null — closing barriers only their own sources held up. True if
     *  anything was revoked. */
    public boolean revokeBarriers(UUID player, String tree, String node) {
        Set<String> src = barrierSrc.get(player);
        // No recorded sources for the player means nothing to revoke.
        if (src == null || src.isEmpty()) return false;
        Set<String> touched = new LinkedHashSet<>();
        var it = src.iterator();
        while (it.hasNext()) {
            String s = it.next();
            // For an entry "t" SEP "n" SEP "gate", a is 1 and b is 3, so tree is "t", node is "n"
            // and the id is everything after b, "gate"; entries lacking two separators are
            // skipped.
            int a = s.indexOf(SEP), b = s.indexOf(SEP, a + 1);
            if (a < 0 || b < 0) continue;
            // A null tree or node acts as a wildcard; matching entries are removed through the
            // iterator and their barrier ids gathered in touched.
            if ((tree == null || s.substring(0, a).equals(tree))
                    && (node == null || s.substring(a + 1, b).equals(node))) {
                touched.add(s.substring(b + 1));
                it.remove();
            }
        }
        boolean changed = !touched.isEmpty();
        // The removal loop runs first so this check sees only surviving sources: gate granted by
        // t/a and t/b stays open when t/a is revoked, because t/b's entry still ends with SEP plus
        // gate.
        for (String id : touched) {
            boolean still = false;
            for (String s : src) if (s.endsWith(SEP + id)) { still = true; break; }
            if (!still) setBarrier(player, id, false);
        }
        // This mark covers removed source entries; setBarrier marks separately for each barrier it
        // closes.
        if (changed) method_80();
        return changed;
    }

    // held recipe ids per player
    private final Map<UUID, Set<String>> heldRecipes = new HashMap<>();

    public Set<String> heldRecipes(UUID player) {
        return heldRecipes.getOrDefault(player, Set.of());
    }

    /** Replaces the held set; marks dirty ONLY when it really changed. */
    public void setHeldRecipes(UUID player, Set<String> ids) {
        Set<String> old = heldRecipes.get(player);
        // An empty set removes the player's entry instead of storing it, dirtying only if an entry
        // existed.
        if (ids.isEmpty()) {
            if (old != null && heldRecipes.remove(player) != null) method_80();
            return;
        }
        // Set equality ignores order, so the same ids in another order count as unchanged and do
        // not dirty.
        if (ids.equals(old)) return;
        // Copies into a new LinkedHashSet, so later changes to the caller's set do not reach the
        // stored one.
        heldRecipes.put(player, new LinkedHashSet<>(ids));
        method_80();
    }

    public Set<String> pins(UUID player) {
        return pins.getOrDefault(player, Set.of());
    }

    /** @return the new pinned state; false without mutation at the cap. */
    public boolean togglePin(UUID player, String key) {
        Set<String> s = pins.computeIfAbsent(player, k -> new LinkedHashSet<>());
        // Removing an existing pin returns false, the same value the cap refusal returns, so false
        // alone does not tell which happened.
        if (s.remove(key)) {
            method_80();
            return false;
        }
        // With MAX_PINS already pinned, a new key is refused without any change or dirty mark.
        if (s.size() >= MAX_PINS) return false;
        s.add(key);
        method_80();
        return true;
    }

    /** Merge keys up to the cap. */
    public void importPins(UUID player, java.util.Collection<String> keys) {
        Set<String> s = pins.computeIfAbsent(player, k -> new LinkedHashSet<>());
        for (String k : keys) {
            // With 298 pins, only the first two new keys of the collection get in; keys already
            // pinned add nothing.
            if (s.size() >= MAX_PINS) break;
            s.add(k);
        }
        // Dirtied even when no key was added.
        method_80();
    }

    public List<String> pending(UUID player) {
        return pending.getOrDefault(player, List.of());
    }

    /** Queues an entry once; the queue is bounded at 2,000 entries. */
    public void addPending(UUID player, String entry) {
        List<String> l = pending.computeIfAbsent(player, k -> new ArrayList<>());
        // Entries beyond 2,000 or already queued are dropped without marking dirty; contains scans
        // the list, so each call costs time in proportion to its length.
        if (l.size() >= 2000 || l.contains(entry)) return;
        l.add(entry);
        method_80();
    }

    public List<String> takePending(UUID player) {
        // Removing the map entry hands the list itself to the caller and leaves the player without
        // a queue; a second call returns an immutable empty list without dirtying.
        List<String> l = pending.remove(player);
        if (l == null) return List.of();
        method_80();
        return l;
    }

    /** Stage flags per player. */
    public Set<String> stages(UUID player) {
        return stages.getOrDefault(player, Set.of());
    }

    public boolean addStage(UUID player, String stage) {
        // Dirtied only when the stage was not already set.
        boolean added = stages.computeIfAbsent(player, k -> new HashSet<>()).add(stage);
        if (added) method_80();
        return added;
    }

    public boolean removeStage(UUID player, String stage) {
        Set<String> s = stages.get(player);
        // A player with no stage set gets false without one being created.
        boolean removed = s != null && s.remove(stage);
        if (removed) method_80();
        return removed;
    }

    // "@" keys are only cleared by a prefix that itself starts with "@"
    private void clearTasks(UUID player, String prefix) {
        Map<String, Long> m = taskValues.get(player);
        // The filter keeps "@" keys unless the prefix itself starts with "@": prefix "" removes
        // every key not starting with "@" yet keeps "@cur|gold", while "@rep|" removes only keys
        // starting with "@rep|". Dirty only if a key went.
        if (m != null && m.keySet().removeIf(k -> k.startsWith(prefix)
                && (prefix.startsWith("@") || !k.startsWith("@"))))
            method_80();
    }

    // socketed items per player per task key
    private final Map<UUID, Map<String, class_1799>> sockets = new HashMap<>();

    public class_1799 socketItem(UUID player, String key) {
        // A missing player or key yields class_1799.field_8037, the same fallback load uses for a
        // stack that fails to decode.
        return sockets.getOrDefault(player, Map.of()).getOrDefault(key, class_1799.field_8037);
    }

    /** Store (or clear when empty) a socketed item. */
    public void setSocket(UUID player, String key, class_1799 stack) {
        // A stack for which method_7960 is true deletes the key instead of being stored, and no
        // map is created for a player just to clear one.
        if (stack.method_7960()) {
            Map<String, class_1799> m = sockets.get(player);
            if (m != null) m.remove(key);
        } else {
            sockets.computeIfAbsent(player, k -> new HashMap<>()).put(key, stack);
        }
        // Dirtied even when nothing was stored or removed.
        method_80();
    }

    /** Removes and returns ALL sockets of a node. */
    public List<class_1799> takeSockets(UUID player, String tree, String node) {
        List<class_1799> out = new ArrayList<>();
        Map<String, class_1799> m = sockets.get(player);
        if (m == null) return out;
        // The trailing "|" keeps node "a" from matching keys of node "ab".
        String prefix = tree + "|" + node + "|";
        var it = m.entrySet().iterator();
        while (it.hasNext()) {
            var e = it.next();
            // Each removal marks dirty; with no match the returned list is empty and nothing is
            // marked.
            if (e.getKey().startsWith(prefix)) {
                out.add(e.getValue());
                it.remove();
                method_80();
            }
        }
        return out;
    }

    // ---- REPEAT + CURRENCY: persistence shares the task map. A balance
    // is the task value under "@cur|<id>"; a repeat stores "game time + 1"
    // under "@rep|<tree>|<node>". ----

    public static String curKey(String id) {
        // Starting with "@" keeps balances outside the node and tree task prefixes, so resets
        // leave currencies alone.
        return "@cur|" + id;
    }

    public static String repKey(String tree, String node) {
        // Also starts with "@", so only clears whose own prefix starts with "@" can remove repeat
        // history.
        return "@rep|" + tree + "|" + node;
    }

    /** Per-player balance of currency {@code id}. */
    public long currency(UUID player, String id) {
        // A currency never set reads as 0 through taskValue.
        return taskValue(player, curKey(id));
    }

    // clamped to [0, 2^61 - 1]
    public void setCurrency(UUID player, String id, long v) {
        // Clamps before storing: -5 is stored as 0, and any value above 2305843009213693951 is
        // stored as that bound.
        setTaskValue(player, curKey(id),
            Math.max(0L, Math.min(2305843009213693951L, v)));
    }

    /** 0 = never; otherwise the game time of the last repeat, plus one. */
    public long repeatedAt(UUID player, String tree, String node) {
        return taskValue(player, repKey(tree, node));
    }

    public void markRepeated(UUID player, String tree, String node, long gameTime) {
        // Storing gameTime + 1 keeps 0 free to mean never; a repeat at game time 0 is stored as 1.
        setTaskValue(player, repKey(tree, node), gameTime + 1);
    }

    /** A repeatable node may be (re)started once its cooldown elapsed. */
    public boolean repeatReady(UUID player, ResearchNode n, String tree,
                               long gameTime) {
        if (!n.repeatable) return false;
        long at = repeatedAt(player, tree, n.id);
        // Marked at 1000 stores 1001; with repeatSeconds 30 the bound is 600, so at 1600 the
        // difference 1600 - 1000 = 600 passes and at 1599 it fails. A stored value of 0 or less
        // counts as never repeated.
        return at <= 0 || gameTime - (at - 1) >= n.repeatSeconds * 20L;
    }

    /** Openable = first time, or a repeatable whose cooldown elapsed. */
    public boolean open(UUID player, ResearchNode n, String tree,
                        java.util.Collection<String> done, long gameTime) {
        // A node outside done opens whether or not it repeats; a done node needs repeatReady,
        // which is false for non-repeatable nodes.
        return !done.contains(n.id) || repeatReady(player, n, tree, gameTime);
    }

    /** Zero one node's task progress. */
    public void clearNodeTasks(UUID player, String tree, String node) {
        // The prefix does not start with "@", so the node's repeat timestamp and currency keys
        // survive.
        clearTasks(player, tree + "|" + node + "|");
    }

    /** Zero a node's task progress for EVERY player; sockets and research
     *  marks are left untouched. */
    public void clearNodeTasksAll(String tree, String node) {
        // Walks a copy of the player keys and reaches only players with some task values.
        for (UUID u : new ArrayList<>(taskValues.keySet())) {
            clearTasks(u, tree + "|" + node + "|");
        }
    }

    /** All task values of the player as a tag for client sync. */
    public class_2487 toTaskSyncTag(UUID player) {
        // Every key is sent, including "@cur|" balances and "@rep|" timestamps.
        class_2487 t = new class_2487();
        for (var e : taskValues.getOrDefault(player, Map.of()).entrySet())
            t.method_10544(e.getKey(), e.getValue());
        return t;
    }

    public void resetNode(UUID player, String tree, String node) {
        // The version is bumped first, even when the node was never marked done.
        doneVersion++;
        clearTasks(player, tree + "|" + node + "|");
        // repKey starts with "@", which is what lets clearTasks remove this guarded key.
        clearTasks(player, repKey(tree, node)); // forgets repeat history
        // Barriers granted only by this node close; ones with another remaining source stay open.
        revokeBarriers(player, tree, node);
        RecipeLocks.markDirty(player);
        Map<String, Set<String>> m = data.get(player);
        // Dirty here only if the node was in the tree's set, though the clears and barrier changes
        // above mark on their own.
        if (m != null && m.containsKey(tree) && m.get(tree).remove(node))
            method_80();
    }

    /** Wipes the given nodes of {@code tree} for every player: research
     *  marks, task progress, repeat history, sockets, auto stages, barrier
     *  grants and pins. */
    public void purgeNodes(String tree, java.util.Collection<String> nodes) {
        // An empty collection returns before anything changes, the version included.
        if (nodes.isEmpty()) return;
        doneVersion++;
        // Marks are removed for every player, but an emptied tree set stays in the map.
        for (Map<String, Set<String>> m : data.values()) {
            Set<String> s = m.get(tree);
            if (s != null) s.removeAll(nodes);
        }
        for (UUID u : new ArrayList<>(taskValues.keySet()))
            for (String n : nodes) {
                clearTasks(u, tree + "|" + n + "|");
                clearTasks(u, repKey(tree, n));
            }
        for (UUID u : new ArrayList<>(sockets.keySet()))
            for (String n : nodes) takeSockets(u, tree, n);
        for (Set<String> st : stages.values())
            for (String n : nodes) st.remove(ResearchService.autoStage(tree, n));
        // RecipeLocks is told for every player with research data, not only those who held these
        // nodes.
        for (UUID u : data.keySet()) RecipeLocks.markDirty(u);
        // Revoking node by node means a barrier also granted by a node outside the collection
        // stays open.
        for (UUID u : new ArrayList<>(barrierSrc.keySet()))
            for (String n : nodes) revokeBarriers(u, tree, n);
        // Pins use the "tree/node" form rather than the "|"-joined task key form.
        purgePins(tree, nodes);
        method_80();
    }

    /** Drops the pins of the given nodes of {@code tree}, or every pin of
     *  the tree when {@code nodes} is null. */
    public void purgePins(String tree, java.util.Collection<String> nodes) {
        boolean ch = false;
        for (Set<String> s : pins.values()) {
            if (nodes == null) {
                // With null nodes the prefix "tree/" drops every pin of that tree while pins of a
                // tree such as "treeX" stay.
                ch |= s.removeIf(k -> k.startsWith(tree + "/"));
            } else {
                for (String n : nodes) ch |= s.remove(tree + "/" + n);
            }
        }
        if (ch) method_80();
    }

    /**
     * Wipes the research marks of {@code treeOrNull} (every tree when null)
     * together with its node task progress and repeat history, and revokes
     * the barriers granted by that research.
     */
    public void reset(UUID player, String treeOrNull) {
        doneVersion++;
        // Barriers are revoked before the research map check, so a player with no research data
        // still loses grants from the tree, or from all trees when null.
        revokeBarriers(player, treeOrNull, null);
        RecipeLocks.markDirty(player);
        Map<String, Set<String>> m = data.get(player);
        // Without a research map the method returns here, skipping task progress, repeat history
        // and the dirty mark, though the version was already bumped.
        if (m == null) return;
        if (treeOrNull == null) {
            m.clear();
            clearTasks(player, ""); // node task scopes only: spares "@" keys
            clearTasks(player, "@rep|"); // …but repeat history is wiped too
        } else {
            // The "tree|" prefix below covers every node of the tree, and "@rep|tree|" covers its
            // repeat keys.
            m.remove(treeOrNull);
            clearTasks(player, treeOrNull + "|");
            clearTasks(player, "@rep|" + treeOrNull + "|");
        }
        method_80();
    }

    public class_2487 toSyncTag(UUID player) {
        // Sends only the player's own completed nodes per tree as string lists; cross-ref
        // mirroring from done is not included.
        class_2487 t = new class_2487();
        for (var e : data.getOrDefault(player, Map.of()).entrySet()) {
            class_2499 l = new class_2499();
            for (String s : e.getValue()) l.add(class_2519.method_23256(s));
            t.method_10566(e.getKey(), l);
        }
        return t;
    }

    @Override
    public class_2487 method_75(class_2487 tag, class_7225.class_7874 registries) {
        // Each map becomes a list of per-player compounds carrying a "uuid" entry; research,
        // discovered, task values and stages are written even when a player's collection is empty,
        // while pins, held recipes, barriers, barrier sources and pending skip empty ones.
        class_2499 players = new class_2499();
        for (var e : data.entrySet()) {
            class_2487 p = new class_2487();
            p.method_10566("uuid", class_2512.method_25929(e.getKey()));
            class_2487 trees = new class_2487();
            for (var t : e.getValue().entrySet()) {
                class_2499 l = new class_2499();
                for (String s : t.getValue()) l.add(class_2519.method_23256(s));
                trees.method_10566(t.getKey(), l);
            }
            p.method_10566("trees", trees);
            players.add(p);
        }
        tag.method_10566("players", players);

        class_2499 disc = new class_2499();
        for (var e : discovered.entrySet()) {
            class_2487 p = new class_2487();
            p.method_10566("uuid", class_2512.method_25929(e.getKey()));
            class_2499 l = new class_2499();
            for (String s : e.getValue()) l.add(class_2519.method_23256(s));
            p.method_10566("trees", l);
            disc.add(p);
        }
        tag.method_10566("discovered", disc);

        class_2499 tv = new class_2499();
        for (var e : taskValues.entrySet()) {
            class_2487 p = new class_2487();
            p.method_10566("uuid", class_2512.method_25929(e.getKey()));
            class_2487 vals = new class_2487();
            for (var v : e.getValue().entrySet()) vals.method_10544(v.getKey(), v.getValue());
            p.method_10566("values", vals);
            tv.add(p);
        }
        tag.method_10566("task_values", tv);

        class_2499 st = new class_2499();
        for (var e : stages.entrySet()) {
            class_2487 p = new class_2487();
            p.method_10566("uuid", class_2512.method_25929(e.getKey()));
            class_2499 l = new class_2499();
            for (String s : e.getValue()) l.add(class_2519.method_23256(s));
            p.method_10566("stages", l);
            st.add(p);
        }
        tag.method_10566("stages", st);

        class_2499 pn = new class_2499();
        for (var e : pins.entrySet()) {
            if (e.getValue().isEmpty()) continue;
            class_2487 p = new class_2487();
            p.method_10566("uuid", class_2512.method_25929(e.getKey()));
            class_2499 l = new class_2499();
            for (String x : e.getValue()) l.add(class_2519.method_23256(x));
            p.method_10566("pins", l);
            pn.add(p);
        }
        tag.method_10566("pins", pn);

        class_2499 hr = new class_2499();
        for (var e : heldRecipes.entrySet()) {
            if (e.getValue().isEmpty()) continue;
            class_2487 p = new class_2487();
            p.method_10566("uuid", class_2512.method_25929(e.getKey()));
            class_2499 l = new class_2499();
            for (String x : e.getValue()) l.add(class_2519.method_23256(x));
            p.method_10566("ids", l);
            hr.add(p);
        }
        tag.method_10566("held_recipes", hr);

        class_2499 br = new class_2499();
        for (var e : barriers.entrySet()) {
            if (e.getValue().isEmpty()) continue;
            class_2487 p = new class_2487();
            p.method_10566("uuid", class_2512.method_25929(e.getKey()));
            class_2499 l = new class_2499();
            for (String x : e.getValue()) l.add(class_2519.method_23256(x));
            p.method_10566("ids", l);
            br.add(p);
        }
        tag.method_10566("barriers", br);

        class_2499 bs = new class_2499();
        for (var e : barrierSrc.entrySet()) {
            if (e.getValue().isEmpty()) continue;
            class_2487 p = new class_2487();
            p.method_10566("uuid", class_2512.method_25929(e.getKey()));
            class_2499 l = new class_2499();
            for (String x : e.getValue()) l.add(class_2519.method_23256(x));
            p.method_10566("src", l);
            bs.add(p);
        }
        tag.method_10566("barrier_src", bs);

        class_2499 pe = new class_2499();
        for (var e : pending.entrySet()) {
            if (e.getValue().isEmpty()) continue;
            class_2487 p = new class_2487();
            p.method_10566("uuid", class_2512.method_25929(e.getKey()));
            class_2499 l = new class_2499();
            for (String x : e.getValue()) l.add(class_2519.method_23256(x));
            p.method_10566("items", l);
            pe.add(p);
        }
        tag.method_10566("pending", pe);

        class_2499 so = new class_2499();
        // Sockets are flattened to one compound per player and key, each stack encoded with the
        // given registries; stacks for which method_7960 is true are skipped.
        for (var e : sockets.entrySet())
            for (var it : e.getValue().entrySet()) {
                if (it.getValue().method_7960()) continue;
                class_2487 p = new class_2487();
                p.method_10566("uuid", class_2512.method_25929(e.getKey()));
                p.method_10582("key", it.getKey());
                p.method_10566("stack", it.getValue().method_57358(registries));
                so.add(p);
            }
        tag.method_10566("sockets", so);
        return tag;
    }

    public static ProgressData load(class_2487 tag, class_7225.class_7874 registries) {
        // Loading touches neither doneVersion nor the dirty mark.
        ProgressData d = new ProgressData();
        class_2499 players = tag.method_10554("players", 10);
        for (int i = 0; i < players.size(); i++) {
            class_2487 p = players.method_10602(i);
            UUID id = class_2512.method_25930(p.method_10580("uuid"));
            class_2487 trees = p.method_10562("trees");
            Map<String, Set<String>> m = new HashMap<>();
            for (String key : trees.method_10541()) {
                // Tree sets load as HashSet, like those add creates, so node order is not kept
                // across saves.
                Set<String> set = new HashSet<>();
                class_2499 l = trees.method_10554(key, 8);
                for (int j = 0; j < l.size(); j++) set.add(l.method_10608(j));
                m.put(key, set);
            }
            // A repeated uuid in the list replaces the earlier entry, since put overwrites.
            d.data.put(id, m);
        }
        class_2499 disc = tag.method_10554("discovered", 10);
        for (int i = 0; i < disc.size(); i++) {
            class_2487 p = disc.method_10602(i);
            Set<String> set = new HashSet<>();
            class_2499 l = p.method_10554("trees", 8);
            for (int j = 0; j < l.size(); j++) set.add(l.method_10608(j));
            d.discovered.put(class_2512.method_25930(p.method_10580("uuid")), set);
        }
        class_2499 tv = tag.method_10554("task_values", 10);
        for (int i = 0; i < tv.size(); i++) {
            class_2487 p = tv.method_10602(i);
            Map<String, Long> m = new HashMap<>();
            class_2487 vals = p.method_10562("values");
            for (String key : vals.method_10541()) m.put(key, vals.method_10537(key));
            d.taskValues.put(class_2512.method_25930(p.method_10580("uuid")), m);
        }
        class_2499 st = tag.method_10554("stages", 10);
        for (int i = 0; i < st.size(); i++) {
            class_2487 p = st.method_10602(i);
            Set<String> set = new HashSet<>();
            class_2499 l = p.method_10554("stages", 8);
            for (int j = 0; j < l.size(); j++) set.add(l.method_10608(j));
            d.stages.put(class_2512.method_25930(p.method_10580("uuid")), set);
        }
        class_2499 pn = tag.method_10554("pins", 10);
        for (int i = 0; i < pn.size(); i++) {
            class_2487 p = pn.method_10602(i);
            // LinkedHashSet keeps pins in saved order, matching the insertion order togglePin and
            // importPins build.
            Set<String> set = new LinkedHashSet<>();
            class_2499 l = p.method_10554("pins", 8);
            for (int j = 0; j < l.size(); j++) set.add(l.method_10608(j));
            d.pins.put(class_2512.method_25930(p.method_10580("uuid")), set);
        }
        class_2499 hr = tag.method_10554("held_recipes", 10);
        for (int i = 0; i < hr.size(); i++) {
            class_2487 p = hr.method_10602(i);
            Set<String> set = new LinkedHashSet<>();
            class_2499 l = p.method_10554("ids", 8);
            for (int j = 0; j < l.size(); j++) set.add(l.method_10608(j));
            d.heldRecipes.put(class_2512.method_25930(p.method_10580("uuid")), set);
        }
        class_2499 br = tag.method_10554("barriers", 10);
        for (int i = 0; i < br.size(); i++) {
            class_2487 p = br.method_10602(i);
            Set<String> set = new LinkedHashSet<>();
            class_2499 l = p.method_10554("ids", 8);
            for (int j = 0; j < l.size(); j++) set.add(l.method_10608(j));
            d.barriers.put(class_2512.method_25930(p.method_10580("uuid")), set);
        }
        class_2499 bs = tag.method_10554("barrier_src", 10);
        for (int i = 0; i < bs.size(); i++) {
            class_2487 p = bs.method_10602(i);
            Set<String> set = new LinkedHashSet<>();
            class_2499 l = p.method_10554("src", 8);
            for (int j = 0; j < l.size(); j++) set.add(l.method_10608(j));
            d.barrierSrc.put(class_2512.method_25930(p.method_10580("uuid")), set);
        }
        class_2499 pe = tag.method_10554("pending", 10);
        for (int i = 0; i < pe.size(); i++) {
            class_2487 p = pe.method_10602(i);
            // The queue comes back as a mutable ArrayList, so addPending can keep appending to it
            // after a load.
            List<String> list = new ArrayList<>();
            class_2499 l = p.method_10554("items", 8);
            for (int j = 0; j < l.size(); j++) list.add(l.method_10608(j));
            d.pending.put(class_2512.method_25930(p.method_10580("uuid")), list);
        }
        class_2499 so = tag.method_10554("sockets", 10);
        for (int i = 0; i < so.size(); i++) {
            class_2487 p = so.method_10602(i);
            // A stack that fails to decode becomes field_8037 and, like any stack for which
            // method_7960 is true, is not stored; the socket map is created only for players with
            // a kept stack.
            class_1799 sockStack = class_1799.method_57360(registries, p.method_10562("stack"))
                    .orElse(class_1799.field_8037);
            if (!sockStack.method_7960())
                d.sockets.computeIfAbsent(class_2512.method_25930(p.method_10580("uuid")), k -> new HashMap<>())
                        .put(p.method_10558("key"), sockStack);
        }
        return d;
    }
}
