package com.ixrorex.cyanotype.data;

import java.util.AbstractSet;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Cross-tree node references: {@code "treeId/nodeId"}.
 *
 * They are written into the fields that already hold node ids (parents, excludes).
 * A ref whose tree or node doesn't exist simply never resolves.
 */
public final class CrossRef {
    private CrossRef() {}

    public static boolean isRef(String s) {
        if(s == null) return false;
        int i = s.indexOf('/');
        // A slash at the start or end does not make a ref, so "a/b" is a ref while "/b" and "a/"
        // are plain ids.
        return i > 0 && i < s.length() - 1;
    }

    public static String treeOf(String ref) { return ref.substring(0, ref.indexOf('/')); }

    /**
     * Splits at the first slash, so for "t/x/y" the tree is "t" and the node is "x/y".
     */
    public static String nodeOf(String ref) { return ref.substring(ref.indexOf('/') + 1); }

    public static String make(String tree, String node) { return tree + "/" + node; }

    /**
     * Resolution context with reverse-edge indexes, rebuilt on demand whenever
     * the supplied version changes.
     */
    public static final class Ctx {
        private final java.util.function.Supplier<Collection<ResearchTree>> trees;
        private final java.util.function.IntSupplier version;
        private final java.util.function.BiPredicate<String, String> claimed;
        // Rebuilt on version change, under the monitor.
        private int idxVer = Integer.MIN_VALUE;
        private Map<String, ResearchTree> byId = Map.of();
        private Map<String, List<String>> blockers = Map.of(); // ref -> nodes naming it in their excludes
        private Map<String, List<String>> restOwners = Map.of(); // ref -> excludeRest nodes naming it as parent
        private boolean anyCross;

        public Ctx(java.util.function.Supplier<Collection<ResearchTree>> trees, java.util.function.IntSupplier version) {
            this(trees, version, (t, n) -> false);
        }
        public Ctx(java.util.function.Supplier<Collection<ResearchTree>> trees, java.util.function.IntSupplier version,
                java.util.function.BiPredicate<String, String> claimed) {
            this.trees = trees; this.version = version; this.claimed = claimed;
        }

        /** Tests the claimed predicate for a node. */
        public boolean claimed(String tree, String node) { return claimed.test(tree, node); }

        private synchronized void refresh() {
            int v = version.getAsInt();
            if(v == idxVer) return;
            Map<String, ResearchTree> ids = new HashMap<>();
            Map<String, List<String>> bl = new HashMap<>();
            Map<String, List<String>> ro = new HashMap<>();
            boolean any = false;
            // Works on a copy of the tree collection, so changes to the source during the rebuild
            // cannot break the iteration.
            for(ResearchTree t : new ArrayList<>(trees.get())) {
                ids.put(t.id, t);
                for(ResearchNode n : t.nodes) {
                    String me = make(t.id, n.id);
                    for(String e : n.excludes) if(isRef(e)) { bl.computeIfAbsent(e, k -> new ArrayList<>()).add(me); any = true; }
                    if(n.excludeRest) for(String p :n.parents) if(isRef(p)) { ro.computeIfAbsent(p, k -> new ArrayList<>()).add(me); any = true; }
                    for(String p : n.parents) if(isRef(p)) any = true;
                }
            }
            // The maps are built into new instances and then assigned together, so readers always
            // see one complete index and never a half-filled one.
            byId = ids; blockers = bl; restOwners = ro; anyCross = any; idxVer = v;
        }

        /**
         * Each accessor refreshes first, so results always follow the current version. The maps
         * themselves are read outside the lock.
         */
        public ResearchTree tree(String id) { refresh(); return byId.get(id); }

        public boolean exists(String ref) {
            var t = tree(treeOf(ref));
            return t != null && t.node(nodeOf(ref)) != null;
        }

        public List<String> blockers(String ref) { refresh(); return blockers.getOrDefault(ref, List.of()); }
        public List<String> restOwners(String ref) { refresh(); return restOwners.getOrDefault(ref, List.of()); }

        /** Whether any tree uses cross-tree refs in its parents or excludes. */
        public boolean anyCross() { refresh(); return anyCross; }

        /** All indexed trees. */
        public Collection<ResearchTree> all() { refresh(); return byId.values(); }
    }

    /**
     * A {@code Set<String>} view over one tree's completed-id set that ALSO
     * accepts "tree/node" refs, looking them up in the other tree's done-set
     * through {@code other}. Iteration and size cover only the own set.
     */
    public static final class DoneView extends AbstractSet<String> {
        private final Set<String> own;
        private final String treeId;
        private final Ctx ctx;
        private final java.util.function.Function<String, Set<String>> other;

        public DoneView(Set<String> own, String treeId, Ctx ctx,
                        java.util.function.Function<String, Set<String>> other) {
            this.own = own; this.treeId = treeId; this.ctx = ctx; this.other = other;
        }

        /** The backing set. */
        public Set<String> raw() { return own; }
        public Ctx ctx() { return ctx; }
        public String treeId() { return treeId; }

        /** Whether the ref resolves to an existing node. */
        public boolean knows(String ref) { return ctx.exists(ref); }

        /** The same kind of view over another tree's done-set. */
        public DoneView of(String tree) {
            // Builds a view over any tree name, even an unknown one; how a null done-set is
            // handled then depends on the supplier.
            return new DoneView(other.apply(tree), tree, ctx, other);
        }

        @Override public boolean contains(Object o) {
            // A ref bypasses the own set entirely, including a ref that names this same tree.
            if(o instanceof String s && isRef(s)) {
                Set<String> d = other.apply(treeOf(s));
                // A tree with no done-set counts as "not done" rather than as an error.
                return d != null && d.contains(nodeOf(s));
            }
            return own.contains(o);
        }

        @Override public java.util.Iterator<String> iterator() { return own.iterator(); }
        @Override public int size() { return own.size(); }
    }

    /**
     * Does any path of parents from {@code from} reach {@code target}?
     * Refs-aware; plain parent ids are resolved within their node's tree.
     */
    public static boolean dependsOn(Ctx ctx, String from, String target) {
        Set<String> seen = new HashSet<>();
        ArrayDeque<String> todo = new ArrayDeque<>();
        todo.add(from);
        while(!todo.isEmpty()) {
            String cur = todo.poll();
            // The target is checked before the seen-set, so a target reached by several paths is
            // still found.
            if(cur.equals(target)) return true;
            // The seen-set stops endless looping when the parent links form a cycle.
            if(!seen.add(cur)) continue;
            ResearchTree t = ctx.tree(treeOf(cur));
            ResearchNode n = t == null ? null : t.node(nodeOf(cur));
            if(n == null) continue;
            // Plain parent ids are qualified with the current node's tree, so ids from different
            // trees never collide.
            for(String p : n.parents) todo.add(isRef(p) ? p : make(t.id, p));
        }
        return false;
    }

    /** Wraps a tree's done-set in a ref-aware {@link DoneView}. */
    public static Set<String> view(Set<String> own, String treeId, Ctx ctx,
                                   java.util.function.Function<String, Set<String>> other) {
        return new DoneView(own, treeId, ctx, other);
    }
}
