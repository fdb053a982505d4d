/*
 * Holds one research tree: its display, background and currency settings plus an ordered list of
 * nodes, and answers progress questions against a collection of completed node ids. These
 * questions cover which nodes difficulty gating switches off, which are blocked by exclusions,
 * excludeRest children or child caps, which are unreachable, available or visible, and how many
 * required nodes are done. Lookups go through lazily built caches: an id index, a block index, a
 * gating flag and an inactive set. Most of these caches detect only node-count changes, so edits
 * that keep the count must be followed by touch(). toTag and fromTag serialize the tree, and
 * fromTag clamps values and drops bad nodes.
 */
package com.ixrorex.cyanotype.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2960;
import net.minecraft.class_6862;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

public class ResearchTree {
    public String id;
    public transient String baseTitle;
    public String title = "";
    public String input = "";
    public boolean questMode = false;
    public boolean flexible = false;
    public boolean hideDead = false;
    public String lockMessage = "";
    public transient String baseLock;
    public int lineStyle = 0;
    /**
     * -1 means unset: toTag omits it, and fromTag restores -1 when the key is absent and otherwise
     * clamps the value to -1..1,000,000.
     */
    public int labXp = -1;
    public String currency = "";
    public int curCost = 0;
    public int curReward = 0;
    /**
     * List order matters: the indexes store positions in this list, and when ids repeat the first
     * node with that id wins.
     */
    public final List<ResearchNode> nodes = new ArrayList<>();
    public List<TreeImage> images = new ArrayList<>();
    public String bgImage = "";
    public int bgMode = 0;
    public int bgAlpha = 100;
    public int bgEffect = 0;
    /**
     * fromTag masks stored colours to 24 bits, so no alpha byte survives a round trip.
     */
    public int bgColor = 0x6FE9FF;
    public String bgShader = "";

    public ResearchTree(String id) {
        this.id = id;
    }

    /**
     * Maps a node id to its position in nodes; it may be stale after edits, so node() checks every
     * hit against the list before using it.
     */
    private volatile Map<String, Integer> index = Map.of();
    /**
     * System.nanoTime() of the last index rebuild, used to rate-limit rebuilds on misses.
     */
    private volatile long indexAt = 0;

    /**
     * Resolves a local node id by first trying the cached position and checking that the node
     * there still has that id. If the check fails, the index is rebuilt and the lookup is retried.
     * A plain miss on an index whose size equals the node count is taken as a real absence for 100
     * ms. For example, with 10 nodes and a 10-entry index, looking up "x" returns null without a
     * rebuild. When duplicate ids make the index smaller than the list, every miss rebuilds.
     */
    public ResearchNode node(String nodeId) {
        if (nodeId == null) return null;
        Map<String, Integer> idx = index;
        Integer pos = idx.get(nodeId);
        if (pos != null) {
            if (pos < nodes.size() && nodes.get(pos).id.equals(nodeId))
                return nodes.get(pos);
        }
        long now = System.nanoTime();
        // A miss on a full index is trusted for 100 ms before rebuilding
        boolean sure = pos != null || idx.size() != nodes.size();
        if (!sure && now - indexAt < 100_000_000L) return null;
        Map<String, Integer> m = new HashMap<>(nodes.size() * 2 + 4);
        for (int i = 0; i < nodes.size(); i++) m.putIfAbsent(nodes.get(i).id, i);
        index = m;
        indexAt = now;
        pos = m.get(nodeId);
        return pos == null ? null : nodes.get(pos);
    }

    /**
     * An input starting with "#" is parsed without the "#" and checked as a tag on the stack. Any
     * other input is parsed whole and compared with the registry id of the stack's item. A parse
     * that yields null means no match.
     */
    public boolean matches(class_1799 stack) {
        if (stack.method_7960() || input.isEmpty()) return false;
        if (input.startsWith("#")) {
            class_2960 rl = class_2960.method_12829(input.substring(1));
            return rl != null && stack.method_31573(class_6862.method_40092(class_7924.field_41197, rl));
        } else {
            class_2960 rl = class_2960.method_12829(input);
            return rl != null && rl.equals(class_7923.field_41178.method_10221(stack.method_7909()));
        }
    }

