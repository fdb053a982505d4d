package com.ixrorex.cyanotype.client;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * The completion celebrations: a banner overlay with time-based phases
 * (dt derives from the ms clock, so the particle physics is fps-independent).
 *
 * - Codex completion: a larger purple banner with repeated bursts, a steady
 *   confetti trickle and rotating rays.
 * - Tree completion: a compact banner with one burst.
 */
final class Celebration {
    /**
     * Burst times in ms after start for the codex; the first fires at the banner, the rest at
     * random screen spots.
     */
    private static final long[] BURST_AT = {0, 450, 950, 1500, 2100, 2800, 3600};

    final boolean codex;
    final String title;
    long notBefore = 0;
    private long start = -1;
    private long last;
    private final List<P> parts = new ArrayList<>();
    private final Random rng = new Random();
    /**
     * One flag per burst so each fires once even though render runs every frame; the tree path
     * uses only index 0.
     */
    private final boolean[] burstDone = new boolean[BURST_AT.length];
    private double trickle;

    Celebration(boolean codex, String title) {
        this.codex = codex;
        this.title = title == null ? "" : title;
    }

    private static final class P {
        float x, y, vx, vy, life, age; int rgb, size; boolean spark;
    }

    /** Total on-screen time in ms. */
    long duration() { return codex ? 7600 : 3800; }

    void start(long now) { this.start = now; this.last = now; }
    /**
     * Never finished before start() has been called, since start stays -1 until then.
     */
    boolean finished(long now) { return start >= 0 && now - start > duration(); }

    /** easeOutBack: overshoot + settle (0 → slightly past 1 → 1). */
    private static double easeOutBack(double x) {
        final double c1 = 1.70158, c3 = c1 + 1;
        // At x=0 this gives 0 and at x=1 it gives 1, overshooting above 1 in between.
        return 1 + c3 * Math.pow(x - 1, 3) + c1 * Math.pow(x - 1, 2);
    }

    /** A radial burst of particles from (cx, cy) with random speeds in [vmin, vmax). */
    private void burst(float cx, float cy, int n, float vmin, float vmax) {
        int[] pal = codex ? Theme.CONFETTI_CODEX : Theme.CONFETTI_TREE;
        // Theme.CELEB_SCALE scales the particle count.
        n = (int) Math.round(n * Theme.CELEB_SCALE);
        for (int i = 0; i < n; i++) {
            P p = new P();
            double a = rng.nextDouble() * Math.PI * 2;
            float v = vmin + rng.nextFloat() * (vmax - vmin);
            p.x = cx; p.y = cy;
            // Vertical speed is flattened by 0.85 and biased 20 upward so bursts spread more
            // sideways and rise first.
            p.vx = (float) Math.cos(a) * v; p.vy = (float) Math.sin(a) * v * 0.85f - 20;
            p.life = 0.9f + rng.nextFloat() * 0.9f;
            p.rgb = pal[rng.nextInt(pal.length)];
            p.size = rng.nextInt(4) == 0 ? 3 : 2;
            p.spark = rng.nextInt(5) == 0;
            parts.add(p);
        }
    }

    /** One piece falling from the top edge (codex trickle). */
    private void confetti(int sw) {
        int[] pal = Theme.CONFETTI_CODEX;
        P p = new P();
        p.x = rng.nextFloat() * sw; p.y = -4;
        p.vx = (rng.nextFloat() - 0.5f) * 30; p.vy = 40 + rng.nextFloat() * 60;
        p.life = 2.6f + rng.nextFloat() * 1.2f;
        p.rgb = pal[rng.nextInt(pal.length)]; p.size = 2;
        parts.add(p);
    }

