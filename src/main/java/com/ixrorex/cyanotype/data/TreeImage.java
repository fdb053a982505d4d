package com.ixrorex.cyanotype.data;

import java.util.Locale;
import java.util.regex.Pattern;

import net.minecraft.class_2487;

/**
 * A display-only decorative image placed on a tree's canvas.
 * {@code w}/{@code h} of 0 mean "use the image's default size".
 */
public final class TreeImage {

    public String file = "";
    public int x, y;      // origin in canvas units (top-left)
    public int w, h;      // size in canvas units; 0 = default
    public boolean front; // render above the node layer
    public int alpha = 100; // opacity 1..100

    public static boolean isGame(String n) {
        return n != null && n.startsWith("game:");
    }

    // "game:<namespace>:<relative png, dots/dashes allowed>"; cleanName also
    // rejects ".." and "//" so a crafted name cannot escape the namespace folder.
    private static final Pattern GAME = Pattern
            .compile("^game:[a-z0-9_.\\-]+:[a-z0-9_./\\-]+\\.png$");

    /** Normalize a file name to a safe pack-relative identifier, or "" if
     *  unusable. {@code game:<namespace>:<path>.png} names survive as-is
     *  (game art); everything else is a flat slug stem. */
    public static String cleanName(String s) {
        if (s != null && s.trim().toLowerCase(Locale.ROOT).startsWith("game:")) {
            String g = s.trim().toLowerCase(Locale.ROOT);
            // Game names longer than 140 characters, or containing ".." or "//", give "".
            return g.length() <= 140 && !g.contains("..") && !g.contains("//")
                    && GAME.matcher(g).matches() ? g : "";
        }
        // Other names lose ".png", runs of other characters become one '_', and leading or
        // trailing '_' are trimmed, e.g. "My Art!.png" gives "my_art".
        String c = s == null ? "" : s.trim().toLowerCase(Locale.ROOT)
                .replace(".png", "").replaceAll("[^a-z0-9_\\-]+", "_")
                .replaceAll("^_+|_+$", "");
        // Slugs are cut to 48 characters.
        return c.length() > 48 ? c.substring(0, 48) : c;
    }

    public class_2487 toTag() {
        class_2487 tag = new class_2487();
        tag.method_10582("file", file);
        tag.method_10569("x", x);
        tag.method_10569("y", y);
        // Default values are left out of the tag; fromTag restores them (0 size, not front, alpha
        // 100).
        if (w > 0) tag.method_10569("w", w);
        if (h > 0) tag.method_10569("h", h);
        if (front) tag.method_10556("front", true);
        if (alpha != 100) tag.method_10569("alpha", alpha);
        return tag;
    }

    public static TreeImage fromTag(class_2487 tag) {
        TreeImage i = new TreeImage();
        i.file = cleanName(tag.method_10558("file"));
        // Loaded values are clamped: coordinates to plus or minus 1,000,000, sizes to 0..100,000
        // and alpha to 1..100.
        i.x = Math.max(-1_000_000, Math.min(1_000_000, tag.method_10550("x")));
        i.y = Math.max(-1_000_000, Math.min(1_000_000, tag.method_10550("y")));
        i.w = Math.max(0, Math.min(100_000, tag.method_10550("w")));
        i.h = Math.max(0, Math.min(100_000, tag.method_10550("h")));
        i.front = tag.method_10577("front");
        i.alpha = tag.method_10545("alpha") ? Math.max(1, Math.min(100, tag.method_10550("alpha"))) : 100;
        return i;
    }
}
