package com.ixrorex.cyanotype.client;

import com.ixrorex.cyanotype.data.CrossRef;
import com.ixrorex.cyanotype.data.CurrencyDefs;
import com.ixrorex.cyanotype.data.LabLevel;
import com.ixrorex.cyanotype.data.ListDefs;
import com.ixrorex.cyanotype.data.NodeTask;
import com.ixrorex.cyanotype.data.ResearchNode;
import com.ixrorex.cyanotype.data.ResearchTree;
import com.ixrorex.cyanotype.data.RewardTable;
import com.ixrorex.cyanotype.data.ServerSettings;
import com.ixrorex.cyanotype.data.SourceDefs;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2561;

/**
 * Client-side mirror of the synced data. TREES/TABLES hold the loaded definitions;
 * DONE/DISCOVERED/TASKS/STAGES hold YOUR progress.
 */
public final class ClientData {
    private ClientData() {}

    // ---- definitions -----------------------------------------------------
    public static final Map<String, ResearchTree> TREES = new LinkedHashMap<>();
    // ---- your progress ---------------------------------------------------
    public static final Map<String, Set<String>> DONE = new HashMap<>();
    public static final Set<String> DISCOVERED = new HashSet<>();
    public static boolean dev = false;
    /** True when you can toggle dev mode. */
    public static boolean canDev = false;
    /** Quest-book mode (server-pushed); every tree counts as discovered. */
    public static boolean bookMode = false;
    /** Quest-wording mode for the research screens (server-pushed). */
    public static boolean questWording = false;
    /** RPG-skin mode (server-pushed). */
    public static boolean rpgMode = false;
    /** Machine skin (server-pushed); "default" unless the server sets one. */
    public static String skin = "default";

    // ---- additive tasks ---------------------------------------------------
    public static final Map<String, Long> TASKS = new HashMap<>();

    // ---- gamestages (server-pushed) ---------------------------------------
    public static final Set<String> STAGES = new HashSet<>();

    /** Trees you've pinned to track. */
    public static final Set<String> PINS = new LinkedHashSet<>();

    /** Barrier ids currently open for you. */
    public static final Set<String> BARRIERS = new HashSet<>();

    /** node keys ("tree/node") whose reward you've already collected, client mirror. */
    public static final Set<String> CLAIMED = new HashSet<>();

    /** True once the server has pushed tree definitions / progress. */
    public static boolean gotTrees = false, gotProgress = false; public static boolean barrierOpen(String id) { return BARRIERS.contains(id); }
    /** Server-pushed lock entries, four fields each. */
    public static final List<String[]> LOCKS = new ArrayList<>();
    /** Bumps when the tree DEFINITIONS or their resolved text change. */
    public static int treeVersion = 0;

    // ---- server reward registries ----
    public static final Map<String, class_2487> SERVER_REGS = new HashMap<>();
    public static int regVersion = 0;
    /** Bumps after every progress sync. */
    public static int progressVersion = 0;

    /** A completed tree (or, with codex set, every tree complete) waiting to be shown. */
    public record Celebrate(boolean codex, String title, String treeId, long at) {}
    private static final Deque<Celebrate> PENDING = new ArrayDeque<>();
    private static Set<String> baseline = null; // completed tree ids last seen
    private static boolean baselineAll = false;

    /**
     * The set holds tree ids whose non-empty node list is fully done, with cross-references
     * counted, as done() supplies.
     */
    private static Set<String> completeSet() {
        Set<String> s = new HashSet<>();
        for (ResearchTree t : TREES.values())
            if (!t.nodes.isEmpty() && t.isComplete(done(t.id))) s.add(t.id);
        return s;
    }
    /** Every non-empty tree is complete (empty trees don't count). */
    public static boolean allComplete() {
        int real = 0;
        for (ResearchTree t : TREES.values()) if (!t.nodes.isEmpty()) real++;
        // With no non-empty trees this is false, so an empty pack never counts as complete.
        return real > 0 && completeSet().size() == real;
    }
    /** Celebrations since the last poll; ones older than 8 seconds are dropped. */
    public static List<Celebrate> pollCelebrations(long now) {
        List<Celebrate> out = new ArrayList<>();
        Celebrate c;
        while ((c = PENDING.poll()) != null) if (now - c.at() < 8000) out.add(c);
        return out;
    }

    // ---- reward tables ----
    public static final Map<String, RewardTable> TABLES = new LinkedHashMap<>();

