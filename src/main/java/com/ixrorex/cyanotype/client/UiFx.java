/*
 * Static drawing helpers and a shared colour palette for the mod's client screens. They cover a
 * nine-slice sprite renderer that can batch its pieces into one textured-quad buffer, gradient
 * progress bars with a moving shimmer, and frame decorations such as corner brackets, outer glow,
 * marching ants and tinted halos. Headers, scrollbars, chips and number formatting are here too.
 * Animated helpers take a millisecond clock value from the caller and get their phases from it by
 * modulo, so they keep no per-frame state. The halo helpers share the context's shader colour:
 * haloBegin sets the tint, haloAt draws, and haloEnd must restore white.
 */
package com.ixrorex.cyanotype.client;

import com.ixrorex.cyanotype.ClientConfig;
import com.ixrorex.cyanotype.Cyanotype;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Locale;

import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_757;

import org.joml.Matrix4f;

final class UiFx {

    private UiFx() {
    }

    // ---- nine-slice ------------------------------------------------------------------------

    // nine-slice sprite; with fast frames on, the corners, tiled edges and (optionally) the
    // tiled centre are batched into one buffer instead of going through the sprite blit
    static void nine(class_332 g, class_2960 sprite, int x, int y, int w, int h, int tex, int b, boolean center) {
        // The batched path needs room for a full border on both sides of each axis; smaller boxes,
        // or fast frames switched off, fall back to the single sprite blit at the end. The batched
        // path also treats the texture as a square of tex pixels with a border of b pixels.
        if (w >= 2 * b && h >= 2 * b && ClientConfig.get(ClientConfig.FAST_FRAMES)) {
            // Turns the sprite id into the path of its PNG file so that image itself is bound as
            // texture 0; the UVs below are therefore fractions of one tex-by-tex image.
            class_2960 t = class_2960.method_60655(sprite.method_12836(),
                    "textures/gui/sprites/" + sprite.method_12832() + ".png");
            RenderSystem.setShader(class_757::method_34542);
            RenderSystem.setShaderTexture(0, t);
            RenderSystem.enableBlend();
            // Each vertex gets a position and a UV, which matches what quad appends; every piece
            // below adds four vertices, and they are all drawn together once at the end.
            class_287 bb = class_289.method_1348().method_60827(class_293.class_5596.field_27382, class_290.field_1585);
            Matrix4f m = g.method_51448().method_23760().method_23761();
            // Width of the repeatable middle strip, used as the tiling step. With tex 16 and b 4
            // the step is 8, so a 30-wide box has 22 middle pixels, drawn as tiles of 8, 8 and 6.
            // The max keeps the step positive when 2*b reaches tex; a zero step would never
            // advance the loops.
            int in = Math.max(1, tex - 2 * b);
            int x2 = x + w, y2 = y + h;
            // The corners are copied one to one from the texture corners; the right and bottom
            // ones sample starting at tex - b.
            quad(bb, m, tex, x, y, x + b, y + b, 0, 0);
            quad(bb, m, tex, x2 - b, y, x2, y + b, tex - b, 0);
            quad(bb, m, tex, x, y2 - b, x + b, y2, 0, tex - b);
            quad(bb, m, tex, x2 - b, y2 - b, x2, y2, tex - b, tex - b);
            for (int xx = x + b; xx < x2 - b; xx += in) {
                // The last tile is clipped to the remaining width, and quad narrows its UV span by
                // the same amount, so the texture is cut off rather than squeezed.
                int tw = Math.min(in, x2 - b - xx);
                quad(bb, m, tex, xx, y, xx + tw, y + b, b, 0);
                quad(bb, m, tex, xx, y2 - b, xx + tw, y2, b, tex - b);
            }
            for (int yy = y + b; yy < y2 - b; yy += in) {
                int th = Math.min(in, y2 - b - yy);
                quad(bb, m, tex, x, yy, x + b, yy + th, 0, b);
                quad(bb, m, tex, x2 - b, yy, x2, yy + th, tex - b, b);
                // The centre tiles are nested inside the row loop so they reuse each row's clipped
                // height th.
                if (center) {
                    for (int xx = x + b; xx < x2 - b; xx += in) {
                        int tw = Math.min(in, x2 - b - xx);
                        quad(bb, m, tex, xx, yy, xx + tw, yy + th, b, b);
                    }
                }
            }
            // Submits every quad in one draw; the return skips the sprite-blit fallback.
            class_286.method_43433(bb.method_60800());
            return;
        }
        g.method_52706(sprite, x, y, w, h);
    }

