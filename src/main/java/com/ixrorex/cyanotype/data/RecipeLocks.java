/*
 * Keeps an index of every recipe id and the item ids it produces, and uses the active research
 * locks to decide which recipes leave the server's recipe collection and which ids each player is
 * told are hidden. tick drives the work: when the server's manager object changes it re-indexes,
 * then it reapplies the world-wide locks if their signature changed and refreshes every player
 * marked through markDirty, markAll, markForce or listsChanged. Per-player lock lists are cached
 * in STATE; the query methods read that cache and build it on demand when it is missing. REMOVED
 * holds the recipes taken out of the world, so they can be put back later or still be appended to
 * client lists by withWorldRemoved. onLogout and onLogin keep a player's known recipes on hold in
 * ProgressData while those recipes are absent from the server.
 */
package com.ixrorex.cyanotype.data;

import com.ixrorex.cyanotype.network.Chunked;
import com.ixrorex.cyanotype.network.ModNetwork;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.class_1703;
import net.minecraft.class_1726;
import net.minecraft.class_1731;
import net.minecraft.class_1735;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1856;
import net.minecraft.class_1863;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3971;
import net.minecraft.class_5455;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_8786;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;

/**
 * Applies the locks of unfinished research nodes: recipes whose output is locked are taken
 * out of the world's recipe manager, each player gets the ids hidden for them, and locked
 * items and blocks can be looked up per action flag.
 *
 * Recipes a player has unlocked but that are hidden in the world are remembered at logout
 * and given back at login once they exist again.
 */
public final class RecipeLocks {

    private static final Logger LOGGER = LogUtils.getLogger();

    // Filled by capture()
    private static class_1863 lastManager;
    /**
     * Every recipe of the captured manager by id, in iteration order; applyWorld falls back on it
     * to record a hidden recipe that is already absent from the live list.
     */
    private static final Map<class_2960, class_8786<?>> ALL = new LinkedHashMap<>();
    /**
     * Recipe id to the item ids outputsOf found for it; hiddenIds matches patterns against these,
     * and diagnose searches them.
     */
    private static final Map<class_2960, Set<class_2960>> OUTPUTS = new HashMap<>();
    /**
     * Recipes applyWorld has taken out of the world, by id; they return to the live list once no
     * longer hidden.
     */
    private static final Map<class_2960, class_8786<?>> REMOVED = new LinkedHashMap<>();
    // Pattern -> ids of the recipes whose output it matches
    private static final Map<String, Set<class_2960>> INDEX = new HashMap<>();
    /**
     * Raised by every tick that has marked work and by bump, and read through version() to notice
     * that lock state may have changed.
     */
    private static volatile int version = 0;
    /**
     * True when any node of any tree has a non-empty lock list, whatever its done state; the
     * queries that check it return null at once while it is false.
     */
    private static volatile boolean anyLocks = false;
    /**
     * Sorted, joined recipe-lock patterns that nobody has finished; applyWorld runs only when this
     * differs, and null makes the next comparison fail.
     */
    private static String worldSig = null;
    /**
     * Whether applyWorld left recipes removed, so an empty hidden set still gets one pass that
     * puts them back.
     */
    private static boolean modified = false;
    /**
     * True until the first applyWorld after a capture or clear; only later applications may start
     * a datapack reload.
     */
    private static boolean firstWorld = true;
    /**
     * Set to refresh every online player on the next tick.
     */
    private static boolean dirtyAll = false;
    /**
     * Players whose lock state is recomputed on the next tick; the hidden list and progress are
     * sent only if they changed.
     */
    private static final Set<UUID> DIRTY = new HashSet<>();
    /**
     * Players who get both the hidden list and the progress sync on the next tick, even when
     * nothing changed.
     */
    private static final Set<UUID> FORCE = new HashSet<>();
    /**
     * Cached lock state per player id; removed by forget, by clear, or when a tick finds the
     * player offline.
     */
    private static final Map<UUID, PState> STATE = new HashMap<>();