    // ---- setters ---------------------------------------------------------
    public static void setTrees(class_2487 root) {
        gotTrees = true;
        TREES.clear();
        TABLES.clear();
        class_2499 tl = root.method_10562("reward_tables").method_10554("tables", 10);
        for (int i = 0; i < tl.size(); i++) { RewardTable rt = RewardTable.fromTag(tl.method_10602(i)); TABLES.put(rt.id, rt); }
        class_2499 l = root.method_10554("trees", 10);
        for (int i = 0; i < l.size(); i++) {
            ResearchTree t = ResearchTree.fromTag(l.method_10602(i));
            TREES.put(t.id, t);
        }
        LANG.clear();
        class_2487 lg = root.method_10562("lang");
        for (String code : lg.method_10541()) {
            class_2487 c = lg.method_10562(code);
            Map<String, String> m = new HashMap<>();
            for (String k : c.method_10541()) m.put(k, c.method_10558(k));
            LANG.put(code.toLowerCase(Locale.ROOT), m);
        }

        // Keep the synced text as the base; all localized text is resolved by refreshLang.
        for (ResearchTree t : TREES.values()) {
            // The synced text is stored as the base before refreshLang overwrites title, lock and
            // description with localized text. Any field with no pack entry falls back to this
            // base.
            t.baseTitle = t.title; t.baseLock = t.lockMessage;
            for (ResearchNode n : t.nodes) { n.baseTitle = n.title; n.baseDesc = n.description; n.baseLock = n.lockMessage; }
        }
        // langKey is cleared so refreshLang cannot skip itself. Its cache key has only the tree
        // count, so new trees with the same count would otherwise keep stale text. Because langKey
        // is null, that call counts as a first pass and leaves treeVersion alone; the increment
        // below covers it.
        langKey = null; refreshLang(langCode);
        // Definitions were replaced, so the unlock baseline is cleared; the next progress sync
        // only records availability, and nodes that appear in the new trees raise no toasts or log
        // entries.
        prevAvail = null; prevDone = null; // tree shape changed — relearn, don't spam unlocks
        treeVersion++;
        // A baseline already exists only after a progress sync. Rebuilding it here makes trees
        // that count as complete only because the definitions changed raise no celebration. Before
        // the first sync it stays null so that sync sets it silently.
        if (baseline != null) { baseline = completeSet(); baselineAll = allComplete(); }
    }

    // ---- language packs ----------
    /** locale (lowercase, e.g. "en_us") → key ("tree.<id>" / "node.<tree>.<node>.<field>") → text. */
    public static final Map<String, Map<String, String>> LANG = new HashMap<>();
    /** The player's current locale. */
    public static String langCode = "en_us";
    /** Server-set fallback locale, used when the player's locale has no entry. */
    public static String fallbackLocale = "en_us";
    private static String langKey = null;

    /** Re-resolve every tree/node text for the given locale.
     *  Per field: exact locale pack → bare-language pack → fallback-locale pack → base text.
     *  In dev mode the packs are skipped and the base text is used. */
    public static void refreshLang(String code) {
        if (code == null || code.isEmpty()) code = "en_us";
        code = code.toLowerCase(Locale.ROOT);
        langCode = code;
        // Skip the work when nothing that affects resolution has changed.
        String key = code + "|" + dev + "|" + TREES.size() + "|" + fallbackLocale;
        if (key.equals(langKey)) return;
        boolean first = langKey == null;
        langKey = key;
        Map<String, String> m = dev ? null : LANG.get(code);
        // For a code like "fr_ca" this tries "fr". A code with no underscore, or one that starts
        // with it, skips this step.
        if (m == null && !dev && code.indexOf('_') > 0) m = LANG.get(code.substring(0, code.indexOf('_'))); // bare-language fallback: fr_ca → fr
        Map<String, String> fm = dev ? null : LANG.get(fallbackLocale);
        for (ResearchTree t : TREES.values()) {
            // A tree with no base title never went through setTrees' base capture, so its text is
            // left untouched.
            if (t.baseTitle == null) continue;
            String tt = m == null ? null : m.get("tree." + t.id);
            if (tt == null || tt.isEmpty()) tt = fm == null ? null : fm.get("tree." + t.id); // → fallback locale
            t.title = tt;
            // An empty pack entry counts as missing. The order is: locale, then fallback locale,
            // then base text.
            if (t.title == null || t.title.isEmpty()) t.title = t.baseTitle;
            String tl = m == null ? null : m.get("tree." + t.id + ".lock");
            if (tl == null || tl.isEmpty()) tl = fm == null ? null : fm.get("tree." + t.id + ".lock");
            t.lockMessage = tl;
            if (t.lockMessage == null || t.lockMessage.isEmpty()) t.lockMessage = t.baseLock;
            for (ResearchNode n : t.nodes) {
                String a = m == null ? null : m.get("node." + t.id + "." + n.id + ".title");
                String b = m == null ? null : m.get("node." + t.id + "." + n.id + ".description");
                if (a == null || a.isEmpty()) a = fm == null ? null : fm.get("node." + t.id + "." + n.id + ".title");
                if (b == null || b.isEmpty()) b = fm == null ? null : fm.get("node." + t.id + "." + n.id + ".description");
                n.title = a; n.description = b;
                if (n.title == null || n.title.isEmpty()) n.title = n.baseTitle;
                if (n.description == null || n.description.isEmpty()) n.description = n.baseDesc;
                String lk = m == null ? null : m.get("node." + t.id + "." + n.id + ".lock");
                if (lk == null || lk.isEmpty()) lk = fm == null ? null : fm.get("node." + t.id + "." + n.id + ".lock");
                n.lockMessage = lk;
                if (n.lockMessage == null || n.lockMessage.isEmpty()) n.lockMessage = n.baseLock;
            }
        }
        // The first resolution after a clear belongs to a change that bumps treeVersion itself, so
        // it is skipped here to avoid a double bump.
        if (!first) treeVersion++; // resolved text changed
    }