    /**
     * Appends one axis-aligned quad whose UVs start at texel (u, v) and span exactly the quad's
     * pixel size, so one screen pixel maps to one texel. Vertices go top-left, bottom-left,
     * bottom-right, top-right.
     */
    private static void quad(class_287 bb, Matrix4f m, int tex, int x1, int y1, int x2, int y2, int u, int v) {
        float u0 = (float) u / tex;
        float v0 = (float) v / tex;
        float u1 = (float) (u + (x2 - x1)) / tex;
        float v1 = (float) (v + (y2 - y1)) / tex;
        bb.method_22918(m, x1, y1, 0.0F).method_22913(u0, v0);
        bb.method_22918(m, x1, y2, 0.0F).method_22913(u0, v1);
        bb.method_22918(m, x2, y2, 0.0F).method_22913(u1, v1);
        bb.method_22918(m, x2, y1, 0.0F).method_22913(u1, v0);
    }

    static double ease(double t) {
        return HoverGroup.ease(t);
    }

    static double clamp01(double v) {
        return Math.max(0.0, Math.min(1.0, v));
    }

    /**
     * Replaces the top byte of rgb with a clamped alpha and discards any alpha already there; for
     * example, a = 0.5 rounds to 128.
     */
    static int withAlpha(int rgb, double a) {
        int al = (int) Math.round(255.0 * clamp01(a));
        return (al << 24) | (rgb & 0xFFFFFF);
    }

    /**
     * 0..1 oscillator with a fixed period.
     */
    static double wave(long ms, double periodMs) {
        // Maps a sine over periodMs from -1..1 onto 0..1; with a period of 1000 it gives 0.5 at 0
        // ms, 1.0 at 250 ms and 0.0 at 750 ms.
        return 0.5 + 0.5 * Math.sin(ms * 2L * Math.PI / periodMs);
    }

    // ---- bars ------------------------------------------------------------------------------