    /**
     * Maps an excluded node id to the ids of the nodes that list it in their excludes; null until
     * blockIdx() builds it.
     */
    private transient volatile Map<String, List<String>> blockIdx = null;
    /**
     * Nodes with excludeRest set; rebuilt together with blockIdx.
     */
    private transient volatile List<ResearchNode> restNodes = List.of();
    /**
     * Maps the id of a parent with maxChildren > 0 to the ids of its children.
     */
    private transient volatile Map<String, List<String>> capKids = Map.of();
    /**
     * Node count when the block index was built; a different count forces a rebuild.
     */
    private transient volatile int blockIdxSize = -1;

    /**
     * Drops the block index, the gating flag and the inactive cache so the next query rebuilds
     * them. These caches otherwise notice only changes in node count. The id index is not reset
     * because node() checks itself.
     */
    public void touch() {
        blockIdx = null;
        gateSize = -1;
        inactiveCache = null;
    }

    private volatile int gateSize = -1;
    private volatile boolean gateAny = false;
    private volatile InactiveCache inactiveCache;

    /**
     * Cache key for inactive(): the done collection compared by identity, its size, the difficulty
     * id and revision, and the node count.
     */
    private record InactiveCache(Object done, int doneSize, int diff, int rev, int nodes, Set<String> inactive) {
    }

    /**
     * Reports whether any node is gated, recomputed only when the node count differs from the one
     * seen last time.
     */
    public boolean hasGating() {
        if (gateSize == nodes.size()) return gateAny;
        boolean any = false;
        for (ResearchNode n : nodes) if (n.gated()) {
            any = true;
            break;
        }
        gateAny = any;
        gateSize = nodes.size();
        return any;
    }

    /**
     * Computes the node ids switched off for this done set in three steps. First, nodes whose
     * difficulties are not allowed and that are not done are switched off. Second, for each done
     * node with two or more parents and at least one done local parent, every gated local parent
     * that is not done is switched off. Third, nodes whose every resolvable parent is off are also
     * switched off. Example: C has gated parents A and B, with A and C done, so B goes off, and a
     * child only of B follows.
     */
    public Set<String> inactive(Collection<String> done) {
        if (!hasGating()) return Set.of();
        InactiveCache c = inactiveCache;
        int diff = DifficultyState.id();
        int rev = DifficultyState.revision();
        // A DoneView is keyed by its raw collection, so views over the same data share the cache.
        // Because the key is compared by identity, a mutated collection is caught only through its
        // size.
        Object key = done instanceof CrossRef.DoneView dv ? dv.raw() : done;
        if (c != null && c.done == key && c.doneSize == done.size() && c.diff == diff && c.rev == rev && c.nodes == nodes.size())
            return c.inactive;
        int n = nodes.size();
        boolean[] off = new boolean[n];
        Map<String, Integer> pos = new HashMap<>(n * 2 + 4);
        for (int i = 0; i < n; i++) pos.putIfAbsent(nodes.get(i).id, i);
        for (int i = 0; i < n; i++)
            off[i] = !DifficultyState.allows(nodes.get(i).difficulties) && !done.contains(nodes.get(i).id);
        for (int i = 0; i < n; i++) {
            ResearchNode ch = nodes.get(i);
            // Only done nodes with several parents can reveal which branch of a fork was taken.
            if (!done.contains(ch.id) || ch.parents.size() < 2) continue;
            int doneParents = 0;
            for (String p : ch.parents) {
                Integer pi = pos.get(loc(p));
                if (pi != null && !CrossRef.isRef(loc(p)) && done.contains(nodes.get(pi).id)) doneParents++;
            }
            if (doneParents == 0) continue;
            for (String p : ch.parents) {
                Integer pi = pos.get(loc(p));
                // Cross-tree parents and parents that are not in this tree are never switched off
                // here.
                if (pi == null || CrossRef.isRef(loc(p))) continue;
                ResearchNode par = nodes.get(pi);
                if (par.gated() && !done.contains(par.id)) off[pi] = true;
            }
        }
        // Propagation runs at most n+1 passes, enough for an off state to travel down any chain of
        // n nodes.
        for (int pass = 0; pass <= n; pass++) {
            boolean changed = false;
            for (int i = 0; i < n; i++) {
                if (off[i]) continue;
                ResearchNode nd = nodes.get(i);
                if (nd.parents.isEmpty() || done.contains(nd.id)) continue;
                boolean exists = false, alive = false;
                for (String p : nd.parents) {
                    String lp = loc(p);
                    // A cross-tree parent always keeps the child alive here.
                    if (CrossRef.isRef(lp)) {
                        exists = true;
                        alive = true;
                        break;
                    }
                    Integer pi = pos.get(lp);
                    // Parents that are not found are skipped, so a node with no resolvable parent
                    // stays on.
                    if (pi == null) continue;
                    exists = true;
                    if (!off[pi]) {
                        alive = true;
                        break;
                    }
                }
                if (exists && !alive) {
                    off[i] = true;
                    changed = true;
                }
            }
            if (!changed) break;
        }
        Set<String> out = new HashSet<>();
        for (int i = 0; i < n; i++) if (off[i]) out.add(nodes.get(i).id);
        // An empty result is stored as the shared immutable empty set.
        Set<String> res = out.isEmpty() ? Set.of() : out;
        inactiveCache = new InactiveCache(key, done.size(), diff, rev, n, res);
        return res;
    }

