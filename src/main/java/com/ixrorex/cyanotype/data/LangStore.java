package com.ixrorex.cyanotype.data;

import com.ixrorex.cyanotype.platform.Platform;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Stream;

import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3298;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;

/**
 * Per-locale text store for translation. Text lives in {@code config/cyanotype/lang/<locale>.json}
 * (one file per locale, lowercase locale code e.g. {@code de_de}) keyed by stable keys, with datapack
 * lang files as defaults underneath.
 *
 * Keys are stable + hierarchical: tree.&lt;tree&gt;, tree.&lt;tree&gt;.lock, node.&lt;tree&gt;.&lt;node&gt;.title,
 * node.&lt;tree&gt;.&lt;node&gt;.description, node.&lt;tree&gt;.&lt;node&gt;.lock,
 * node.&lt;tree&gt;.&lt;node&gt;.reward.&lt;path&gt;.&lt;argIdx&gt;. English ({@code en_us}) is the last fallback;
 * other locales override per key.
 */
public final class LangStore {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    public static final String DEFAULT = "en_us";

    /** key → text, per locale (lowercase). CONFIG overrides DATA per key. */
    private static final Map<String, Map<String, String>> DATA = new HashMap<>();
    private static final Map<String, Map<String, String>> CONFIG = new TreeMap<>();
    private static final Set<String> DIRTY = new HashSet<>();

    private LangStore() {}

    // ---- keys ----------------------------------------------------------------------------------

    public static String treeKey(String tree) { return "tree." + tree; }
    public static String nodeKey(String tree, String node, String field) { return "node." + tree + "." + node + "." + field; }
    public static String treeLockKey(String tree) { return "tree." + tree + ".lock"; }
    public static String nodeLockKey(String tree, String node) { return nodeKey(tree, node, "lock"); }
    public static String rewardKey(String tree, String node, String path, int arg) {
        return nodeKey(tree, node, "reward." + path + "." + arg);
    }

    // ---- load / resolve ----------------------------------------------------------------------------

    /** (Re)load from BOTH sources: datapack lang (defaults) then config lang (custom, overrides).
     *  Pass the server to read datapack {@code cyanotype/lang/<locale>.json} sources; may be {@code null}. */
    public static synchronized void load(MinecraftServer server) {
        // All three maps are rebuilt from disk, so unflushed edits marked dirty are dropped here.
        DATA.clear(); CONFIG.clear(); DIRTY.clear();
        if (server != null) {
            try {
                Map<class_2960, class_3298> found = server.method_34864().method_14488("cyanotype/lang",
                        r -> r.method_12832().endsWith(".json"));
                List<class_2960> keys = new ArrayList<>(found.keySet());
                // Ids are sorted so that when several packs ship the same locale, later ids
                // overwrite earlier ones in a fixed order rather than the map's iteration order.
                keys.sort(Comparator.comparing(class_2960::toString));
                for (class_2960 id : keys) {
                    String path = id.method_12832();
                    // The locale is the file name without its folder and the five-character
                    // ".json" suffix, lowercased, so "cyanotype/lang/De_DE.json" gives "de_de".
                    String locale = path.substring(path.lastIndexOf('/') + 1, path.length() - 5).toLowerCase(Locale.ROOT);
                    try (Reader r = found.get(id).method_43039()) {
                        DATA.computeIfAbsent(locale, k -> new HashMap<>()).putAll(parse(GSON.fromJson(r, JsonElement.class)));
                    } catch (Exception e) { LOGGER.error("Error reading lang {}: {}", id, e.getMessage()); }
                }
            } catch (Exception e) { LOGGER.error("Could not list datapack lang files: {}", e.getMessage()); }
        }
        Path d = dir();
        // Without the directory there is nothing to list, so config text is skipped while datapack
        // text stays loaded.
        try { Files.createDirectories(d); } catch (IOException e) { LOGGER.error("Could not create {}", d, e); return; }
        try (Stream<Path> s = Files.list(d)) {
            s.filter(p -> p.getFileName().toString().endsWith(".json")).sorted().forEach(p -> {
                String file = p.getFileName().toString();
                String locale = file.substring(0, file.length() - 5).toLowerCase(Locale.ROOT);
                try (Reader r = Files.newBufferedReader(p, StandardCharsets.UTF_8)) {
                    CONFIG.computeIfAbsent(locale, k -> new TreeMap<>()).putAll(parse(GSON.fromJson(r, JsonElement.class)));
                } catch (Exception e) { LOGGER.error("Error reading lang file {}: {}", p, e.getMessage()); }
            });
        } catch (IOException e) { LOGGER.error("Error listing {}", d, e); }
    }