    /**
     * Per-player cache filled lazily by state() and overwritten by refreshPlayer; menu and titles
     * are reset on each refresh so lookups recompute.
     */
    private static final class PState {
        List<String[]> locks = List.of();   // the recipe ones
        List<String[]> all = List.of();     // every active lock
        /**
         * Pattern|title entries plus the flags of every active lock; a change makes refreshPlayer
         * call syncProgress.
         */
        String fullSig = null;
        int hiddenHash = 0;                 // hash of the hidden ids last sent
        boolean sentOnce = false;
        /**
         * Answer of lockedBy per item, with the empty string caching a miss.
         */
        final Map<class_1792, String> titles = new HashMap<>();
        class_1703 menu;                    // the menu resultSlots was computed for
        int[] resultSlots = new int[0];
    }

    private RecipeLocks() {
    }

    /**
     * Resets the index and all player caches; with lastManager null the next tick sees a different
     * manager and captures again, and the next application counts as the first.
     */
    public static synchronized void clear() {
        lastManager = null;
        ALL.clear();
        OUTPUTS.clear();
        INDEX.clear();
        worldSig = null;
        modified = false;
        firstWorld = true;
        dirtyAll = false;
        DIRTY.clear();
        FORCE.clear();
        STATE.clear();
    }

    public static synchronized void markDirty(UUID player) {
        DIRTY.add(player);
    }

    public static synchronized void markAll() {
        dirtyAll = true;
    }

    /**
     * Drops the pattern-to-recipe cache and the world signature, so the next tick rematches every
     * pattern, reapplies the world and refreshes every online player.
     */
    public static synchronized void listsChanged() {
        INDEX.clear();
        worldSig = null;
        dirtyAll = true;
    }

    public static synchronized void markForce(UUID player) {
        FORCE.add(player);
    }

    /**
     * Discards everything held for the player, including pending marks.
     */
    public static synchronized void forget(UUID player) {
        STATE.remove(player);
        DIRTY.remove(player);
        FORCE.remove(player);
    }

    /**
     * All active locks a player has to take into account, with the node it belongs
     * to and which actions it blocks. If a viewer is specified, nodes they have done are
     * skipped. Without a viewer, nodes that at least someone has done are skipped.
     */
    public static List<String[]> lockedFor(MinecraftServer server, UUID viewer) {
        List<String[]> out = new ArrayList<>();
        ProgressData pd = ProgressData.get(server);
        for (String id : TreeManager.ids()) {
            ResearchTree t = TreeManager.get(id);
            if (t == null) continue;
            Set<String> done = viewer == null ? pd.doneByAnyone(id) : pd.done(viewer, id);
            for (ResearchNode n : t.nodes) {
                // Nodes the tree reports inactive for this done set contribute no locks, just like
                // finished ones.
                if (n.locks.isEmpty() || done.contains(n.id) || t.isInactive(n, done)) continue;
                // The index i selects both the pattern and lockMask(i), so each pattern keeps its
                // own flags.
                for (int i = 0; i < n.locks.size(); i++) {
                    String pat = n.locks.get(i);
                    if (pat == null || pat.isBlank()) continue;
                    // [pattern, title, flags, tree title]
                    out.add(new String[]{pat.trim(), n.title.isEmpty() ? n.id : n.title,
                            String.valueOf(n.lockMask(i)),
                            t.title != null && !t.title.isEmpty() ? t.title : id});
                }
            }
        }
        return out;
    }

    /** Only the locks that block crafting. */
    public static List<String[]> recipeOnly(List<String[]> all) {
        List<String[]> out = new ArrayList<>();
        for (String[] a : all) if (Restriction.has(flagsOf(a), Restriction.RECIPE)) out.add(a);
        return out;
    }

    public static int flagsOf(String[] a) {
        // Missing or unreadable flags: recipe lock.
        try { return a.length > 2 ? Integer.parseInt(a[2]) : Restriction.RECIPE; }
        catch (NumberFormatException e) { return Restriction.RECIPE; }
    }