    void render(class_332 g, class_327 font, int sw, int sh, long now) {
        if (start < 0) return;
        long t = now - start;
        // The step is capped at 50 ms so a stall or first frame cannot fling particles far in one
        // step.
        float dt = Math.min(0.05f, (now - last) / 1000f);
        last = now;

        // Compact banner for a tree completion; larger one for the codex.
        int bw = codex ? 304 : 270;
        int bh = codex ? 62 : 60;
        int bx = (sw - bw) / 2;
        // Banner slides in with an overshoot over 450 ms and slides out over
        // the last 500 ms.
        double in = UiFx.clamp01(t / 450.0);
        // out stays 0 until the last 500 ms, then ramps to 1; e.g. the codex at 7350 ms gives 0.5.
        double out = UiFx.clamp01((t - (duration() - 500)) / 500.0);
        double slide = easeOutBack(in) * (1 - UiFx.ease(out));
        // slide 0 puts the banner fully above the screen at -bh; slide 1 puts its top at y=16.
        int by = (int) Math.round(-bh + (bh + 16) * slide);
        float cxm = sw / 2f, cym = by + bh / 2f;

        // A brief bloom washes the scene at the start.
        if (t < 380) {
            g.method_25294(0, 0, sw, sh, UiFx.withAlpha(
                    codex ? UiFx.PU_SOFT2 : UiFx.CY4, 0.28 * (1 - t / 380.0)));
        }

        if (!codex) {
            // One burst, shortly after the start.
            if (!burstDone[0] && t >= 150) {
                burstDone[0] = true;
                burst(cxm, cym + bh / 2f, 70, 50, 190);
            }
        } else {
            for (int i = 0; i < BURST_AT.length; i++) {
                if (!burstDone[i] && t >= BURST_AT[i]) {
                    burstDone[i] = true;
                    if (i == 0) burst(cxm, cym + bh / 2f, 90, 60, 230);
                    else burst(sw * (0.12f + rng.nextFloat() * 0.76f),
                            sh * (0.12f + rng.nextFloat() * 0.38f), 60, 40, 170);
                }
            }
            if (t > 700 && t < 5600) {
                // Adds 45 pieces per second; the fraction carries over so low frame rates keep the
                // same rate.
                trickle += dt * 45;
                while (trickle >= 1) { trickle -= 1; confetti(sw); }
            }
            drawRays(g, cxm, cym, t);
        }

        Iterator<P> it = parts.iterator();
        while (it.hasNext()) {
            P p = it.next();
            p.age += dt;
            // Particles are removed once their age reaches their life, so the list does not grow
            // unbounded.
            if (p.age >= p.life) { it.remove(); continue; }
            // Gravity of 150 px/s² plus horizontal drag of 80% per second, both scaled by dt.
            p.vy += 150.0f * dt; p.vx *= 1 - 0.8f * dt;
            p.x += p.vx * dt; p.y += p.vy * dt;
            double k = p.age / p.life;
            // Alpha falls quadratically with age, staying bright early and fading fast near the
            // end.
            double a = 1 - k * k;
            int ix = Math.round(p.x), iy = Math.round(p.y);
            // Sparks draw as sparkles only for the first three quarters of life, then as plain
            // squares.
            if (p.spark && k < 0.75) UiFx.sparkle(g, ix, iy, 2, UiFx.withAlpha(p.rgb, a));
            else g.method_25294(ix, iy, ix + p.size, iy + p.size, UiFx.withAlpha(p.rgb, a));
        }

        UiFx.nine(g, ResearchScreen.spr(codex ? "codex_banner_purple" : "codex_banner"),
                bx, by, bw, bh, 32, 8, true);
        g.method_52706(ResearchScreen.spr(codex ? "codex_emblem_purple" : "codex_emblem"),
                bx + 10, by + (bh - 32) / 2, 32, 32);
        // Orbiting sparkles around the emblem (three for the codex, one otherwise).
        double orb = t / 700.0;
        for (int k = 0; k < (codex ? 3 : 1); k++) {
            double ang = orb + k * (Math.PI * 2 / 3);
            UiFx.sparkle(g, (int) (bx + 26 + Math.cos(ang) * 20),
                    (int) (by + bh / 2.0 + Math.sin(ang) * 19), 1,
                    codex ? UiFx.PU_HI : UiFx.CY4);
        }

        class_2561 head = class_2561.method_43471(codex
                ? "gui.cyanotype.codex_complete_title" : "gui.cyanotype.tree_complete_title");
        // Push and pop bracket the 1.25 scale so it applies only to the headline.
        g.method_51448().method_22903();
        g.method_51448().method_46416(bx + 52, by + 10, 0);
        g.method_51448().method_22905(1.25f, 1.25f, 1f);
        g.method_51439(font, head, 0, 0, codex ? UiFx.PU_HI : UiFx.CY4, true);
        g.method_51448().method_22909();

        if (codex) {
            class_2561 sub = class_2561.method_43471("gui.cyanotype.codex_complete_sub");
            g.method_51433(font, font.method_27523(sub.getString(), bw - 66), bx + 52, by + 26,
                    UiFx.WHITE, true);
        } else {
            // Prefix and tree title are drawn separately, the title trimmed to fit.
            class_2561 pre = class_2561.method_43471("gui.cyanotype.tree_complete_pre");
            String prefix = pre.getString() + " ";
            g.method_51433(font, prefix, bx + 52, by + 26, UiFx.TEXT_SOFT, true);
            // The title keeps at least 20 px even when the prefix is wide.
            g.method_51433(font, font.method_27523(title, Math.max(20, bw - 66 - font.method_1727(prefix))),
                    bx + 52 + font.method_1727(prefix), by + 26, UiFx.WHITE, true);
        }

        // Progress bar filling over the first 700 ms.
        UiFx.bar(g, bx + 52, by + bh - 17, bw - 52 - 14, 9,
                UiFx.clamp01(t / 700.0), codex ? 1 : 0, now, true);
    }

    /** Rotating rays behind the codex banner, fading in and out. */
    private void drawRays(class_332 g, float cx, float cy, long t) {
        // Rays fade in over 500 ms and fade out across the last 1600 ms of the duration.
        double a = UiFx.clamp01(t / 500.0) * (1 - UiFx.clamp01((t - (duration() - 1600)) / 1600.0));
        if (a <= 0) return;
        int n = 14;
        for (int i = 0; i < n; i++) {
            double ang = t / 2600.0 + i * (Math.PI * 2 / n);
            // Masking to the low 24 bits drops the tint's alpha so withAlpha sets it afresh.
            int rgb = i % 2 == 0 ? (UiFx.PU_TINT & 0xFFFFFF) : (UiFx.HOVER_TINT & 0xFFFFFF);
            for (int s = 8; s < 120; s += 3) {
                double al = a * 0.5 * (1 - s / 120.0);
                // The vertical term is squashed by 0.7 so rays spread as an ellipse.
                int x = (int) (cx + Math.cos(ang) * s), y = (int) (cy + Math.sin(ang) * s * 0.7);
                g.method_25294(x, y, x + 2, y + 2, UiFx.withAlpha(rgb, al));
            }
        }
    }
}
