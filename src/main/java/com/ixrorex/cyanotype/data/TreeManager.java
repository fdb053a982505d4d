/*
 * Keeps the in-memory registry of research trees by id. It fills the registry from SNBT files in
 * the config trees directory, then from data-pack resources, and writes trees back to disk without
 * their human text, which LangStore holds. Methods touching the map are synchronized on the class,
 * and all and ids return copies. load, put, putTransient, remove and removeTransient each bump
 * revision, which the shared CROSS context reads to notice a changed tree set, and then call
 * RecipeLocks.markAll. load rebuilds in a fixed order: reward tables, language store, config
 * files, legacy rewrites, pack trees, then the registration event.
 */
package com.ixrorex.cyanotype.data;

import com.ixrorex.cyanotype.event.ResearchRegistrationEvent;
import com.ixrorex.cyanotype.event.TaskEvents;
import com.ixrorex.cyanotype.platform.Platform;
import com.mojang.logging.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2522;
import net.minecraft.class_2960;
import net.minecraft.class_3298;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;

/**
 * Loads and saves research trees.
 * <ul>
 *   <li>Files: config/cyanotype/trees/*.snbt — structure only (ids,
 *   requirements, rewards); titles and descriptions are kept by LangStore.</li>
 *   <li>Transient trees live only in memory, never on disk.</li>
 * </ul>
 */
public final class TreeManager {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Insertion order is config files in sorted file-name order, then pack trees in sorted
     * resource order. findByInput and toSyncTag follow that order, so the earliest matching tree
     * wins.
     */
    private static final Map<String, ResearchTree> TREES = new LinkedHashMap<>();
    /**
     * volatile so revision() can be read without taking the class lock; all writes happen inside
     * synchronized methods.
     */
    private static volatile int revision = 0;

    private TreeManager() {
    }

    /** Bumped on every tree-set mutation (load/put/remove). */
    public static int revision() {
        return revision;
    }

    /** The shared cross-reference context. */
    public static final CrossRef.Ctx CROSS = new CrossRef.Ctx(
            TreeManager::all,
            TreeManager::revision,
            (t, n) -> {
                // Reports whether any player has finished node n of tree t; with no running server
                // it answers false.
                MinecraftServer srv = Platform.currentServer();
                return srv != null && ProgressData.get(srv).nodeDoneByAnyone(t, n);
            });

    public static synchronized Collection<ResearchTree> all() {
        return new ArrayList<>(TREES.values());
    }

    public static Path dir() {
        return Platform.configDir().resolve("cyanotype").resolve("trees");
    }