    /** Pattern, title, flags and tree title per lock. */
    public static class_2499 toTag(List<String[]> locks) {
        // Each lock becomes a compound with keys p, n, f and, only for arrays of four or more
        // entries, t.
        class_2499 l = new class_2499();
        for (String[] a : locks) {
            class_2487 c = new class_2487();
            c.method_10582("p", a[0]);
            c.method_10582("n", a[1]);
            c.method_10569("f", flagsOf(a));
            if (a.length > 3) c.method_10582("t", a[3]);
            l.add(c);
        }
        return l;
    }

    /**
     * Sorting makes the signature independent of tree and node order; duplicates stay. Example:
     * patterns b then a give "a;b", and with titles each entry reads "pattern|title".
     */
    private static String sig(List<String[]> locks, boolean withTitles) {
        List<String> s = new ArrayList<>();
        for (String[] a : locks) s.add(withTitles ? a[0] + "|" + a[1] : a[0]);
        Collections.sort(s);
        return String.join(";", s);
    }

    /**
     * Returns the cached entry or builds one from this player's own done nodes; unlike
     * refreshPlayer it sends nothing to the client.
     */
    private static PState state(class_3222 sp) {
        PState st = STATE.get(sp.method_5667());
        if (st == null) {
            st = new PState();
            st.all = lockedFor(sp.method_5682(), sp.method_5667());
            st.locks = recipeOnly(st.all);
            STATE.put(sp.method_5667(), st);
        }
        return st;
    }

    public static String lockedBy(class_3222 sp, class_1799 stack) {
        PState st = state(sp);
        // Only recipe locks are consulted here, and the anyLocks flag is not checked.
        if (st.locks.isEmpty() || stack.method_7960()) return null;
        // Cached by the stack's item (method_7909), so later stacks of the same item reuse the
        // first answer until refreshPlayer clears titles.
        String t = st.titles.get(stack.method_7909());
        if (t == null) {
            // The first hit wins.
            t = "";
            for (String[] l : st.locks) if (LockManager.matches(l[0], stack)) { t = l[1]; break; }
            st.titles.put(stack.method_7909(), t);
        }
        return t.isEmpty() ? null : t;
    }

    /** The title of the first lock with this flag that matches the item stack, or null. */
    public static String restrictedItem(class_3222 sp, int flag, class_1799 stack) {
        // Checks every active lock with the given flag, not only recipe locks, and nothing is
        // cached.
        if (!anyLocks || stack.method_7960()) return null;
        for (String[] l : state(sp).all)
            if (Restriction.has(flagsOf(l), flag) && LockManager.matches(l[0], stack))
                return l[1];
        return null;
    }

    /** The title of the first lock with this flag that matches the block state, or null. */
    public static String restrictedBlock(class_3222 sp, int flag, class_2680 state) {
        if (!anyLocks) return null;
        for (String[] l : state(sp).all)
            if (Restriction.has(flagsOf(l), flag) && LockManager.matchesBlock(l[0], state))
                return l[1];
        return null;
    }

    /** The same, but by player id when there is no player at hand. */
    public static String restrictedBlock(MinecraftServer server, UUID player, int flag,
                                         class_2680 state) {
        if (!anyLocks) return null;
        PState st = STATE.get(player);
        // Uses the cached list when the player has state; otherwise it computes the list on every
        // call without storing it.
        List<String[]> list = st != null ? st.all : lockedFor(server, player);
        for (String[] l : list)
            if (Restriction.has(flagsOf(l), flag) && LockManager.matchesBlock(l[0], state))
                return l[1];
        return null;
    }

    /** The result slots of the open menu, computed once per menu. */
    public static int[] resultSlots(class_3222 sp) {
        // Recomputed only when the open menu object differs from the cached one; refreshPlayer
        // sets menu to null, which forces a recompute after each refresh.
        PState st = state(sp);
        // Without recipe locks no slot needs guarding, so an empty array is cached and returned.
        if (st.locks.isEmpty()) return st.resultSlots = new int[0];
        class_1703 m = sp.field_7512;
        if (st.menu != m) {
            st.menu = m;
            List<Integer> idx = new ArrayList<>();
            for (class_1735 s : m.field_7761)
                if (s.field_7871 instanceof class_1731) idx.add(s.field_7874);
            // class_3971 has its result at index 1.
            if (m instanceof class_3971 && m.field_7761.size() > 1) idx.add(1);
            // class_1726 has its result at index 3.
            if (m instanceof class_1726 && m.field_7761.size() > 3) idx.add(3);
            st.resultSlots = idx.stream().mapToInt(Integer::intValue).toArray();
        }
        return st.resultSlots;
    }