    static void bar(class_332 g, int x, int y, int w, int h, double frac, int style, long ms, boolean shimmer) {
        // The frame sprite is drawn first; the fill then sits 2 px inside it on every side, and
        // the bar draws only the frame if that inner area is empty.
        g.method_52706(ResearchScreen.spr("field"), x, y, w, h);
        int ix = x + 2, iy = y + 2, iw = w - 4, ih = h - 4;
        if (iw <= 0 || ih <= 0) {
            return;
        }
        // The fill width is proportional to frac after clamping; iw 100 with frac 0.333 gives 33,
        // and a zero result draws no fill at all.
        int fw = (int) Math.round(iw * clamp01(frac));
        if (fw <= 0) {
            return;
        }
        int[] ramp = style == 1 ? UiFx.PURPLE_RAMP : UiFx.CYAN_RAMP;
        for (int r = 0; r < ih; r++) {
            // Each row takes a ramp colour by its share of the height. With five ramp entries and
            // ih 10, rows 0-1 use index 0 and rows 8-9 use index 4; the min guards the last index.
            int c = ramp[Math.min(ramp.length - 1, r * ramp.length / Math.max(1, ih))];
            g.method_25294(ix, iy + r, ix + fw, iy + r + 1, c);
        }
        // Dividers are drawn every BAR_SEGMENT pixels over the filled part only, starting one
        // segment in so none lands on the left edge.
        for (int sx = ix + Theme.BAR_SEGMENT; sx < ix + fw; sx += Theme.BAR_SEGMENT) {
            g.method_25294(sx, iy, sx + 1, iy + ih, withAlpha(0, Theme.BAR_SEGMENT_ALPHA));
        }
        if (shimmer && Theme.BAR_SHIMMER && fw > 6) {
            // The phase runs 0..1 over BAR_SHIMMER_MS. The band starts 12 px left of the fill and
            // ends 12 px past its end, so the 6 px band enters and leaves the bar completely.
            double ph = (ms % (long) Theme.BAR_SHIMMER_MS) / Theme.BAR_SHIMMER_MS;
            int bx = ix + (int) (ph * (fw + 24)) - 12;
            for (int k = 0; k < 6; k++) {
                // Alpha peaks in the middle of the band: columns 2 and 3 get a weight of about
                // 0.83, and columns 0 and 5 get 1/6.
                int a = (int) (255.0 * Theme.BAR_SHIMMER_ALPHA * (1.0 - Math.abs(k - 2.5) / 3.0));
                int px = bx + k;
                if (px >= ix && px < ix + fw) {
                    g.method_25294(px, iy, px + 1, iy + ih, (a << 24) | 0xFFFFFF);
                }
            }
        }
        // A 1 px bright tip marks the right end of the fill.
        g.method_25294(ix + fw - 1, iy, ix + fw, iy + ih, style == 1 ? UiFx.PU_HI : UiFx.BAR_TIP);
    }

    /**
     * Slim single bar for HUDs: 1px outline, gradient fill, shimmer.
     */
    static void slimBar(class_332 g, int x, int y, int w, int h, double frac, boolean gold, long ms) {
        // A 1 px outline is drawn just outside the box, then the box is filled with the N0
        // background before the fill goes on top.
        g.method_25294(x - 1, y - 1, x + w + 1, y + h + 1, UiFx.OUT);
        g.method_25294(x, y, x + w, y + h, UiFx.N0);
        int fw = (int) Math.round(w * clamp01(frac));
        if (fw <= 0) {
            return;
        }
        int[] ramp = gold ? UiFx.PURPLE_RAMP : UiFx.CYAN_RAMP;
        for (int r = 0; r < h; r++) {
            g.method_25294(x, y + r, x + fw, y + r + 1, ramp[Math.min(ramp.length - 1, r * ramp.length / Math.max(1, h))]);
        }
        // Same sweep idea as in bar, with a 4 px band that travels from 8 px before the fill to 8
        // px past it; alpha fades with k/5 across the band.
        double ph = (ms % (long) Theme.SLIM_SHIMMER_MS) / Theme.SLIM_SHIMMER_MS;
        int bx = x + (int) (ph * (fw + 16)) - 8;
        for (int k = 0; k < 4; k++) {
            int px = bx + k;
            if (px >= x && px < x + fw) {
                g.method_25294(px, y, px + 1, y + h, withAlpha(0xFFFFFF, Theme.SLIM_SHIMMER_ALPHA * (1 - k / 5.0)));
            }
        }
    }

    // ---- corner brackets, sparkles, halos --------------------------------------------------

    static void brackets(class_332 g, int x, int y, int w, int h, int l, int c) {
        // Each corner gets an L of two 1 px arms, each l long. l is not clamped, so values above w
        // or h run past the opposite side.
        g.method_25294(x, y, x + l, y + 1, c);
        g.method_25294(x, y, x + 1, y + l, c);
        g.method_25294(x + w - l, y, x + w, y + 1, c);
        g.method_25294(x + w - 1, y, x + w, y + l, c);
        g.method_25294(x, y + h - 1, x + l, y + h, c);
        g.method_25294(x, y + h - l, x + 1, y + h, c);
        g.method_25294(x + w - l, y + h - 1, x + w, y + h, c);
        g.method_25294(x + w - 1, y + h - l, x + w, y + h, c);
    }