    private static Map<String, String> parse(JsonElement el) {
        Map<String, String> m = new HashMap<>();
        if (el == null || !el.isJsonObject()) return m;
        JsonObject o = el.getAsJsonObject();
        // Only primitive values are kept; nested objects and arrays are skipped, and numbers or
        // booleans become their string form.
        for (var e : o.entrySet()) if (e.getValue().isJsonPrimitive()) m.put(e.getKey(), e.getValue().getAsString());
        return m;
    }

    /** Custom → datapack text for one key in one locale, or null. */
    public static synchronized String raw(String locale, String key) {
        Map<String, String> c = CONFIG.get(locale);
        if (c != null && c.containsKey(key)) return c.get(key);
        Map<String, String> d = DATA.get(locale);
        if (d != null && d.containsKey(key)) return d.get(key);
        return null;
    }

    /** Locale-chained lookup: player locale → the server's fallback locale → English, custom over default. */
    public static String get(String locale, String key) {
        String r = locale == null ? null : raw(locale.toLowerCase(Locale.ROOT), key);
        // An empty string counts as missing, so a blank override in one locale falls through to
        // the next locale instead of hiding the text.
        if (r == null || r.isEmpty()) r = raw(ServerSettings.fallbackLocale, key);
        if (r == null || r.isEmpty()) r = raw(DEFAULT, key);
        return (r == null || r.isEmpty()) ? null : r;
    }

    /** A player's locale code (lowercase), defaulting to {@link #DEFAULT}. */
    public static String langOf(class_3222 p) {
        // Any failure reading the client's settings, including a player not yet fully set up,
        // yields English instead of an exception.
        try { String l = p.method_53823().comp_1951(); return (l == null || l.isEmpty()) ? DEFAULT : l.toLowerCase(Locale.ROOT); }
        catch (Throwable ignored) { return DEFAULT; }
    }

    /** Reverse-resolve a node by instance to its tree and return its translated title for this player
     *  (falls back to the stored default). Used where only the node is at hand. */
    public static String nodeTitle(class_3222 p, ResearchNode n) {
        for (String tid : TreeManager.ids()) {
            ResearchTree t = TreeManager.get(tid);
            if (t == null) continue;
            // Nodes are matched by identity, not id, so an equal copy of a node is not found and
            // gets the stored default.
            for (ResearchNode x : t.nodes) if (x == n) return nodeTitle(p, tid, n);
        }
        return n.title.isEmpty() ? n.id : n.title;
    }

    /** Translated title for a node, falling back to the stored default. */
    public static String nodeTitle(class_3222 p, String tree, ResearchNode n) {
        String v = get(langOf(p), nodeKey(tree, n.id, "title"));
        return v != null ? v : (n.title.isEmpty() ? n.id : n.title);
    }

    /** Translated display text for reward index {@code arg} of {@code r} (falls back to its stored text). */
    public static String rewardText(class_3222 p, String tree, ResearchNode node, Reward r, int arg) {
        final String[] found = {null};
        // The reward's key path is found by walking the node's reward tree and matching this exact
        // instance and argument index; a reward not in that tree keeps its inline text.
        Reward.walkTexts(node.rewards, "", (path, rw, idx) -> { if (rw == r && idx == arg) found[0] = path; });
        String sub = found[0];
        if (sub != null) { String v = get(langOf(p), rewardKey(tree, node.id, sub, arg)); if (v != null) return v; }
        return r.arg(arg);
    }

    // ---- strip -------------------------------------------------------------------------------------