    // =====================================================================================
    //  The world state (outside players)
    // =====================================================================================

    public static void tick(MinecraftServer server) {
        // A different manager object leads to a re-index and marks every online player both dirty
        // and forced, so all of them get full resends.
        if (server.method_3772() != lastManager) {
            capture(server);
            synchronized (RecipeLocks.class) {
                dirtyAll = true;
                for (class_3222 p : server.method_3760().method_14571()) FORCE.add(p.method_5667());
            }
        }
        // Nothing marked and no reload: do not even touch the trees.
        Set<UUID> force, targets;
        synchronized (RecipeLocks.class) {
            if (!dirtyAll && DIRTY.isEmpty() && FORCE.isEmpty()) return;
            // Copies are taken and the sets cleared inside the lock, so marks made while this tick
            // runs wait for the next tick.
            force = new HashSet<>(FORCE);
            targets = new HashSet<>(DIRTY); targets.addAll(FORCE);
            // Everyone online when all are marked.
            if (dirtyAll) for (class_3222 p : server.method_3760().method_14571()) targets.add(p.method_5667());
            DIRTY.clear(); FORCE.clear(); dirtyAll = false;
        }
        version++;
        // Looks only at whether lock lists are non-empty, so anyLocks stays true while any node
        // anywhere has locks, finished or not.
        boolean any = false;
        for (String id : TreeManager.ids()) {
            ResearchTree t = TreeManager.get(id);
            if (t == null) continue;
            for (ResearchNode n : t.nodes) if (!n.locks.isEmpty()) { any = true; break; }
            if (any) break;
        }
        anyLocks = any;
        // The world signature uses patterns only, without titles, so renaming a node does not
        // reapply the world.
        String ws = sig(recipeOnly(lockedFor(server, null)), false);
        if (!ws.equals(worldSig)) {
            worldSig = ws;
            applyWorld(server);
        }
        // Refresh the marked players; drop the state of those who are gone.
        for (UUID id : targets) {
            class_3222 sp = server.method_3760().method_14602(id);
            // A marked id with no online player only loses its cached state.
            if (sp == null) { synchronized (RecipeLocks.class) { STATE.remove(id); } continue; }
            refreshPlayer(sp, force.contains(id));
        }
    }

    private static void refreshPlayer(class_3222 sp, boolean forced) {
        MinecraftServer server = sp.method_5682();
        // Recomputed from scratch rather than from the cache, since the player's done nodes may
        // have changed.
        List<String[]> everything = lockedFor(server, sp.method_5667());
        List<String[]> locks = recipeOnly(everything);
        // Example: locks [stone, Mining, 1] and [iron, Smelt, 3] give
        // "iron|Smelt;stone|Mining#1,3": the entries are sorted, the flags follow list order, and
        // missing flags read as 1.
        String full = sig(everything, true) + "#"
                + everything.stream().map(l -> l.length > 2 ? l[2] : "1").collect(Collectors.joining(","));
        PState st;
        synchronized (RecipeLocks.class) {
            st = STATE.computeIfAbsent(sp.method_5667(), k -> new PState());
        }
        st.locks = locks;
        st.all = everything;
        // Clearing these makes lockedBy and resultSlots recompute against the new lists.
        st.titles.clear();
        st.menu = null;
        // The hidden recipe list is only sent again when it changes (or when forced).
        List<String> pats = new ArrayList<>();
        for (String[] a : locks) pats.add(a[0]);
        Set<class_2960> hidden = hiddenIds(pats);
        // Only a fingerprint of the set is stored; for example a set of two ids gives its hashCode
        // times 31 plus 2.
        int h = hidden.hashCode() * 31 + hidden.size();
        // Sent when forced, on the first refresh of this state, or when the fingerprint changed.
        if (forced || !st.sentOnce || h != st.hiddenHash) {
            sendRecipes(sp, hidden);
            st.sentOnce = true;
            st.hiddenHash = h;
        }
        if (forced || !full.equals(st.fullSig)) {
            st.fullSig = full;
            ModNetwork.syncProgress(sp);
        }
    }