    static void sparkle(class_332 g, int cx, int cy, int r, int c) {
        // A plus sign whose arms reach r pixels from the centre, so each stroke is 2r+1 long.
        g.method_25294(cx - r, cy, cx + r + 1, cy + 1, c);
        g.method_25294(cx, cy - r, cx + 1, cy + r + 1, c);
    }

    static void glow(class_332 g, int x, int y, int w, int h, int rgb, double a, int r) {
        for (int i = 1; i <= r; i++) {
            // Ring i lies i pixels outside the box, and its alpha falls off quadratically: with a
            // 0.28 and r 2, ring 1 gets 0.28 and ring 2 gets 0.07.
            double k = a * Math.pow(1.0 - (i - 1) / (double) r, 2);
            int c = withAlpha(rgb, k);
            g.method_25294(x - i, y - i, x + w + i, y - i + 1, c);
            g.method_25294(x - i, y + h + i - 1, x + w + i, y + h + i, c);
            // The side strips leave out the rows already covered by the top and bottom strips, so
            // no ring pixel is blended twice.
            g.method_25294(x - i, y - i + 1, x - i + 1, y + h + i - 1, c);
            g.method_25294(x + w + i - 1, y - i + 1, x + w + i, y + h + i - 1, c);
        }
    }

    // a shared 64px halo texture, tinted per use
    private static final class_2960 HALO = Cyanotype.id("textures/gui/halo.png");

    static void halo(class_332 g, int cx, int cy, int r, int rgb, double a) {
        // Skips calls whose alpha or radius is too small to be worth a textured draw.
        if (a <= 0.004 || r < 2) {
            return;
        }
        haloBegin(g, rgb, a);
        haloAt(g, cx, cy, r);
        haloEnd(g);
    }

    // batched form: set the tint once, draw several halos with haloAt, then haloEnd
    static void haloBegin(class_332 g, int rgb, double a) {
        RenderSystem.enableBlend();
        // Sets the context's shader colour from the rgb bytes and an alpha capped at 1; this tint
        // applies to every later draw on g until haloEnd resets it.
        g.method_51422((rgb >> 16 & 0xFF) / 255f, (rgb >> 8 & 0xFF) / 255f, (rgb & 0xFF) / 255f, (float) Math.min(1.0, a));
    }

    static void haloAt(class_332 g, int cx, int cy, int r) {
        // Scales the 64x64 halo image into a 2r square centred on (cx, cy).
        g.method_25293(HALO, cx - r, cy - r, r * 2, r * 2, 0.0F, 0.0F, 64, 64, 64, 64);
    }

    static void haloEnd(class_332 g) {
        g.method_51422(1f, 1f, 1f, 1f);
    }

    static void glowText(class_332 g, class_327 f, String s, int x, int y, int color, int glowRgb, double ga) {
        // Draws the string four times, each shifted 1 px in one direction, in the glow colour, and
        // then once on top in the real colour.
        int gc = withAlpha(glowRgb, ga);
        g.method_51433(f, s, x - 1, y, gc, false);
        g.method_51433(f, s, x + 1, y, gc, false);
        g.method_51433(f, s, x, y - 1, gc, false);
        g.method_51433(f, s, x, y + 1, gc, false);
        g.method_51433(f, s, x, y, color, false);
    }

    // ---- headers ---------------------------------------------------------------------------