    public boolean isInactive(ResearchNode n, Collection<String> done) {
        return hasGating() && inactive(done).contains(n.id);
    }

    /**
     * A node counts only if it is done and gating has not switched it off.
     */
    public boolean isDoneActive(String nodeId, Collection<String> done) {
        return done.contains(nodeId) && (!hasGating() || !inactive(done).contains(nodeId));
    }

    /**
     * Returns a new set of the done ids minus the inactive ones; ids from other trees are never in
     * the inactive set, so they are kept.
     */
    public Set<String> effective(Collection<String> done) {
        Set<String> out = new HashSet<>();
        Set<String> off = hasGating() ? inactive(done) : Set.of();
        for (String d : done) if (!off.contains(d)) out.add(d);
        return out;
    }

    /**
     * Builds the exclusion map, the excludeRest list and the child-cap map in one pass over the
     * nodes. Parent ids are resolved through loc() and node(). The exclusion map is assigned last,
     * so a reader that finds it non-null also sees the matching rest list and cap map.
     */
    private Map<String, List<String>> blockIdx() {
        Map<String, List<String>> m = blockIdx;
        if (m != null && blockIdxSize == nodes.size()) return m;
        m = new HashMap<>();
        List<ResearchNode> rest = new ArrayList<>();
        Map<String, List<String>> caps = new HashMap<>();
        for (ResearchNode x : nodes) {
            for (String e : x.excludes)
                m.computeIfAbsent(e, k -> new ArrayList<>()).add(x.id);
            if (x.excludeRest) rest.add(x);
        }
        for (ResearchNode x : nodes) {
            for (String p : x.parents) {
                ResearchNode pn = node(loc(p));
                if (pn != null && pn.maxChildren > 0)
                    caps.computeIfAbsent(pn.id, k -> new ArrayList<>()).add(x.id);
            }
        }
        blockIdxSize = nodes.size();
        capKids = caps;
        restNodes = rest;
        blockIdx = m;
        return m;
    }

    /**
     * Calls blockIdx() first so restNodes is current for the present node count.
     */
    private List<ResearchNode> restNodes() {
        blockIdx();
        return restNodes;
    }

    public String ref(String nodeId) {
        return CrossRef.make(id, nodeId);
    }