    // =====================================================================================
    //  Recipe index
    // =====================================================================================

    private static void capture(MinecraftServer server) {
        // Rebuilds ALL and OUTPUTS and resets REMOVED, INDEX and the world flags, so the next
        // applyWorld starts from the freshly loaded recipes.
        class_1863 rm = server.method_3772();
        lastManager = rm;
        ALL.clear();
        OUTPUTS.clear();
        REMOVED.clear();
        INDEX.clear();
        worldSig = null;
        modified = false;
        firstWorld = true;
        class_5455.class_6890 registries = server.method_30611();
        for (class_8786<?> h : rm.method_8126()) {
            ALL.put(h.comp_1932(), h);
            OUTPUTS.put(h.comp_1932(), outputsOf(h, registries));
        }
        LOGGER.info("Recipe locks: indexed {} recipes", ALL.size());
    }

    /**
     * The item ids this recipe produces, taken from its result, from the encoded recipe and
     * from a recursive walk over its fields.
     */
    private static Set<class_2960> outputsOf(class_8786<?> h, class_5455 access) {
        // Three independent sources fill the same set; each has its own catch so a failure in one
        // still keeps what the others find.
        Set<class_2960> out = new HashSet<>();
        try {
            class_1799 r = h.comp_1933().method_8110(access);
            if (r != null && !r.method_7960())
                out.add(class_7923.field_41178.method_10221(r.method_7909()));
        } catch (Throwable ignored) {
        }
        try {
            // Encodes the recipe to JSON with its own serializer codec, with registry access, so
            // scan can read output ids from result-like keys.
            MapCodec mc = h.comp_1933().method_8119().method_53736();
            Codec c = mc.codec();
            Optional<JsonElement> res =
                    c.encodeStart(access.method_57093(JsonOps.INSTANCE),
                            h.comp_1933()).result();
            if (res.isPresent()) scan(res.get(), false, out);
        } catch (Throwable ignored) {
        }
        // Walk the recipe's fields as well.
        try {
            // seen compares by identity, and the one-element budget array is shared by the whole
            // walk of this recipe.
            deep(h.comp_1933(), 0, false, out, Collections.newSetFromMap(new IdentityHashMap<>()),
                    new int[]{0});
        } catch (Throwable ignored) {
        }
        return out;
    }