    static void header(class_332 g, class_327 f, int x, int y, int w, String title, long now, int accent) {
        // A gradient band inset 8 px on each side, with a faint top highlight, an accent stripe on
        // the left, and a rule along the bottom.
        g.method_25296(x + 8, y + 6, x + w - 8, y + 24, UiFx.HEADER_TOP, UiFx.HEADER_BOT);
        g.method_25294(x + 8, y + 6, x + w - 8, y + 7, withAlpha(0xFFFFFF, 0.10));
        g.method_25294(x + 8, y + 6, x + 11, y + 24, accent);
        g.method_25294(x + 11, y + 6, x + 12, y + 24, UiFx.OUT);
        g.method_25294(x + 8, y + 24, x + w - 8, y + 25, Theme.HEADER_LINE);
        // A 20 px highlight sweeps along the bottom rule once per HEADER_RUN_MS. It starts 20 px
        // before the band and ends 20 px after it, and its sine alpha is 0 at both ends of the
        // highlight.
        double ph = (now % (long) Theme.HEADER_RUN_MS) / Theme.HEADER_RUN_MS;
        int span = Math.max(10, w - 16);
        int hx = x + 8 + (int) (ph * (span + 40)) - 20;
        for (int k = 0; k < 20; k++) {
            int px = hx + k;
            if (px >= x + 8 && px < x + w - 8) {
                g.method_25294(px, y + 24, px + 1, y + 25, withAlpha(Theme.HEADER_HIGHLIGHT, Math.sin(k / 19.0 * Math.PI)));
            }
        }
        // Uppercasing uses Locale.ROOT, so the title does not change with the user's locale.
        glowText(g, f, Theme.HEADER_UPPER ? title.toUpperCase(Locale.ROOT) : title, x + 18, y + 11,
                UiFx.HEADER_TEXT, Theme.HEADER_GLOW_C, Theme.HEADER_GLOW);
        // three status LEDs
        int lx = x + w - 54;
        // HEADER_LEDS is part of the loop condition, so turning it off skips all three LEDs. The
        // first LED toggles between green and dim green every 500 ms.
        for (int i = 0; i < 3 && Theme.HEADER_LEDS; i++) {
            int c = i == 0 ? (((now / 500L) & 1L) == 0 ? UiFx.GREEN : UiFx.GREEN_DIM)
                    : i == 1 ? UiFx.CY_DIM : UiFx.EDGE_DIM;
            g.method_25294(lx + i * 6, y + 13, lx + i * 6 + 3, y + 16, UiFx.OUT);
            g.method_25294(lx + i * 6 + 1, y + 14, lx + i * 6 + 2, y + 15, c);
        }
    }

    // ---- scrollbar -------------------------------------------------------------------------

    static void scrollbar(class_332 g, int x, int y, int h, int thumbY, int thumbH, boolean hot) {
        g.method_25294(x - 1, y, x + 5, y + h, UiFx.OUT);
        g.method_25294(x, y + 1, x + 4, y + h - 1, UiFx.ROW_ALT);
        int c = hot ? UiFx.CY3 : UiFx.CY_DIM;
        // thumbY and thumbH are absolute screen values worked out by the caller; this method does
        // not clamp them to the track.
        g.method_25294(x, thumbY, x + 4, thumbY + thumbH, c);
        g.method_25294(x, thumbY, x + 1, thumbY + thumbH, hot ? UiFx.SPARK_HI : UiFx.CY4);
        g.method_25294(x + 3, thumbY, x + 4, thumbY + thumbH, UiFx.CY_SHADE);
        // Grip lines go every 3 px, leaving 3 px clear at each end of the thumb; a thumb of 6 px
        // or less gets none.
        for (int yy = thumbY + 3; yy < thumbY + thumbH - 3; yy += 3) {
            g.method_25294(x + 1, yy, x + 3, yy + 1, UiFx.CY_SHADE);
        }
    }

    // ---- marching ants (selection/drag highlight) ------------------------------------------