    /**
     * Turns a reference into this tree back into a local id; references to other trees and plain
     * ids are returned unchanged.
     */
    private String loc(String p) {
        return CrossRef.isRef(p) && CrossRef.treeOf(p).equals(id) ? CrossRef.nodeOf(p) : p;
    }

    /**
     * The reverse of loc(): a plain local id is qualified with this tree's id.
     */
    private String norm(String p) {
        return CrossRef.isRef(p) ? p : CrossRef.make(id, p);
    }

    public List<String> blockersOf(String nodeId) {
        return blockIdx().getOrDefault(nodeId, List.of());
    }

    /**
     * True if n takes part in any local exclusion. That is the case if it excludes nodes or is
     * excluded, is a parent of an excludeRest node, caps its children, or has a parent that caps
     * children.
     */
    public boolean isExclusive(ResearchNode n) {
        if (!n.excludes.isEmpty() || !blockersOf(n.id).isEmpty()) return true;
        for (ResearchNode c : restNodes()) {
            if (c == n) continue;
            if (c.parents.contains(n.id) || c.parents.contains(ref(n.id))) return true;
        }
        if (n.maxChildren > 0) return true;
        for (String p : n.parents) {
            ResearchNode pn = node(loc(p));
            if (pn != null && pn.maxChildren > 0) return true;
        }
        return false;
    }

    /**
     * Also treats n as exclusive when the cross-tree context lists blockers or excludeRest owners
     * for it.
     */
    public boolean isExclusive(ResearchNode n, Collection<String> done) {
        if (isExclusive(n)) return true;
        return done instanceof CrossRef.DoneView dv
                && (!dv.ctx().blockers(ref(n.id)).isEmpty() || !dv.ctx().restOwners(ref(n.id)).isEmpty());
    }

    /**
     * Returns the id of the first node that blocks n, or null. Local excluders are checked first,
     * even when n is done. After that, a done n is never blocked. Cross-tree blockers, excludeRest
     * siblings and child caps follow in that order.
     */
    public String blockedBy(ResearchNode n, Collection<String> done) {
        for (String b : blockersOf(n.id)) if (done.contains(b) && !b.equals(n.id)) return b;
        if (done.contains(n.id)) return null;
        if (done instanceof CrossRef.DoneView dv)
            for (String b : dv.ctx().blockers(ref(n.id))) if (done.contains(b)) return b;
        String r = restBlocker(n, done);
        return r != null ? r : capBlocker(n, done);
    }

    /**
     * For each capped parent of n, counts the done siblings other than n. Example: with
     * maxChildren 2 and siblings X and Y done, n is blocked by X, the first one found.
     */
    private String capBlocker(ResearchNode n, Collection<String> done) {
        blockIdx();
        if (capKids.isEmpty() || done.contains(n.id)) return null;
        for (String rawParent : n.parents) {
            String p = loc(rawParent);
            ResearchNode pn = node(p);
            if (pn == null || pn.maxChildren <= 0) continue;
            List<String> kids = capKids.get(pn.id);
            if (kids == null) continue;
            int cnt = 0;
            String first = null;
            for (String k : kids) if (!k.equals(n.id) && done.contains(k)) {
                cnt++;
                if (first == null) first = k;
            }
            if (cnt >= pn.maxChildren) return first;
        }
        return null;
    }

    public boolean isBlocked(ResearchNode n, Collection<String> done) {
        return !done.contains(n.id) && blockedBy(n, done) != null;
    }

    /**
     * When an excludeRest child c of n already has enough done parents, n is blocked by the first
     * done parent. Example: c has parents A, B and C with anyParent set; once A is done, B and C
     * are blocked by A. Cross-tree owners are checked against their own tree's done set.
     */
    private String restBlocker(ResearchNode n, Collection<String> done) {
        for (ResearchNode c : restNodes()) {
            if (c == n || !(c.parents.contains(n.id) || c.parents.contains(ref(n.id)))) continue;
            String r = restSatisfiedBy(c, done);
            if (r != null) return loc(r);
        }
        if (done instanceof CrossRef.DoneView dv) {
            for (String o : dv.ctx().restOwners(ref(n.id))) {
                ResearchTree ot = dv.ctx().tree(CrossRef.treeOf(o));
                ResearchNode on = ot == null ? null : ot.node(CrossRef.nodeOf(o));
                if (on == null || !on.excludeRest) continue;
                String r = ot.restSatisfiedBy(on, dv.of(ot.id));
                if (r != null) return r;
            }
        }
        return null;
    }