    // ---- unlock toasts (client-detected from availability) -----------------
    public record Unlock(String treeId, String nodeId, long at) {}
    private static final Deque<Unlock> UNLOCKS = new ArrayDeque<>();
    private static Map<String, Set<String>> prevAvail = null;
    private static Map<String, Set<String>> prevDone = null;

    /** Unlocks since the last poll; ones older than 6 seconds are dropped. */
    public static List<Unlock> pollUnlocks(long now) {
        List<Unlock> out = new ArrayList<>();
        Unlock u;
        while ((u = UNLOCKS.poll()) != null) if (now - u.at() < 6000) out.add(u);
        return out;
    }

    // ---- activity log ---------------------------------------
    private static String nodeName(ResearchNode n) { return n.title.isEmpty() ? n.id : n.title; }

    /**
     * This compares this sync's completed and available nodes with the previous one and logs the
     * difference. The first call after a clear has nothing to compare against and only stores
     * state.
     */
    private static void trackActivity() {
        Map<String, Set<String>> avail = new HashMap<>(), done = new HashMap<>();
        for (ResearchTree t : TREES.values()) {
            // This is a copy of the raw DONE set, so the next sync's clear cannot change what is
            // stored as prevDone.
            Set<String> d = new HashSet<>(DONE.getOrDefault(t.id, Set.of()));
            done.put(t.id, d);
            Set<String> av = new HashSet<>(), dv = done(t.id);
            // Undiscovered trees report no available nodes, so a node first counts as unlocked
            // once its tree is discovered.
            if (isDiscovered(t.id)) for (ResearchNode n : t.nodes)
                if (!d.contains(n.id) && t.isAvailable(n, dv) && t.isVisible(n, dv)) av.add(n.id);
            avail.put(t.id, av);
        }
        if (prevAvail != null && prevDone != null) {
            long ms = System.currentTimeMillis();
            for (ResearchTree t : TREES.values()) {
                Set<String> pd = prevDone.get(t.id), pa = prevAvail.get(t.id);
                // A tree that was absent in the previous snapshot is skipped, so a newly added
                // tree does not flood the log.
                if (pd == null || pa == null) continue;
                for (ResearchNode n : t.nodes) {
                    // Completed is checked first, so a node that went straight from locked to done
                    // is logged once, as completed.
                    if (done.get(t.id).contains(n.id) && !pd.contains(n.id)) {
                        ActivityLog.add(ActivityLog.COMPLETED, class_2561.method_43469("gui.cyanotype.log_completed",
                            nodeName(n), t.title.isEmpty() ? t.id : t.title).getString(), n.icon);
                    } else if (avail.get(t.id).contains(n.id) && !pa.contains(n.id) && !pd.contains(n.id)) {
                        ActivityLog.add(ActivityLog.UNLOCKED, class_2561.method_43469("gui.cyanotype.log_unlocked",
                            n.mystery && !dev ? "???" : nodeName(n),
                            t.title.isEmpty() ? t.id : t.title).getString(), n.icon);
                        UNLOCKS.add(new Unlock(t.id, n.id, ms));
                    }
                }
            }
        }
        prevAvail = avail; prevDone = done;
    }