    static void marching(class_332 g, int x, int y, int w, int h, int c, long now) {
        // The offset steps once every 80 ms through 0..5, which matches the 6 px dash period of 3
        // px on and 3 px off.
        int off = (int) ((now / 80L) % 6);
        for (int i = -off; i < w; i += 6) {
            int a = Math.max(0, i), b = Math.min(w, i + 3);
            if (b > a) {
                g.method_25294(x + a, y, x + b, y + 1, c);
                // The bottom edge and the left edge use mirrored coordinates, so the dashes seem
                // to travel around the border in one direction.
                g.method_25294(x + w - b, y + h - 1, x + w - a, y + h, c);
            }
        }
        for (int i = -off; i < h; i += 6) {
            int a = Math.max(0, i), b = Math.min(h, i + 3);
            if (b > a) {
                g.method_25294(x, y + h - b, x + 1, y + h - a, c);
                g.method_25294(x + w - 1, y + a, x + w, y + b, c);
            }
        }
    }

    // ---- misc ------------------------------------------------------------------------------

    static void vignette(class_332 g, int x, int y, int w, int h, int size, int rgb, double a) {
        int top = withAlpha(rgb, a);
        int clear = withAlpha(rgb, 0.0);
        // The top band fades from alpha a to clear as it goes down, and the bottom band does the
        // reverse. The clear end keeps the same rgb, so only the alpha changes across the band.
        g.method_25296(x, y, x + w, y + size, top, clear);
        g.method_25296(x, y + h - size, x + w, y + h, clear, top);
    }

    // inline status chip; returns its width
    static int chip(class_332 g, class_327 f, String text, int x, int y, int edge, int textColor) {
        // Width is the text width plus 4 px padding on each side; the chip is a fixed 10 px tall.
        // The returned value adds 2 for the 1 px outline on each side.
        int w = f.method_1727(text) + 8;
        g.method_25294(x - 1, y - 1, x + w + 1, y + 11, UiFx.OUT);
        g.method_25294(x, y, x + w, y + 10, UiFx.ROW_ALT);
        g.method_25294(x, y, x + w, y + 1, edge);
        g.method_51433(f, text, x + 4, y + 1, textColor, false);
        return w + 2;
    }

    // faint section rule with a solid lead-in
    static void rule(class_332 g, int x, int y, int w, int rgb) {
        g.method_25294(x, y, x + w, y + 1, withAlpha(rgb, 0.35));
        // The whole line is drawn at 35% alpha, then its first 12 px, or less if the line is
        // shorter, are drawn over it at full alpha.
        g.method_25294(x, y, x + Math.min(12, w), y + 1, withAlpha(rgb, 1.0));
    }

    // 41,363 -> "41.4k"
    static String compact(long n) {
        // Below 10,000 the exact value is printed with grouping commas (9999 gives "9,999"); above
        // that, one decimal place and a suffix are used, so 41363 gives "41.4k".
        if (n < 10_000) {
            return String.format(Locale.ROOT, "%,d", n);
        }
        if (n < 1_000_000) {
            return String.format(Locale.ROOT, "%.1fk", n / 1000.0);
        }
        if (n < 1_000_000_000) {
            return String.format(Locale.ROOT, "%.1fM", n / 1_000_000.0);
        }
        return String.format(Locale.ROOT, "%.1fB", n / 1_000_000_000.0);
    }

    // compact without the comma gate: 1_000 -> "1k", 1_500 -> "1.5k", 12_300 -> "12.3k"
    static String compactK(long n) {
        if (n < 1000) {
            return String.valueOf(n);
        }
        double v;
        String u;
        if (n < 1_000_000) {
            v = n / 1000.0;
            u = "k";
        } else if (n < 1_000_000_000) {
            v = n / 1_000_000.0;
            u = "M";
        } else {
            v = n / 1_000_000_000.0;
            u = "B";
        }
        // Values of 100 or more drop the decimal (250_000 gives "250k"), and a trailing ".0" is
        // removed (1000 gives "1.0", then "1k").
        String t = v >= 100 ? String.format(Locale.ROOT, "%.0f", v) : String.format(Locale.ROOT, "%.1f", v);
        if (t.endsWith(".0")) {
            t = t.substring(0, t.length() - 2);
        }
        return t + u;
    }

