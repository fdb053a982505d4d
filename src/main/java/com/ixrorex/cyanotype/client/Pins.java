package com.ixrorex.cyanotype.client;

import com.ixrorex.cyanotype.data.ResearchTree;
import com.ixrorex.cyanotype.network.Payloads;
import com.ixrorex.cyanotype.platform.Platform;
import com.mojang.logging.LogUtils;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Client view of pinned nodes. The server owns the pins: toggles are sent live
 * ({@link Payloads.TogglePin}) and a legacy client-side pin file is imported once
 * ({@link Payloads.PinsImport}).
 */
public final class Pins {
    private Pins() {}

    /**
     * A pin key has the form tree/node. migrateLegacy splits on the first slash, so a tree id must
     * not contain one.
     */
    private static String key(String tree, String node) { return tree + "/" + node; }

    public static boolean has(String tree, String node) {
        return tree != null && ClientData.PINS.contains(key(tree, node));
    }

    /** Toggles a pin and tells the server. Returns the new state. */
    public static boolean toggle(String tree, String node) {
        String k = key(tree, node);
        // Set.add returning false means the key was already present, so the pin is removed instead
        // and the toggle reports false.
        boolean now = ClientData.PINS.add(k);
        if (!now) ClientData.PINS.remove(k);
        version++;
        Platform.sendToServer(new Payloads.TogglePin(tree, node));
        return now;
    }

    /** Nothing to sweep client-side. */
    public static void prune(String tree, Predicate<String> exists) {}

    /** Bumps on every pin toggle. */
    public static int version = 0;

    //--- import of the legacy client-side pins.txt ---

    private static boolean migrated;

    /**
     * Reads the legacy per-client pin file once trees have arrived and ships the pins that
     * still resolve to the server, then renames the file.
     */
    public static void migrateLegacy() {
        // Waits until trees have arrived, because a pin is only forwarded if its tree and node
        // still resolve.
        if (migrated || ClientData.TREES.isEmpty()) return;
        // The flag is set before any file access, so a failed read or move is not retried until
        // the next disconnect.
        migrated = true;
        try {
            Path f = Platform.configDir().resolve("cyanotype").resolve("pins.txt");
            if (!Files.isRegularFile(f)) return;
            List<String> send = new ArrayList<>();
            for (String l : Files.readAllLines(f, StandardCharsets.UTF_8)) {
                l = l.trim();
                int i = l.indexOf('/');
                // A line with no slash, or with a slash in first position, has no tree part and is
                // skipped. Pins the server already holds are skipped too.
                if (i <= 0 || ClientData.PINS.contains(l)) continue;
                ResearchTree t = ClientData.TREES.get(l.substring(0, i));
                if (t != null && t.node(l.substring(i + 1)) != null) send.add(l);
            }
            // If the send throws, the move below is skipped and the file stays in place for a
            // later attempt.
            if (!send.isEmpty()) Platform.sendToServer(new Payloads.PinsImport(send));
            //rename only after sending
            Files.move(f, f.resolveSibling("pins.txt.migrated"),
                StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            LogUtils.getLogger().warn("Could not migrate pins.txt: {}", e.toString());
        }
    }

    public static void onDisconnect() {
        // Resets the flag so the next connection checks the file again.
        migrated = false;
    }
}