    /**
     * Returns the first done valid parent, as a full reference, once the parent requirement of c
     * is met; otherwise null.
     */
    private String restSatisfiedBy(ResearchNode c, Collection<String> done) {
        int[] st = parentStats(c, done);
        if (st[0] == 0 || st[1] < needed(c, st[0], done)) return null;
        for (String p : c.parents)
            if (validParent(p, done) && done.contains(loc(p))) return norm(p);
        return null;
    }

    /**
     * A reference to another tree is valid without a DoneView or when the view knows it. A local
     * parent is valid if it exists and is not inactive.
     */
    private boolean validParent(String p, Collection<String> done) {
        p = loc(p);
        if (CrossRef.isRef(p))
            return !(done instanceof CrossRef.DoneView dv) || dv.knows(p);
        if (node(p) == null) return false;
        return !hasGating() || !inactive(done).contains(p);
    }

    /**
     * Returns {number of valid parents, number of those done}.
     */
    private int[] parentStats(ResearchNode n, Collection<String> done) {
        int valid = 0, ok = 0;
        for (String p : n.parents) {
            if (!validParent(p, done)) continue;
            valid++;
            if (done.contains(loc(p))) ok++;
        }
        return new int[]{valid, ok};
    }

    /**
     * Seeds the dead set with inactive nodes that are not done, worldOnce nodes claimed elsewhere
     * and blocked nodes. If nothing was claimed or blocked and there is no cross-tree data, the
     * seeds are returned as they are. Otherwise deadness spreads in at most n+1 passes. A node
     * dies when it has valid parents and fewer live parents than needed() asks for.
     */
    public Set<String> unreachable(Collection<String> done) {
        Set<String> dead = new HashSet<>();
        boolean any = false;
        if (hasGating())
            for (String id : inactive(done))
                if (!done.contains(id)) dead.add(id);
        for (ResearchNode n : nodes)
            if (n.worldOnce && takenByOther(n, done)) {
                dead.add(n.id);
                any = true;
            }
        for (ResearchNode n : nodes) if (isBlocked(n, done)) {
            dead.add(n.id);
            any = true;
        }
        CrossRef.DoneView dv = done instanceof CrossRef.DoneView v ? v : null;
        if (!any && (dv == null || !dv.ctx().anyCross())) return dead;
        for (int it = 0; it <= nodes.size(); it++) {
            boolean changed = false;
            for (ResearchNode n : nodes) {
                if (done.contains(n.id) || dead.contains(n.id)) continue;
                int alivePs = 0, validPs = 0;
                for (String p0 : n.parents) {
                    String p = loc(p0);
                    if (!validParent(p, done)) continue;
                    validPs++;
                    if (CrossRef.isRef(p)) {
                        ResearchTree ot = dv == null ? null : dv.ctx().tree(CrossRef.treeOf(p));
                        ResearchNode on = ot == null ? null : ot.node(CrossRef.nodeOf(p));
                        // A cross-tree parent counts as dead only if it is not done and is blocked
                        // in its own tree.
                        if (on != null && !done.contains(p) && ot.isBlocked(on, dv.of(ot.id))) continue;
                        alivePs++;
                    } else if (!dead.contains(p)) alivePs++;
                }
                if (validPs > 0 && alivePs < needed(n, validPs, done)) {
                    dead.add(n.id);
                    changed = true;
                }
            }
            if (!changed) break;
        }
        return dead;
    }