    public static synchronized void load() {
        RewardTables.load();
        // load holds the class lock from here to the end, so callers of all() or get() wait until
        // the map is fully rebuilt.
        revision++;
        TREES.clear();
        MinecraftServer srv = Platform.currentServer();
        // The language store is loaded before any tree is parsed, because each parsed tree is
        // passed to ingestLegacy and applyDefaults.
        LangStore.load(srv);
        TaskEvents.clearCaches();
        List<ResearchTree> legacy = new ArrayList<>();
        Path dir = dir();
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            LOGGER.error("Could not create directory {}", dir, e);
            // If the directory cannot be created, load stops with an empty map and skips pack
            // trees, the registration event and markAll.
            return;
        }
        try (Stream<Path> files = Files.list(dir)) {
            // Files are sorted so the outcome is repeatable. If a.snbt and b.snbt both declare id
            // "x", b is put last and replaces a.
            files.filter(p -> p.getFileName().toString().endsWith(".snbt")).sorted().forEach(p -> {
                try {
                    class_2487 tag = SafeIO.readSnbt(p);
                    // A file that SafeIO cannot parse is skipped without an entry in the map.
                    if (tag == null) {
                        return;
                    }
                    ResearchTree tree = ResearchTree.fromTag(tag);
                    if (tree.id.isEmpty()) {
                        String name = p.getFileName().toString();
                        // For example, "mining.snbt" with no id becomes "mining". Ids from config
                        // files are not passed through validId.
                        tree.id = name.substring(0, name.length() - ".snbt".length());
                    }
                    // Old-format files carry their text inline; collect
                    // those so they get re-saved without it.
                    if (hasLegacyText(tag)) {
                        legacy.add(tree);
                    }
                    LangStore.ingestLegacy(tree);
                    LangStore.applyDefaults(tree);
                    TREES.put(tree.id, tree);
                } catch (Exception e) {
                    LOGGER.error("Error reading tree file {}: {}", p, e.getMessage());
                }
            });
        } catch (IOException e) {
            LOGGER.error("Error listing {}", dir, e);
        }
        // The store is flushed before the legacy trees are re-saved, so text ingested from old
        // files is persisted before save strips it from the tree files.
        LangStore.flush();
        for (ResearchTree t : legacy) {
            save(t); // rewrites the tree file without inline text
        }
        // Pack trees load after config trees and skip ids already present, so a config file
        // overrides a pack tree with the same id.
        loadPackTrees(srv);
        // The event is posted only once every tree is in the map, so handlers see the full set.
        Platform.postEvent(new ResearchRegistrationEvent());
        RecipeLocks.markAll();
        LOGGER.info("Cyanotype Research: loaded {} research tree(s)", TREES.size());
    }

    /** Does this tree file carry human text inline? */
    private static boolean hasLegacyText(class_2487 tag) {
        // The root counts as legacy if it has a non-empty title or any lock_message key. Nodes
        // count if any of the three text keys is present. Type 10 in the list read is the NBT
        // compound type.
        if (!tag.method_10558("title").isEmpty()
                || tag.method_10545("lock_message")) {
            return true;
        }
        class_2499 l = tag.method_10554("nodes", 10);
        for (int i = 0; i < l.size(); i++) {
            class_2487 n = l.method_10602(i);
            if (n.method_10545("title") || n.method_10545("description") || n.method_10545("lock_message")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Trees shipped read-only in data packs / mods:
     * {@code data/<namespace>/cyanotype/trees/<name>.snbt}. The file name
     * becomes the id when the file omits "id". They only fill ids not already
     * loaded from the config directory.
     */
    private static void loadPackTrees(MinecraftServer srv) {
        if (srv == null) {
            return;
        }
        try {
            // Collects every resource under cyanotype/trees, across all namespaces, whose path
            // ends in .snbt.
            Map<class_2960, class_3298> found =
                    srv.method_34864().method_14488("cyanotype/trees", loc -> loc.method_12832().endsWith(".snbt"));
            List<class_2960> keys = new ArrayList<>(found.keySet());
            // Sorting by the full namespaced id decides which pack wins when two packs yield the
            // same tree id, because later ones hit the containsKey check.
            keys.sort(Comparator.comparing(class_2960::toString));
            int n = 0;
            for (class_2960 rl : keys) {
                try (Reader r = found.get(rl).method_43039()) {
                    // The whole resource is read into one string and parsed as SNBT.
                    class_2487 tag = class_2522.method_10718(
                            new BufferedReader(r).lines().collect(Collectors.joining("\n")));
                    ResearchTree tree = ResearchTree.fromTag(tag);
                    if (tree.id.isEmpty()) {
                        String p = rl.method_12832();
                        // For example, the path "cyanotype/trees/sub/ores.snbt" yields the id
                        // "ores".
                        tree.id = p.substring(p.lastIndexOf('/') + 1, p.length() - ".snbt".length());
                    }
                    // Invalid or already-used ids are skipped and not counted. Pack trees get
                    // defaults applied but no legacy ingestion or rewrite.
                    if (!validId(tree.id) || TREES.containsKey(tree.id)) {
                        continue;
                    }
                    LangStore.applyDefaults(tree);
                    TREES.put(tree.id, tree);
                    n++;
                } catch (Exception e) {
                    LOGGER.error("Error reading pack tree {}: {}", rl, e.getMessage());
                }
            }
            if (n > 0) {
                LOGGER.info("Cyanotype Research: {} tree(s) loaded from datapacks / mods", n);
            }
        } catch (Exception e) {
            LOGGER.error("Could not list pack trees: {}", e.getMessage());
        }
    }

    /** Clears all loaded trees. */
    public static synchronized void clear() {
        TREES.clear();
    }

    public static synchronized ResearchTree get(String id) {
        return TREES.get(id);
    }

    public static synchronized Collection<String> ids() {
        return new ArrayList<>(TREES.keySet());
    }

    /**
     * Linear scan in map order; returns the first tree whose matches accepts the stack.
     */
    public static synchronized Optional<ResearchTree> findByInput(class_1799 stack) {
        for (ResearchTree t : TREES.values()) {
            if (t.matches(stack)) {
                return Optional.of(t);
            }
        }
        return Optional.empty();
    }

    /** Adds/replaces a tree and persists it to disk. */
    public static synchronized void put(ResearchTree tree) {
        // The map is updated before saving, and a save failure is only logged, so the tree stays
        // in memory even when it is not on disk.
        TREES.put(tree.id, tree);
        revision++;
        save(tree);
        RecipeLocks.markAll();
    }

    /** Adds/replaces a tree in memory only, never on disk. */
    public static synchronized void putTransient(ResearchTree tree) {
        TREES.put(tree.id, tree);
        revision++;
        RecipeLocks.markAll();
    }

    /** Drops a tree from memory without touching disk. */
    public static synchronized boolean removeTransient(String id) {
        boolean had = TREES.remove(id) != null;
        revision++;
        RecipeLocks.markAll();
        return had;
    }

    /**
     * The tree leaves memory even if deleting its file fails. If deleteIfExists throws,
     * LangStore.removeTree is not reached. The result reflects only whether the id was in memory.
     */
    public static synchronized boolean remove(String id) {
        boolean had = TREES.remove(id) != null;
        revision++;
        RecipeLocks.markAll();
        try {
            Files.deleteIfExists(dir().resolve(id + ".snbt"));
            LangStore.removeTree(id);
        } catch (IOException e) {
            LOGGER.error("Error deleting tree {}", id, e);
        }
        return had;
    }

    public static void save(ResearchTree tree) {
        try {
            Files.createDirectories(dir());
            // capture runs before serialization so the tree's current texts reach LangStore before
            // they are removed from the tag.
            LangStore.capture(tree);
            class_2487 tag = tree.toTag();
            LangStore.stripTexts(tag); // texts are kept by LangStore, not in the file
            // After stripTexts, the root title and each node's title and description are also
            // removed directly from the tag.
            tag.method_10551("title");
            class_2499 nl = tag.method_10554("nodes", 10);
            for (int i = 0; i < nl.size(); i++) {
                nl.method_10602(i).method_10551("title");
                nl.method_10602(i).method_10551("description");
            }
            SafeIO.writeSnbt(dir().resolve(tree.id + ".snbt"), tag);
        } catch (IOException e) {
            LOGGER.error("Error saving tree {}", tree.id, e);
        }
    }

    /** Sync tag with all trees, reward tables and texts. */
    public static synchronized class_2487 toSyncTag() {
        // Trees are serialized in map order with toTag and bundled with reward tables and language
        // data in one compound.
        class_2487 root = new class_2487();
        class_2499 list = new class_2499();
        for (ResearchTree t : TREES.values()) {
            list.add(t.toTag());
        }
        root.method_10566("trees", list);
        root.method_10566("reward_tables", RewardTables.toTag());
        root.method_10566("lang", LangStore.toSyncTag());
        return root;
    }

    public static boolean validId(String id) {
        // One to 48 characters of lowercase letters, digits, underscore or hyphen. For example,
        // "ore_tier-2" passes, while "Ores", an empty string or a 49-character id fail.
        return id != null && id.matches("[a-z0-9_\\-]{1,48}");
    }
}