    public static void setSettings(class_2487 root) {
        bookMode = root.method_10577("quest_book_mode");
        questWording = root.method_10577("quest_wording");
        rpgMode = root.method_10577("rpg_mode");
        // Fallback locale: re-resolve text only when it actually changed.
        String fb = root.method_10545("fallback_locale")
            ? root.method_10558("fallback_locale") : "en_us";
        // Re-resolving only on an actual change avoids a treeVersion bump on each settings push.
        // Clearing langKey forces the pass to run.
        if (!fb.equals(fallbackLocale)) { fallbackLocale = fb; langKey = null; refreshLang(langCode); }
        if (root.method_10545("machine_skin")) skin = root.method_10558("machine_skin");
        runFe = root.method_10550("run_fe");
        runFluids = ServerSettings.runsFrom(root.method_10554("run_fluids", 10));
        runSources = ServerSettings.runsFrom(root.method_10554("run_sources", 10));
        // A missing key means on for these flags. The server has to send false explicitly to turn
        // them off.
        labLevel = !root.method_10545("lab_level") || root.method_10577("lab_level");
        itemHints = !root.method_10545("item_hints") || root.method_10577("item_hints");
        teamsEnabled = !root.method_10545("teams_enabled") || root.method_10577("teams_enabled");
        teamRewardsAll = !root.method_10545("team_rewards_all") || root.method_10577("team_rewards_all");
        // A missing buffer size means 0, and missing Lab xp and scan radius use the same defaults
        // as the field initializers.
        bufferFe = root.method_10545("buffer_fe") ? root.method_10550("buffer_fe") : 0;
        bufferMb = root.method_10545("buffer_mb") ? root.method_10550("buffer_mb") : 0;
        bufferSrc = root.method_10545("buffer_src") ? root.method_10550("buffer_src") : 0;
        portableMachine = root.method_10577("portable_machine");
        bucketFill = !root.method_10545("bucket_fill") || root.method_10577("bucket_fill");
        labXpNode = root.method_10545("lab_xp_node") ? root.method_10550("lab_xp_node") : 10;
        labXpTree = root.method_10545("lab_xp_tree") ? root.method_10550("lab_xp_tree") : 50;
        scanRadius = root.method_10545("scan_radius") ? root.method_10550("scan_radius") : 20;
        ListDefs.fromTag(root.method_10562("lists"));
        CurrencyDefs.fromTag(root.method_10554("currencies", 10));
        SourceDefs.fromTag(root.method_10554("sources", 10));
        defsVersion++;
    }
    /** Auto-fill tanks from inventory (server-set). */
    public static boolean bucketFill = true;
    /** Machine is usable from inventory (server-set). */
    public static boolean portableMachine = false;
    /** Lab Level config (server-set): xp per node / per tree. */
    public static int labXpNode = 10, labXpTree = 50;
    /** Scan radius (server-set). */
    public static int scanRadius = 20;
    /** Bumps when defs (lists/currencies/sources) change. */
    public static int defsVersion = 0;
    /** Lab Level system on/off (server-set). */
    public static boolean labLevel = true;
    /** Item hints on/off (server-set). */
    public static boolean itemHints = true;
    /** Teams feature + shared-rewards defaults (server-set). */
    public static boolean teamsEnabled = true, teamRewardsAll = true;
    /** Lab Level xp from your completed nodes and trees. */
    public static long labXp() { return LabLevel.xp(TREES.values(),
        id -> done(id), labXpNode, labXpTree); }
    /** Buffer sizes (server-set). */
    public static int bufferFe = 0, bufferMb = 0, bufferSrc = 0;
    /** Energy needed to research one node, plus fluid and source costs. */
    public static int runFe; public static List<ServerSettings.Run> runFluids = List.of(); public static List<ServerSettings.Run> runSources = List.of();
    /** Fluid per node. */ public static int runFluidMb() { int n = 0; for (var r : runFluids) n += r.amount(); return n; }