    /**
     * Returns {done, total} over non-optional, active nodes; total counts done nodes plus those
     * not dead. Example: 5 such nodes, 2 done and 1 dead, gives {2, 4}.
     */
    public int[] counts(Collection<String> done) {
        Set<String> dead = unreachable(done), off = hasGating() ? inactive(done) : Set.of();
        int d = 0, total = 0;
        for (ResearchNode n : nodes) {
            if (n.optional || off.contains(n.id)) continue;
            boolean dn = done.contains(n.id);
            if (dn) d++;
            if (dn || !dead.contains(n.id)) total++;
        }
        return new int[]{d, total};
    }

    /**
     * An empty tree is never complete. When no required node is left to count, the tree is
     * complete only if some node is done and active.
     */
    public boolean isComplete(Collection<String> done) {
        if (nodes.isEmpty()) return false;
        int[] c = counts(done);
        if (c[1] == 0) {
            for (ResearchNode n : nodes) if (isDoneActive(n.id, done)) return true;
            return false;
        }
        return c[0] >= c[1];
    }

    public boolean isVisible(ResearchNode n, Collection<String> done) {
        if (hasGating() && inactive(done).contains(n.id)) return false;
        if (done.contains(n.id)) return true;
        // Modes 1 and 4 always show the node, mode 2 needs every reveal node done and mode 3 needs
        // any. In both mode 2 and mode 3 an empty reveal list shows the node. Other modes fall
        // through to the hidden flag.
        switch (n.revealMode) {
            case 1 -> {
                return true;
            }
            case 2 -> {
                for (String r : n.revealNodes) if (!done.contains(loc(r))) return false;
                return true;
            }
            case 3 -> {
                for (String r : n.revealNodes) if (done.contains(loc(r))) return true;
                return n.revealNodes.isEmpty();
            }
            case 4 -> {
                return true;
            }
        }
        return !n.hidden || isAvailable(n, done);
    }

    /**
     * Without a DoneView there is no claim data, so this is always false.
     */
    public boolean takenByOther(ResearchNode n, Collection<String> done) {
        return n.worldOnce && !done.contains(n.id) && done instanceof CrossRef.DoneView dv && dv.ctx().claimed(id, n.id);
    }

    public boolean isAvailable(ResearchNode n, Collection<String> done) {
        if (hasGating() && inactive(done).contains(n.id)) return false;
        if (n.worldOnce && takenByOther(n, done)) return false;
        if (blockedBy(n, done) != null) return false;
        if (n.parents.isEmpty()) return true;
        int[] st = parentStats(n, done);
        // With no valid parents left, for example all inactive or missing, the node is open.
        if (st[0] == 0) return true;
        return st[1] >= needed(n, st[0], done);
    }

    /**
     * Counts how many parents must be done. parentsNeeded and anyParent are capped at the number
     * of valid parents. Otherwise all valid parents are needed, except that parents which exclude
     * one another are merged into one group, since only one of them can ever be done. Example:
     * parents A, B and C where A excludes B give groups {A,B} and {C}, so 2 are needed.
     */
    public int needed(ResearchNode n, int validParents, Collection<String> done) {
        if (n.parentsNeeded > 0) return Math.min(n.parentsNeeded, validParents);
        if (n.anyParent) return Math.min(1, validParents);
        if (validParents <= 1) return validParents;
        CrossRef.DoneView dv = done instanceof CrossRef.DoneView v ? v : null;
        // With no exclusions in this tree and no cross-tree data, no parents can be merged.
        if (blockIdx().isEmpty() && (dv == null || !dv.ctx().anyCross())) return validParents;
        // Mutually exclusive parents count as one group
        List<String> refs = new ArrayList<>();
        for (String p : n.parents) if (validParent(p, done)) refs.add(norm(loc(p)));
        int[] grp = new int[refs.size()];
        for (int i = 0; i < grp.length; i++) grp[i] = i;
        for (int i = 0; i < refs.size(); i++)
            for (int j = i + 1; j < refs.size(); j++)
                if (excludesRef(refs.get(i), refs.get(j), dv) || excludesRef(refs.get(j), refs.get(i), dv)) {
                    // Relabels every member of group b as a, merging the two groups.
                    int a = grp[i], b = grp[j];
                    if (a != b)
                        for (int k = 0; k < grp.length; k++) if (grp[k] == b) grp[k] = a;
                }
        Set<Integer> groups = new HashSet<>();
        for (int g : grp) groups.add(g);
        return groups.size();
    }

