/*
 * Tracks which research trees have been shown in the Codex, keyed per user, and persists the set
 * to a text file with one key per line. The set is read lazily on the first query and cached in a
 * static field. isNew checks membership, and markAllSeen adds keys and rewrites the whole file
 * only when something was added. I/O failures are swallowed, so a missing or unreadable file just
 * makes every tree look new.
 */
package com.ixrorex.cyanotype.client;

import com.ixrorex.cyanotype.platform.Platform;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.class_310;

/**
 * Which trees the player has seen in the Codex, persisted to
 * config/cyanotype/codex_seen.txt as "<profile id>|<treeId>" lines, so each
 * user keeps their own list.
 */
public final class CodexSeen {
    private CodexSeen() {}

    /**
     * Null until the first load(). After that it is the only copy consulted, and the file is
     * rewritten from it.
     */
    private static Set<String> seen;

    private static Path file() {
        return Platform.configDir()
                .resolve("cyanotype").resolve("codex_seen.txt");
    }

    /**
     * Produces "who|treeId". If the lookup yields null or throws, who stays "local", so tree "oak"
     * gives "local|oak".
     */
    private static String key(String treeId) {
        String who = "local";
        try {
            if (class_310.method_1551().method_1548() != null) {
                who = String.valueOf(class_310.method_1551()
                        .method_1548().method_44717());
            }
        } catch (Exception ignored) {}
        return who + "|" + treeId;
    }

    private static Set<String> load() {
        if (seen == null) {
            seen = new HashSet<>();
            try {
                if (Files.exists(file())) {
                    seen.addAll(Files.readAllLines(file()));
                }
            } catch (Exception ignored) {}
        }
        return seen;
    }

    public static boolean isNew(String treeId) {
        return !load().contains(key(treeId));
    }

    public static void markAllSeen(Iterable<String> treeIds) {
        boolean ch = false;
        // |= records whether any add succeeded, so keys that were already present leave ch false
        // and skip the write.
        for (String t : treeIds) ch |= load().add(key(t));
        if (!ch) return;
        try {
            Files.createDirectories(file().getParent());
            // Overwrites the file with the entire set in HashSet iteration order.
            Files.write(file(), load());
        } catch (Exception ignored) {}
    }
}