    static class_327 font() {
        return class_310.method_1551().field_1772;
    }

    /**
     * Packed ARGB colours written as signed decimal ints. The fields are not final, so other code
     * can reassign them; the ramp arrays hold copies taken when they are built and only pick up
     * such changes after rebuildRamps runs.
     */
    static int OUT = -16645109;
    static int N0 = -16315622;
    static int N1 = -15853512;
    static int N2 = -15655865;
    static int N3 = -14926722;
    static int PANEL = -16117464;
    static int GOLD = -15055;
    static int GOLD_HI = -5750;
    static int AMBER = -3569137;
    static int CY0 = -16304314;
    static int CY1 = -15831156;
    static int CY2 = -14695196;
    static int CY3 = -13638401;
    static int CY4 = -6293761;
    static int CY_DIM = -15619895;
    static int CY_SHADE = -16094586;
    static int RED = -45206;
    static int DANGER_SOFT = -25420;
    static int BAD = -4055227;
    static int PU0 = -15070144;
    static int PU1 = -13297537;
    static int PU2 = -9814048;
    static int PU3 = -7709441;
    static int PU_HI = -791809;
    static int PU_TINT = -5668107;
    static int PU_SOFT = -2504961;
    static int PU_SOFT2 = -3559681;
    static int GREEN = -14294118;
    static int GREEN_HI = -5832744;
    static int GREEN_DIM = -15758754;
    static int LINE_WHITE = -2299649;
    static int TEXT_SOFT = -4601618;
    static int GRAY = -6311720;
    static int DIM = -9798482;
    static int DISABLED = -11904384;
    static int ON_ACTIVE = -16571861;
    static int MYSTERY = -7428384;
    static int HOVER_TINT = -11542288;
    static int SPARK_HI = -1376257;
    static int SPARK_CY = -4196609;
    static int SPARK_PU = -1779969;
    static int ROW = -15787458;
    static int ROW_HOVER = -14992772;
    static int ROW_ALT = -16051664;
    static int ROW_GRAD = -15587494;
    static int EDGE = -14005606;
    static int EDGE_DIM = -14204273;
    static int DIVIDER = -15191442;
    static int VOID = -16447466;
    static int VOID_TOP = -16116944;
    static int VOID_BOT = -16381676;
    static int GRID_MAJOR = -14001488;
    static int GRID_MINOR = -15061918;
    static int AXIS = -15323030;
    static int HEADER_TOP = -15457969;
    static int HEADER_BOT = -16117200;
    static int HEADER_TEXT = -1638401;
    static int BAR_TIP = -1507841;
    static int TG_HOT = -8479768;
    static int TG_OFF = -10979120;
    static int TG_DOT = -12951600;
    static int TG_TRACK = -15062426;
    static int LINK_GLOW = -20292;
    static int LINK_BAD = -7720896;
    static int LINK_BAD_GLOW = -5218192;
    static int WHITE = -1;
    // palette ramps, brightest first
    static int[] CYAN_RAMP = {UiFx.CY4, UiFx.CY3, UiFx.CY2, UiFx.CY1, UiFx.CY0};
    static int[] PURPLE_RAMP = {UiFx.PU_HI, UiFx.PU3, UiFx.PU2, UiFx.PU1, UiFx.PU0};

    // rebuilds the ramps from the current palette colours
    static void rebuildRamps() {
        // Fresh arrays are built instead of overwriting the old ones in place, so any reference a
        // caller kept to an old ramp keeps its old colours.
        CYAN_RAMP = new int[]{UiFx.CY4, UiFx.CY3, UiFx.CY2, UiFx.CY1, UiFx.CY0};
        PURPLE_RAMP = new int[]{UiFx.PU_HI, UiFx.PU3, UiFx.PU2, UiFx.PU1, UiFx.PU0};
    }
}