    /**
     * Both arguments are full references. The owner's tree is this one or is looked up through the
     * context, and an owner that cannot be found excludes nothing.
     */
    private boolean excludesRef(String owner, String target, CrossRef.DoneView dv) {
        ResearchTree ot = CrossRef.treeOf(owner).equals(id) ? this
                : dv == null ? null : dv.ctx().tree(CrossRef.treeOf(owner));
        ResearchNode on = ot == null ? null : ot.node(CrossRef.nodeOf(owner));
        if (on == null) return false;
        for (String e : on.excludes) if (ot.norm(e).equals(target)) return true;
        return false;
    }

    /**
     * Default values are left out. The currency fields are written only with a currency, the
     * shader only for effect 8, and the background mode and alpha only with an image.
     */
    public class_2487 toTag() {
        class_2487 t = new class_2487();
        t.method_10582("id", id);
        t.method_10582("title", title);
        t.method_10582("input", input);
        if (questMode) t.method_10556("quest_mode", true);
        if (flexible) t.method_10556("flexible", true);
        if (hideDead) t.method_10556("hide_dead", true);
        if (!lockMessage.isEmpty()) t.method_10582("lock_message", lockMessage);
        if (lineStyle != 0) t.method_10569("line_style", lineStyle);
        if (labXp >= 0) t.method_10569("lab_xp", labXp);
        if (currency != null && !currency.isEmpty()) {
            t.method_10582("currency", currency);
            t.method_10569("cur_cost", curCost);
            t.method_10569("cur_reward", curReward);
        }
        if (!images.isEmpty()) {
            class_2499 il = new class_2499();
            for (TreeImage i : images) il.add(i.toTag());
            t.method_10566("images", il);
        }
        if (bgEffect > 0) {
            t.method_10569("bg_fx", bgEffect);
            t.method_10569("bg_fx_color", bgColor);
            if (bgEffect == 8 && !bgShader.isEmpty()) t.method_10582("bg_shader", bgShader);
        }
        if (bgImage != null && !bgImage.isEmpty()) {
            t.method_10582("bg_image", bgImage);
            t.method_10569("bg_mode", bgMode);
            if (bgAlpha != 100) t.method_10569("bg_alpha", bgAlpha);
        }
        class_2499 l = new class_2499();
        for (ResearchNode n : nodes) l.add(n.toTag());
        t.method_10566("nodes", l);
        return t;
    }

