/*
 * Caches textures for tree images by name, reading game textures straight from the client's
 * resources and asking the server for uploaded ones. get returns a cached texture or null; for an
 * uploaded name it sends one request, and a later onData call decodes the reply, registers it
 * under a new id and caches it, while empty or undecodable data marks the name missing. ASKED
 * stops repeat requests and MISSING stops retries until clear releases every registered texture
 * and resets those sets. Lists of server image names and game texture names are also kept, the
 * first filled by onList after requestList and the second built once on demand.
 */
package com.ixrorex.cyanotype.client;

import com.ixrorex.cyanotype.Cyanotype;
import com.ixrorex.cyanotype.data.TreeImage;
import com.ixrorex.cyanotype.network.Chunked;
import com.mojang.logging.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3298;

/**
 * Client texture cache for tree artwork. Textures are registered with the engine
 * on first use, requests for server uploads are de-duplicated, and missing names are
 * remembered so the manager can report a broken background clearly.
 */
public final class TreeImg {
    private TreeImg() {}

    /**
     * A registered texture id together with the image's pixel width and height.
     */
    public record Tex(class_2960 rl, int w, int h) {}

    /**
     * TEX maps names to loaded textures, ASKED holds names already requested or attempted, and
     * MISSING holds names known to be absent or unreadable; serial gives each registration its own
     * id.
     */
    private static final Map<String, Tex> TEX = new HashMap<>();
    private static final Set<String> ASKED = new HashSet<>();
    private static final Set<String> MISSING = new HashSet<>();
    private static int serial = 0;

    public static Tex get(String name) {
        if (name == null || name.isEmpty()) return null;
        Tex t = TEX.get(name);
        if (t != null) return t;
        // Game names are read synchronously, so the texture is available right away, or null if
        // loading failed.
        if (TreeImage.isGame(name)) {
            loadGame(name);
            return TEX.get(name);
        }
        // ASKED.add returns false for a name already requested, so each name is asked for at most
        // once until clear.
        if (MISSING.contains(name) || !ASKED.add(name)) return null;

        class_2487 req = new class_2487();
        class_2499 l = new class_2499();
        l.add(class_2519.method_23256(name));
        req.method_10566("names", l);
        Chunked.toServer(Chunked.K_IMG_REQ, req);
        return null;
    }

    private static void loadGame(String name) {
        // The same once-only rule applies to game names; a failed attempt also lands in MISSING.
        if (MISSING.contains(name) || !ASKED.add(name)) return;
        try {
            // Game names have the form "game:<namespace>:<path>".
            String[] p = name.split(":", 3);
            Optional<class_3298> res =
                    class_310.method_1551().method_1478().method_14486(
                            class_2960.method_60655(p[1], p[2]));
            if (res.isEmpty()) { MISSING.add(name); return; }
            try (InputStream in = res.get().method_14482()) {
                class_1011 img = class_1011.method_4309(in);
                int iw = img.method_4307(), ih = img.method_4323();
                class_1043 dt = new class_1043(img);
                // A counter suffix forms the id, so no two registrations share an id.
                class_2960 rl = Cyanotype.id("tree_img/game_" + (serial++));
                class_310.method_1551().method_1531().method_4616(rl, dt);
                TEX.put(name, new Tex(rl, iw, ih));
            }
        } catch (Throwable t) {
            LogUtils.getLogger()
                    .warn("Cyanotype Research: could not read game image '{}': {}", name, t.toString());
            MISSING.add(name);
        }
    }

    /**
     * Replaced as a whole by onList; volatile makes the new list visible to threads that read it
     * later.
     */
    private static volatile List<String> serverNames = List.of();
    private static List<String> gameNames;

    public static List<String> serverNames() { return serverNames; }

    public static void requestList() {
        Chunked.toServer(Chunked.K_IMG_LIST_REQ, new class_2487());
    }

    public static void onList(class_2499 l) {
        List<String> out = new ArrayList<>();
        // At most 500 names are taken, and names that clean to empty are skipped.
        for (int i = 0; i < l.size() && i < 500; i++) {
            String n = TreeImage.cleanName(l.method_10608(i));
            if (!n.isEmpty()) out.add(n);
        }
        serverNames = out;
    }

    /**
     * Built once by scanning resource textures ending in .png, each named game:<namespace>:<path>
     * and kept only if it is at most 140 characters and does not clean to empty; the sorted result
     * is reused until clear.
     */
    public static List<String> gameNames() {
        if (gameNames == null) {
            List<String> out = new ArrayList<>();
            try {
                class_310.method_1551().method_1478()
                        .method_14488("textures", rl -> rl.method_12832().endsWith(".png"))
                        .keySet().forEach(rl -> {
                            String n = "game:" + rl.method_12836() + ":" + rl.method_12832();
                            if (n.length() <= 140 && !TreeImage.cleanName(n).isEmpty()) out.add(n);
                        });
            } catch (Throwable t) {
                LogUtils.getLogger()
                        .warn("Cyanotype Research: could not list game textures: {}", t.toString());
            }
            Collections.sort(out);
            gameNames = out;
        }
        return gameNames;
    }

    public static boolean missing(String name) { return MISSING.contains(name); }

    public static void onData(String name, byte[] data) {
        if (name == null || name.isEmpty()) return;
        // Any existing texture for the name is released first, so new data replaces it.
        drop(name);
        // Null or empty data marks the name missing instead of loading it.
        if (data == null || data.length == 0) {
            MISSING.add(name);
            return;
        }
        MISSING.remove(name);
        try {
            class_1011 img = class_1011.method_4309(new ByteArrayInputStream(data));
            int iw = img.method_4307();
            int ih = img.method_4323();
            class_1043 dt = new class_1043(img);
            // The name plus the serial forms the id, e.g. map.png as the third registration gives
            // tree_img/map.png_2.
            class_2960 rl = Cyanotype.id("tree_img/" + name + "_" + (serial++));
            class_310.method_1551().method_1531().method_4616(rl, dt);
            TEX.put(name, new Tex(rl, iw, ih));
        } catch (Throwable t) {
            LogUtils.getLogger()
                    .warn("Cyanotype Research: could not decode the tree image '{}': {}", name, t.toString());
            MISSING.add(name);
        }
    }

    /**
     * Removes the cached texture and releases its registered id.
     */
    private static void drop(String name) {
        Tex old = TEX.remove(name);
        if (old != null) class_310.method_1551().method_1531().method_4615(old.rl());
    }

    public static void clear() {
        // The keys are copied because drop removes entries from TEX during the loop; clearing
        // ASKED and MISSING lets every name be requested again.
        for (String n : new ArrayList<>(TEX.keySet())) drop(n);
        ASKED.clear();
        MISSING.clear();
        gameNames = null;
    }
}
