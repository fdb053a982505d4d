/*
 * The table catalog is held in a static map from id to table. All access is synchronized. load
 * fills the map from the config file, dropping tables with an empty id. replaceAll swaps in a new
 * set, keeping only ids made of 1 to 48 lowercase letters, digits, underscores or hyphens, and
 * then writes the result through SafeIO.
 */
package com.ixrorex.cyanotype.data;

import com.ixrorex.cyanotype.platform.Platform;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_2487;
import net.minecraft.class_2499;

import org.slf4j.Logger;

/** Repository of reward tables (config/cyanotype/reward_tables.snbt). */
public final class RewardTables {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * The LinkedHashMap keeps tables in file order. When an id repeats, the later table replaces
     * the earlier one but keeps the first one's place.
     */
    private static final Map<String, RewardTable> TABLES = new LinkedHashMap<>();

    private RewardTables() {}

    private static Path file() {
        return Platform.configDir().resolve("cyanotype")
                .resolve("reward_tables.snbt");
    }

    public static synchronized void load() {
        // The map is cleared first, so a missing or unreadable file leaves the catalog empty.
        TABLES.clear();
        try {
            if (!Files.exists(file())) return;
            // readSnbt falls back to the .bak when the main file is unreadable.
            class_2487 root = SafeIO.readSnbt(file());
            if (root == null) return; // corrupted and no usable backup
            class_2499 list = root.method_10554("tables", 10);
            for (int i = 0; i < list.size(); i++) {
                RewardTable tb = RewardTable.fromTag(list.method_10602(i));
                if (!tb.id.isEmpty()) TABLES.put(tb.id, tb);
            }
        } catch (Exception e) {
            LOGGER.error("Error reading reward tables: {}", e.getMessage());
        }
    }

    public static synchronized RewardTable get(String id) { return TABLES.get(id); }

    /**
     * A copy is returned, so callers can iterate it without holding the lock.
     */
    public static synchronized Collection<RewardTable> all() { return new ArrayList<>(TABLES.values()); }

    public static synchronized class_2487 toTag() {
        class_2487 root = new class_2487();
        class_2499 list = new class_2499();
        for (RewardTable tb : TABLES.values()) list.add(tb.toTag());
        root.method_10566("tables", list);
        return root;
    }

    /** Replaces the entire catalog, keeping only tables with valid ids, and persists it. */
    public static synchronized void replaceAll(class_2487 root) {
        TABLES.clear();
        class_2499 list = root.method_10554("tables", 10);
        for (int i = 0; i < list.size(); i++) {
            RewardTable tb = RewardTable.fromTag(list.method_10602(i));
            if (tb.id.matches("[a-z0-9_\\-]{1,48}")) TABLES.put(tb.id, tb);
        }
        try {
            // If writing fails, the error is only logged. The new tables stay in memory but are
            // not on disk until a later save succeeds.
            Files.createDirectories(file().getParent());
            SafeIO.writeSnbt(file(), toTag());
        } catch (IOException e) {
            LOGGER.error("Error saving reward tables", e);
        }
    }
}