    public static void setProgress(class_2487 root) {
        gotProgress = true;
        // dev is captured before it is overwritten. A flip changes whether packs or base text
        // apply, and is checked after DONE is rebuilt.
        boolean wasDev = dev; // flip changes which language pack voices node text
        dev = root.method_10577("dev");
        canDev = root.method_10577("can_dev");
        DONE.clear();
        DISCOVERED.clear();
        TASKS.clear();
        class_2487 tk = root.method_10562("tasks");
        for (String key : tk.method_10541()) TASKS.put(key, tk.method_10537(key));
        LOCKS.clear();
        // Cached lock lookups are invalidated before LOCKS is rebuilt.
        ClientLocks.invalidate();
        class_2499 lk = root.method_10554("locks", 10);
        // Each entry is [p, n, f as a decimal string, t], in that fixed order, because readers
        // index into it by position.
        for (int i = 0; i < lk.size(); i++) LOCKS.add(new String[]{lk.method_10602(i).method_10558("p"), lk.method_10602(i).method_10558("n"), String.valueOf(lk.method_10602(i).method_10550("f")), lk.method_10602(i).method_10558("t")});
        // This runs after LOCKS is fully rebuilt.
        RecipeHider.onLocksChanged();
        STAGES.clear();
        class_2499 stl = root.method_10554("stages", 8);
        for (int i = 0; i < stl.size(); i++) STAGES.add(stl.method_10608(i));
        CLAIMED.clear(); class_2499 cll = root.method_10554("claimed", 8);
        for (int i = 0; i < cll.size(); i++) CLAIMED.add(cll.method_10608(i));
        BARRIERS.clear(); class_2499 brl = root.method_10554("barriers", 8);
        for (int i = 0; i < brl.size(); i++) BARRIERS.add(brl.method_10608(i));
        PINS.clear();
        class_2499 pl = root.method_10554("pins", 8);
        for (int i = 0; i < pl.size(); i++) PINS.add(pl.method_10608(i));
        Pins.version++;
        // DISCOVERED was cleared earlier, and refilling it here, before trackActivity, lets
        // isDiscovered see the new set.
        class_2499 dl = root.method_10554("discovered", 8);
        for (int i = 0; i < dl.size(); i++) DISCOVERED.add(dl.method_10608(i));
        class_2487 p = root.method_10562("progress");
        for (String key : p.method_10541()) {
            Set<String> s = new HashSet<>();
            class_2499 l = p.method_10554(key, 8);
            for (int i = 0; i < l.size(); i++) s.add(l.method_10608(i));
            DONE.put(key, s);
        }
        progressVersion++;
        // This runs before trackActivity, so log lines and unlocks use the text for the new dev
        // mode.
        if (wasDev != dev) refreshLang(langCode); // dev flip changes which text applies
        // This must come after DONE, DISCOVERED and the dev text are updated, because it compares
        // them against the previous sync.
        trackActivity();
        Set<String> now = completeSet(); boolean nowAll = allComplete();
        // On the first sync after a join or reset the baseline is null, so trees already complete
        // are recorded without raising any celebrations.
        if (baseline != null) {
            long ms = System.currentTimeMillis();
            for (String id : now) if (!baseline.contains(id)) { ResearchTree t = TREES.get(id);
                PENDING.add(new Celebrate(false, t == null ? id : (t.title.isEmpty() ? t.id : t.title), id, ms));
                ActivityLog.add(ActivityLog.TREE, class_2561.method_43469(
                    "gui.cyanotype.log_tree", t == null ? id : (t.title.isEmpty() ? t.id : t.title)).getString(),
                    (t == null || t.input.startsWith("#")) ? "" : t.input); }
            // The codex celebration fires only on the sync where the last non-empty tree gets
            // completed, not on each later sync.
            if (nowAll && !baselineAll) PENDING.add(new Celebrate(true, "", "", ms));
        }
        baseline = now; baselineAll = nowAll;
    }