    /** Recursive field walk to find output-bearing ItemStack/Item objects. */
    private static void deep(Object o, int depth, boolean inResult, Set<class_2960> out,
                             Set<Object> seen, int[] budget) {
        // The counter rises on each call that gets past the null and depth checks, so up to 601
        // such calls run (budget 0 through 600) and the next one stops.
        if (o == null || depth > 6 || budget[0]++ > 600) return;
        // Stacks and items count only below a result-like field name, so ingredient items are
        // never taken as outputs.
        if (o instanceof class_1799 st) {
            if (inResult && !st.method_7960())
                out.add(class_7923.field_41178.method_10221(st.method_7909()));
            return;
        }
        if (o instanceof class_1792 it) {
            if (inResult) out.add(class_7923.field_41178.method_10221(it));
            return;
        }
        if (o instanceof class_6880<?> hd) {
            if (hd.method_40227()) deep(hd.comp_349(), depth + 1, inResult, out, seen, budget);
            return;
        }
        // Leaf values that hold no outputs end the walk; class_1856 values are never entered.
        if (o instanceof class_1856 || o instanceof CharSequence || o instanceof Number
                || o instanceof Boolean || o instanceof Enum || o instanceof Class || o instanceof class_2960)
            return;
        if (o instanceof Optional<?> op) {
            op.ifPresent(v -> deep(v, depth + 1, inResult, out, seen, budget));
            return;
        }
        if (o instanceof Iterable<?> iterable) {
            for (Object e : iterable) deep(e, depth + 1, inResult, out, seen, budget);
            return;
        }
        if (o instanceof Map<?, ?> m) {
            for (Object e : m.values()) deep(e, depth + 1, inResult, out, seen, budget);
            return;
        }
        // Arrays of primitives are skipped; only object arrays are walked.
        if (o.getClass().isArray()) {
            if (o instanceof Object[] arr)
                for (Object e : arr) deep(e, depth + 1, inResult, out, seen, budget);
            return;
        }
        // Library classes are skipped by package prefix so the walk stays out of JDK and
        // collection internals.
        String cn = o.getClass().getName();
        if (cn.startsWith("java.") || cn.startsWith("javax.") || cn.startsWith("sun.")
                || cn.startsWith("com.google.") || cn.startsWith("it.unimi.")) return;
        // Only objects walked by reflection are recorded in seen, which stops cycles between them.
        if (!seen.add(o)) return;
        for (Class<?> c = o.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers())) continue;
                try {
                    f.setAccessible(true);
                    String k = f.getName().toLowerCase(Locale.ROOT);
                    // inResult is sticky: a field named, say, resultItem lowercases to
                    // "resultitem", so everything below it counts as output.
                    deep(f.get(o), depth + 1,
                            inResult || k.contains("result") || k.contains("output") || k.contains("product"),
                            out, seen, budget);
                } catch (Throwable ignored) {
                }
            }
        }
    }

    /**
     * Only string values below a key containing result, output or product count, and only when
     * they parse as an id present in field_41178. Example: {"result":{"id":"minecraft:stone"}}
     * marks "result", and the nested id string is added.
     */
    private static void scan(JsonElement e, boolean inResult, Set<class_2960> out) {
        if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            for (Map.Entry<String, JsonElement> en : o.entrySet()) {
                String k = en.getKey().toLowerCase(Locale.ROOT);
                scan(en.getValue(), inResult || k.contains("result") || k.contains("output") || k.contains("product"),
                        out);
            }
        } else if (e.isJsonArray()) {
            for (JsonElement el : e.getAsJsonArray()) scan(el, inResult, out);
        } else if (inResult && e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            class_2960 rl = class_2960.method_12829(e.getAsString());
            if (rl != null && class_7923.field_41178.method_10250(rl)) out.add(rl);
        }
    }

    /**
     * The recipe ids per pattern are computed once and cached in INDEX until capture or
     * listsChanged clears it; a recipe whose outputs were not found can never be hidden.
     */
    private static Set<class_2960> hiddenIds(Collection<String> patterns) {
        Set<class_2960> hidden = new HashSet<>();
        for (String p : patterns) {
            Set<class_2960> ids = INDEX.get(p);
            if (ids == null) {
                ids = new HashSet<>();
                for (Map.Entry<class_2960, Set<class_2960>> en : OUTPUTS.entrySet())
                    for (class_2960 o : en.getValue())
                        if (LockManager.matchesId(p, o)) { ids.add(en.getKey()); break; }
                INDEX.put(p, ids);
            }
            hidden.addAll(ids);
        }
        return hidden;
    }

    private static void applyWorld(MinecraftServer server) {
        List<String> pats = new ArrayList<>();
        for (String[] a : recipeOnly(lockedFor(server, null))) pats.add(a[0]);
        Set<class_2960> hidden = hiddenIds(pats);
        worldHidden = hidden; // used by onLogout
        boolean wasFirst = firstWorld;
        firstWorld = false;
        // With nothing hidden and nothing removed the live list is left untouched; firstWorld is
        // already spent either way.
        if (hidden.isEmpty() && !modified) return;

        // Starts from the recipes live in the server right now.
        Map<class_2960, class_8786<?>> cur = new LinkedHashMap<>();
        for (class_8786<?> h : server.method_3772().method_8126()) cur.put(h.comp_1932(), h);
        // Undo first (e.g. when the last lock is gone and nothing matches anymore).
        for (Iterator<Map.Entry<class_2960, class_8786<?>>> it = REMOVED.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<class_2960, class_8786<?>> en = it.next();
            if (!hidden.contains(en.getKey())) {
                // putIfAbsent keeps the live entry when the server already has that id again.
                cur.putIfAbsent(en.getKey(), en.getValue());
                it.remove();
            }
        }
        // Example: hidden {b} removes b from cur into REMOVED; when a later call has hidden empty
        // and modified true, b goes back into cur and leaves REMOVED.
        for (class_2960 id : hidden) {
            class_8786<?> h = cur.remove(id);
            if (h != null) REMOVED.put(id, h);
            else if (!REMOVED.containsKey(id) && ALL.containsKey(id)) REMOVED.put(id, ALL.get(id));
        }
        // Hands the reduced list to method_20702 on the manager, then invalidates the recipe
        // caches built from it.
        server.method_3772().method_20702(cur.values());
        RecipeCaches.invalidate(server.method_3772());
        // Lets a later call with no hidden ids still run and restore these recipes.
        modified = !REMOVED.isEmpty();
        LOGGER.info("Recipe locks: {} recipe(s) removed from the world", hidden.size());
        // Later changes (not the first application) can trigger a data pack reload.
        if (!wasFirst && ServerSettings.lockWorldReload) {
            LOGGER.info("World recipe locks changed: running a datapack reload (recipe_lock_world_reload)");
            // server.execute queues the reload instead of running it inside this call.
            server.execute(() -> server.method_29439(server.method_3836().method_29210()));
        }
    }

    /** Sends the player the ids of the recipes hidden for them. */
    private static void sendRecipes(class_3222 sp, Set<class_2960> hidden) {
        // A compound with a single "ids" list of id strings, sent through Chunked under K_HIDDEN;
        // an empty set still sends an empty list.
        class_2487 t = new class_2487();
        class_2499 ids = new class_2499();
        for (class_2960 rl : hidden) ids.add(class_2519.method_23256(rl.toString()));
        t.method_10566("ids", ids);
        Chunked.toPlayer(sp, Chunked.K_HIDDEN, t);
    }

    /**
     * The sent recipes plus the ones taken out of the world by locks, so the client
     * still gets to know them.
     */
    public static List<class_8786<?>> withWorldRemoved(Collection<class_8786<?>> sent) {
        // Returns a new list; the sent recipes come first and only ids not already present are
        // appended from REMOVED.
        List<class_8786<?>> out = new ArrayList<>(sent);
        try {
            if (REMOVED.isEmpty()) return out;
            Set<class_2960> have = new HashSet<>();
            for (class_8786<?> h : out) have.add(h.comp_1932());
            // Iterates a copy of the values.
            for (class_8786<?> h : new ArrayList<>(REMOVED.values()))
                if (have.add(h.comp_1932())) out.add(h);
        } catch (RuntimeException e) {
            LOGGER.warn("Could not add the locked recipes to the client list: {}", e.toString());
        }
        return out;
    }

    /** The recipe ids hidden by the last world application. */
    private static volatile Set<class_2960> worldHidden = Set.of();

    /** Diagnostic lines about the recipes that produce an item and whether it is locked. */
    public static List<String> diagnose(class_3222 sp, class_2960 item) {
        // Uses OUTPUTS, so only outputs found at the last capture are reported.
        List<String> out = new ArrayList<>();
        class_1863 rm = sp.method_5682().method_3772();
        List<class_2960> ids = new ArrayList<>();
        for (Map.Entry<class_2960, Set<class_2960>> e : OUTPUTS.entrySet())
            if (e.getValue().contains(item)) ids.add(e.getKey());
        out.add("Recipes that produce " + item + ": " + ids.size()
                + " (indexed " + ALL.size() + ", the server holds " + rm.method_8126().size()
                + " now, " + REMOVED.size() + " taken out by locks)");
        int shown = 0;
        for (class_2960 id : ids) {
            // At most ten ids are listed; with twelve, ten lines are added, then "  ..." and the
            // loop stops.
            if (shown++ >= 10) { out.add("  ..."); break; }
            Optional<class_8786<?>> live = rm.method_8130(id);
            String type = live.isPresent()
                    ? String.valueOf(class_7923.field_41188.method_10221(live.get().comp_1933()
                    .method_17716())) : "-";
            out.add("  " + id + "  type " + type + "  in the server: " + live.isPresent()
                    + "  removed by a lock: " + REMOVED.containsKey(id));
        }
        class_1792 it = class_7923.field_41178.method_10223(item);
        // Answers through the player's cached recipe locks, the same path as lockedBy.
        String by = lockedBy(sp, new class_1799(it));
        out.add("For you: " + (by == null ? "not locked" : "locked by '" + by + "'")
                + "  |  nodes with locks that anyone still has to finish: "
                + recipeOnly(lockedFor(sp.method_5682(), null)).size());
        return out;
    }

    /** Remembers the player's known recipes that are currently hidden in the world. */
    public static void onLogout(class_3222 sp) {
        // Merges into the stored set so ids held from earlier sessions stay; an id is added only
        // if it is hidden in the world and method_22845 reports it for the player.
        try {
            ProgressData pd = ProgressData.get(sp.method_5682());
            Set<String> held = new LinkedHashSet<>(pd.heldRecipes(sp.method_5667()));
            for (class_2960 id : worldHidden)
                if (sp.method_14253().method_22845(id)) held.add(id.toString());
            pd.setHeldRecipes(sp.method_5667(), held);
        } catch (RuntimeException e) {
            LOGGER.warn("Could not keep the recipe book of {}: {}",
                    sp.method_7334().getName(), e.toString());
        }
    }

    /** Gives back the remembered recipes that exist in the server again. */
    public static void onLogin(class_3222 sp) {
        // Each held id is either handed back to the player or stays on hold; ids that do not parse
        // are dropped from the stored set.
        try {
            ProgressData pd = ProgressData.get(sp.method_5682());
            Set<String> held = pd.heldRecipes(sp.method_5667());
            if (held.isEmpty()) return;
            // Only what is back in the server goes into the recipe book: the rest
            // stays on hold for later.
            Set<String> still = new LinkedHashSet<>();
            List<class_8786<?>> back = new ArrayList<>();
            for (String s : held) {
                class_2960 rl = class_2960.method_12829(s);
                if (rl == null) continue;
                Optional<class_8786<?>> h = sp.method_5682().method_3772().method_8130(rl);
                if (h.isPresent()) back.add(h.get());
                else still.add(s);
            }
            // All recipes found are given in a single method_7254 call.
            if (!back.isEmpty()) sp.method_7254(back);
            pd.setHeldRecipes(sp.method_5667(), still);
        } catch (RuntimeException e) {
            LOGGER.warn("Could not restore the recipe book of {}: {}",
                    sp.method_7334().getName(), e.toString());
        }
    }

    // =====================================================================================
    //  Player tick queries
    // =====================================================================================

    public static int version() {
        return version;
    }

    /**
     * Lets other code signal a change without a tick doing marked work.
     */
    public static void bump() {
        version++;
    }

    public static boolean anyLocks() {
        return anyLocks;
    }

    /**
     * Recipe locks only; uses the cached list when present, otherwise computes it without storing
     * it, and caches no titles.
     */
    public static String lockedBy(MinecraftServer server, UUID player, class_1799 stack) {
        if (stack.method_7960() || !anyLocks) return null;
        PState st = STATE.get(player);
        List<String[]> locks = st != null ? st.locks : recipeOnly(lockedFor(server, player));
        for (String[] l : locks) if (LockManager.matches(l[0], stack)) return l[1];
        return null;
    }

    /** Blocks taking a locked item from a result slot of the open menu. */
    public static boolean blockLockedResultClick(class_3222 sp, class_1703 menu, int slotId) {
    	// Only the menu the player currently has open is guarded.
    	if (menu != sp.field_7512) return false;
    	for (int i : resultSlots(sp)) {
        	if (i != slotId) continue;
	        class_1735 s = menu.method_7611(i);
    	    // A slot with nothing in it has nothing to block.
    	    if (!s.method_7681()) return false;
        	if (lockedBy(sp, s.method_7677()) != null) {
            	s.method_7673(class_1799.field_8037); // empties the result slot
            	return true;
	        }
    	    return false;
        }
    	// A slot that is not a result slot is never blocked.
    	return false;
	}
}