    /** Blank every translatable string in the tree tag in place: lock messages and the inline
     *  text of text rewards. */
    public static void stripTexts(class_2487 tree) {
        tree.method_10551("lock_message");
        class_2499 nodes = tree.method_10554("nodes", 10);
        for (int i = 0; i < nodes.size(); i++) {
            class_2487 n = nodes.method_10602(i);
            n.method_10551("lock_message");
            stripRewards(n.method_10554("rewards", 10));
        }
    }
    private static void stripRewards(class_2499 rewards) {
        for (int i = 0; i < rewards.size(); i++) {
            class_2487 rc = rewards.method_10602(i);
            Reward.Kind k = Reward.Kind.byId(rc.method_10558("type"));
            if (k != null) {
                class_2499 args = rc.method_10554("args", 8);
                for (int ai : Reward.textArgs(k)) if (ai < args.size()) args.method_10606(ai, class_2519.method_23256(""));
            }
            if (rc.method_10545("options")) stripRewards(rc.method_10554("options", 10));
        }
    }

    // ---- capture (tree text -> en_us) --------------------------------------------------------------

    /** Capture the tree's text (titles/descriptions/lock/text-rewards) into the English layer, prune
     *  vanished nodes/rewards, and write the files. */
    public static synchronized void capture(ResearchTree t) {
        Map<String, String> en = CONFIG.computeIfAbsent(DEFAULT, k -> new TreeMap<>());
        set(en, treeKey(t.id), t.title);
        set(en, treeLockKey(t.id), t.lockMessage);
        Set<String> alive = new HashSet<>();
        for (ResearchNode n : t.nodes) {
            alive.add(n.id);
            set(en, nodeKey(t.id, n.id, "title"), n.title);
            set(en, nodeKey(t.id, n.id, "description"), n.description);
            set(en, nodeLockKey(t.id, n.id), n.lockMessage);
            String prefix = nodeKey(t.id, n.id, "reward.");
            // Old reward keys for the node are dropped before re-adding, so rewards that were
            // removed or reordered leave no stale keys behind.
            if (en.keySet().removeIf(k -> k.startsWith(prefix))) DIRTY.add(DEFAULT);
            Reward.walkTexts(n.rewards, "", (path, r, idx) -> set(en, rewardKey(t.id, n.id, path, idx), r.arg(idx)));
        }
        // This runs after every node is recorded as alive, so keys of deleted nodes are removed
        // from every locale, not only English.
        pruneNodes(t.id, alive);
        flush();
    }

    private static void set(Map<String, String> m, String key, String val) {
        String v = val == null ? "" : val;
        String old = m.get(key);
        // An empty value deletes the key, so English never stores blank strings and lookups fall
        // through.
        if (v.isEmpty()) { if (old != null) { m.remove(key); DIRTY.add(DEFAULT); } return; }
        if (!v.equals(old)) { m.put(key, v); DIRTY.add(DEFAULT); }
    }

    /** Copy the tree's text into the English layer, adding only keys English doesn't already have.
     *  Does not write the files. */
    public static synchronized void ingestLegacy(ResearchTree t) {
        Map<String, String> en = CONFIG.computeIfAbsent(DEFAULT, k -> new TreeMap<>());
        ingest(en, treeKey(t.id), t.title);
        ingest(en, treeLockKey(t.id), t.lockMessage);
        for (ResearchNode n : t.nodes) {
            ingest(en, nodeKey(t.id, n.id, "title"), n.title);
            ingest(en, nodeKey(t.id, n.id, "description"), n.description);
            ingest(en, nodeLockKey(t.id, n.id), n.lockMessage);
            Reward.walkTexts(n.rewards, "", (path, r, idx) -> ingest(en, rewardKey(t.id, n.id, path, idx), r.arg(idx)));
        }
    }

    private static void ingest(Map<String, String> en, String key, String val) {
        if (val == null || val.isEmpty()) return;
        // The check goes through raw, so text already present from either the config or the
        // datapack English layer blocks the copy.
        if (raw(DEFAULT, key) != null) return;   // don't overwrite existing text
        en.put(key, val); DIRTY.add(DEFAULT);
    }

    // ---- apply (en_us -> model) --------------------------------------------------------------------