    // ---- teams ----------------------------------
    public record Member(String uuid, String name, boolean online, boolean leader) {}
    public record Invite(String team, String teamName, String from) {}
    public static final class TeamView {
        public boolean has;
        public boolean share = true; public boolean memberInvite;
        public String id = "", name = "", leader = "";
        public int max = 8;
        public final List<Member> members = new ArrayList<>();
        public final List<Invite> invites = new ArrayList<>();
        public final List<String> candidates = new ArrayList<>();
        public boolean amLeader(String myUuid) { return has && leader.equals(myUuid); }
    }
    public static TeamView TEAM = new TeamView();
    /** Bumped when TEAM changes. */
    public static int teamVersion = 0;
    public static void setTeam(class_2487 t) {
        TeamView v = new TeamView();
        v.has = t.method_10577("has"); v.id = t.method_10558("id");
        v.name = t.method_10558("name"); v.leader = t.method_10558("leader");
        v.share = !t.method_10545("share") || t.method_10577("share");
        v.memberInvite = t.method_10577("member_invite");
        // Missing share means true, and missing max means 8, matching the TeamView defaults.
        v.max = t.method_10545("max") ? t.method_10550("max") : 8;
        class_2499 ml = t.method_10554("members", 10);
        for (int i = 0; i < ml.size(); i++) { var m = ml.method_10602(i);
            // Leader status comes from comparing each member's uuid with the team's leader field,
            // not from a per-member flag.
            v.members.add(new Member(m.method_10558("u"), m.method_10558("n"), m.method_10577("o"), m.method_10558("u").equals(v.leader))); }
        class_2499 il = t.method_10554("invites", 10);
        for (int i = 0; i < il.size(); i++) { var m = il.method_10602(i);
            v.invites.add(new Invite(m.method_10558("t"), m.method_10558("tn"), m.method_10558("f"))); }
        class_2499 cl = t.method_10554("candidates", 8);
        for (int i = 0; i < cl.size(); i++) v.candidates.add(cl.method_10608(i));
        // A new view is built and swapped in with one assignment, so readers never see a
        // half-filled TEAM.
        TEAM = v; teamVersion++;
    }

    public static void reset() {
        gotTrees = false; gotProgress = false;
        SERVER_REGS.clear();
        TREES.clear();
        TABLES.clear();
        DONE.clear();
        DISCOVERED.clear();
        TASKS.clear(); STAGES.clear();
        LOCKS.clear(); PINS.clear(); BARRIERS.clear(); CLAIMED.clear(); ClientLocks.invalidate();
        // Clearing the snapshots and the baseline makes the first sync after a rejoin quiet, with
        // no unlock or celebration replay.
        PENDING.clear(); UNLOCKS.clear(); prevAvail = null; prevDone = null; ActivityLog.clear(); baseline = null; baselineAll = false;
        dev = false; canDev = false; TEAM = new TeamView();
        // Every version counter is bumped so that screens caching by version rebuild against the
        // empty state.
        treeVersion++; progressVersion++; teamVersion++; Pins.version++;
    }

    /** Tree whose input matches this stack. */
    public static ResearchTree findByInput(class_1799 stack) {
        // An empty stack never matches. Otherwise the first matching tree, in definition order, is
        // returned.
        if (stack.method_7960()) return null;
        for (ResearchTree t : TREES.values()) if (t.matches(stack)) return t;
        return null;
    }
    public static boolean isDiscovered(String treeId) { return bookMode || DISCOVERED.contains(treeId); }
    /** Accumulated value of one task (0 if none). */
    public static long taskValue(String tree, String node, int idx) { return TASKS.getOrDefault(NodeTask.key(tree, node, idx), 0L); }

    // ---- cross-tree references -----------------------------------------
    /** The referenced node, null when not a ref or unknown. */
    public static ResearchNode refNode(String ref) {
        if (!CrossRef.isRef(ref)) return null;
        ResearchTree t = TREES.get(CrossRef.treeOf(ref));
        return t == null ? null : t.node(CrossRef.nodeOf(ref));
    }
    /** Title of a ref's source tree ("" when not a ref, the tree id when unknown). */
    public static String refTreeTitle(String ref) {
        if (!CrossRef.isRef(ref)) return "";
        ResearchTree t = TREES.get(CrossRef.treeOf(ref));
        return t == null ? CrossRef.treeOf(ref) : (t.title.isEmpty() ? t.id : t.title);
    }
    /** Cross-reference context for the client: local trees, tree version, and claimed nodes. */
    public static final CrossRef.Ctx CROSS = new CrossRef.Ctx(
        () -> TREES.values(), () -> treeVersion, (t, n) -> CLAIMED.contains(t + "/" + n));
    /**
     * This is raw progress only. done() folds in cross-references, using this as the lookup for
     * other trees to keep the view from recursing.
     */
    private static Set<String> rawDone(String treeId) { return DONE.getOrDefault(treeId, Set.of()); }
    /** A tree's completed nodes with cross-tree references folded in. */
    public static Set<String> done(String treeId) {
        return CrossRef.view(rawDone(treeId), treeId, CROSS, ClientData::rawDone);
    }
}