    public static ResearchTree fromTag(class_2487 t) {
        ResearchTree tree = new ResearchTree(t.method_10558("id"));
        tree.title = t.method_10558("title");
        tree.input = t.method_10558("input");
        tree.questMode = t.method_10577("quest_mode");
        tree.flexible = t.method_10577("flexible");
        tree.hideDead = t.method_10577("hide_dead");
        tree.lockMessage = t.method_10558("lock_message");
        // Line style is clamped to 0..LineStyle.STEPS.
        tree.lineStyle = Math.max(0, Math.min(LineStyle.STEPS, t.method_10550("line_style")));
        tree.currency = t.method_10558("currency");
        tree.curCost = Math.max(0, t.method_10550("cur_cost"));
        tree.curReward = Math.max(0, t.method_10550("cur_reward"));
        tree.labXp = t.method_10545("lab_xp") ? Math.max(-1, Math.min(1_000_000, t.method_10550("lab_xp"))) : -1;
        class_2499 il = t.method_10554("images", 10);
        // At most 64 images are kept, and images with an empty file are dropped.
        for (int i = 0; i < il.size() && tree.images.size() < 64; i++) {
            TreeImage im = TreeImage.fromTag(il.method_10602(i));
            if (!im.file.isEmpty()) tree.images.add(im);
        }
        tree.bgEffect = Math.max(0, Math.min(8, t.method_10550("bg_fx")));
        // The shader name is lowercased and reduced to a-z, 0-9 and underscore, then cut to 32
        // characters.
        tree.bgShader = t.method_10558("bg_shader").toLowerCase(java.util.Locale.ROOT)
                .replaceAll("[^a-z0-9_]", "");
        if (tree.bgShader.length() > 32) tree.bgShader = tree.bgShader.substring(0, 32);
        tree.bgColor = t.method_10545("bg_fx_color") ? t.method_10550("bg_fx_color") & 0xFFFFFF : 0x6FE9FF;
        tree.bgImage = TreeImage.cleanName(t.method_10558("bg_image"));
        tree.bgMode = Math.max(0, Math.min(2, t.method_10550("bg_mode")));
        tree.bgAlpha = t.method_10545("bg_alpha") ? Math.max(1, Math.min(100, t.method_10550("bg_alpha"))) : 100;
        class_2499 l = t.method_10554("nodes", 10);
        java.util.Set<String> seen = new java.util.HashSet<>();
        for (int i = 0; i < l.size(); i++) {
            ResearchNode n = ResearchNode.fromTag(l.method_10602(i));
            // Nodes with an empty id and repeats of an id already seen are dropped, so the first
            // one is kept.
            if (!n.id.isEmpty() && seen.add(n.id)) tree.nodes.add(n);
        }
        return tree;
    }

    /**
     * Parents are looked up as written, so a parent given as a cross-tree reference does not count
     * here.
     */
    public boolean hasValidParent(ResearchNode n) {
        for (String p : n.parents) if (node(p) != null) return true;
        return false;
    }

    /**
     * Assigns each node its shortest distance from a root, with roots at depth 1. Depths are found
     * by relaxing depth = 1 + min parent depth for at most n passes. Example: A is a root, B a
     * child of A and C a child of B, giving 1, 2 and 3.
     */
    public Map<String, Integer> depths() {
        final int INF = 1_000_000;
        Map<String, Integer> d = new HashMap<>();
        for (ResearchNode n : nodes) d.put(n.id, hasValidParent(n) ? INF : 1);
        for (int it = 0; it < nodes.size(); it++) {
            boolean changed = false;
            for (ResearchNode n : nodes) {
                if (!hasValidParent(n)) continue;
                int m = INF;
                for (String p : n.parents) if (node(p) != null) m = Math.min(m, d.get(p));
                if (m < INF && m + 1 < d.get(n.id)) {
                    d.put(n.id, m + 1);
                    changed = true;
                }
            }
            if (!changed) break;
        }
        // Nodes never reached (cycles) go one level below the deepest
        int max = 1;
        for (int v : d.values()) if (v < INF) max = Math.max(max, v);
        for (Map.Entry<String, Integer> e : d.entrySet()) if (e.getValue() >= INF) e.setValue(max + 1);
        return d;
    }

    /**
     * Strips accents after NFD, lowercases, replaces each run of other characters with "_", trims
     * underscores and cuts to 48 characters. Example: "Élan Vital!" gives "elan_vital".
     */
    public static String idFromName(String name) {
        String s = java.text.Normalizer.normalize(name.trim(), java.text.Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "");
        s = s.toLowerCase(java.util.Locale.ROOT).replaceAll("[^a-z0-9_\\-]+", "_")
                .replaceAll("^_+|_+$", "");
        return s.length() > 48 ? s.substring(0, 48) : s;
    }

    /**
     * A deep copy made by round-tripping through the tag, so fromTag's clamping and filtering
     * apply. Fields that toTag does not write, such as baseTitle and baseLock, are not carried
     * over.
     */
    public ResearchTree copy() {
        return fromTag(toTag());
    }
}