    /** Fill a loaded tree's translatable fields from the English layer wherever it has a value. */
    public static synchronized void applyDefaults(ResearchTree t) {
        String tt = raw(DEFAULT, treeKey(t.id)); if (tt != null) t.title = tt;
        String tl = raw(DEFAULT, treeLockKey(t.id)); if (tl != null) t.lockMessage = tl;
        for (ResearchNode n : t.nodes) {
            String nl = raw(DEFAULT, nodeLockKey(t.id, n.id)); if (nl != null) n.lockMessage = nl;
            Reward.walkTexts(n.rewards, "", (path, r, idx) -> {
                String v = raw(DEFAULT, rewardKey(t.id, n.id, path, idx));
                // The walk yields each text argument index, and only indexes that have an English
                // entry are replaced.
                if (v != null) r.args[idx] = v;
            });
            String title = raw(DEFAULT, nodeKey(t.id, n.id, "title")); if (title != null) n.title = title;
            String desc = raw(DEFAULT, nodeKey(t.id, n.id, "description")); if (desc != null) n.description = desc;
        }
    }

    // ---- prune -------------------------------------------------------------------------------------

    private static void pruneNodes(String tree, Set<String> alive) {
        String pre = "node." + tree + ".";
        for (var e : CONFIG.entrySet()) {
            boolean c = e.getValue().keySet().removeIf(k -> {
                if (!k.startsWith(pre)) return false;
                String rest = k.substring(pre.length());
                // A key survives only when the part after the tree prefix begins with a live node
                // id plus a dot; "a" does not keep "ab.title".
                for (String id : alive) if (rest.startsWith(id + ".")) return false;
                return true;
            });
            if (c) DIRTY.add(e.getKey());
        }
    }

    public static synchronized void removeTree(String tree) {
        // An empty alive set drops every node key of the tree in all locales before the tree-level
        // keys go.
        pruneNodes(tree, Set.of());
        for (var e : CONFIG.entrySet()) {
            boolean a = e.getValue().remove(treeKey(tree)) != null;
            boolean b = e.getValue().remove(treeLockKey(tree)) != null;
            if (a || b) DIRTY.add(e.getKey());
        }
        flush();
    }

    // ---- persist -----------------------------------------------------------------------------------

    public static synchronized void flush() {
        // Each locale with dirty edits is rewritten whole; a dirty code with no config map writes
        // nothing but is still cleared.
        for (String code : new ArrayList<>(DIRTY)) {
            Map<String, String> m = CONFIG.get(code);
            if (m == null) continue;
            try {
                JsonObject o = new JsonObject();
                // Copying into a TreeMap writes keys in sorted order whatever map type holds them.
                for (var e : new TreeMap<>(m).entrySet()) o.addProperty(e.getKey(), e.getValue());
                SafeIO.write(dir().resolve(code + ".json"), GSON.toJson(o));
            } catch (IOException e) { LOGGER.error("Error saving lang {}: {}", code, e.getMessage()); }
        }
        DIRTY.clear();
    }

    // ---- sync -------------------------------------------------------------------------------------

    /** Merged per-locale maps for client sync = DATA defaults + CONFIG custom overrides, non-English
     *  locales only; empty values are skipped. */
    public static synchronized net.minecraft.class_2487 toSyncTag() {
        class_2487 root = new class_2487();
        Set<String> codes = new TreeSet<>(DATA.keySet());
        codes.addAll(CONFIG.keySet());
        // English is left out of the sync; only other locales are sent, with config values
        // replacing datapack values per key.
        codes.remove(DEFAULT);
        for (String code : codes) {
            Map<String, String> merged = new TreeMap<>();
            if (DATA.containsKey(code)) merged.putAll(DATA.get(code));
            if (CONFIG.containsKey(code)) merged.putAll(CONFIG.get(code));
            class_2487 m = new class_2487();
            for (var e : merged.entrySet()) if (!e.getValue().isEmpty()) m.method_10582(e.getKey(), e.getValue());
            // Locales whose values are all empty are not sent at all.
            if (!m.method_33133()) root.method_10566(code, m);
        }
        return root;
    }

    public static Path dir() { return Platform.configDir().resolve("cyanotype").resolve("lang"); }
}
