/*
 * Draws the lab progress HUD, made of a level badge, XP bar, combo chip and rising pop-ups, and
 * turns changes in client XP into those effects. arm takes a baseline; tick, called each frame,
 * compares ClientData's progress and tree version counters with the last seen values and, on new
 * progress, computes the gain, updates the combo and queues pops and sounds. All state is static
 * and shared. render, width, over and tooltip read the eased shownXp rather than the raw total, so
 * the display animates toward new XP.
 */
package com.ixrorex.cyanotype.client;

import com.ixrorex.cyanotype.data.LabLevel;
import com.ixrorex.cyanotype.data.ResearchTree;
import com.ixrorex.cyanotype.registry.ModRegistry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;

/** The lab gamification HUD: XP bar + level badge, combo meter, and the
 *  "+XP" / level-up pop-ups, all driven off {@code progressVersion}. */
final class Gamify {
    private Gamify() {}

    /** Total lab XP, see LabLevel. */
    static long totalXp() {
        return ClientData.labXp();
    }

    static long need(int level) {
        return LabLevel.need(level);
    }

    static int levelOf(long xp) {
        return LabLevel.levelOf(xp);
    }

    static long inLevel(long xp) {
        return LabLevel.inLevel(xp);
    }

    // --- Progress tracking (diffed client-side against progressVersion) -----
    private static int lastProgress = -1, lastTreeVer = -1;
    private static long lastXp = 0;
    private static long armedAt = 0;
    /** How long a combo stays alive after the last gain, in ms. */
    private static final long COMBO_WINDOW = 30_000;

    private static int lastNodes = 0;

    private static int doneNodes() {
        int n = 0;
        for (ResearchTree t : ClientData.TREES.values()) n += ClientData.done(t.id).size();
        return n;
    }

    /**
     * Displayed XP, eased toward lastXp each tick; kept fractional so the bar moves smoothly.
     */
    private static double shownXp = 0;
    private static int combo = 0;
    private static long comboUntil = 0;
    /**
     * Time of the last level-up; render fades a halo over 900 ms from it.
     */
    private static long levelFlash = 0;

    private record Pop(String text, int color, long at) {}

    private static final List<Pop> POPS = new ArrayList<>();

    static final int H = 26;
    private static final int MIN_W = 96;

    /** Snap the tracker to current progress without firing pops, so an
     *  existing level isn't re-announced. */
    static void arm() {
        lastXp = totalXp();
        lastNodes = doneNodes();
        shownXp = lastXp;
        lastProgress = ClientData.progressVersion;
        lastTreeVer = ClientData.treeVersion;
        POPS.clear();
        armedAt = class_156.method_658();
    }

    /** Advance the tracker from current data. Call once per frame. */
    static void tick(long now) {
        // The combo lapses once its 30 s window passes with no gain.
        if (combo > 0 && now > comboUntil) combo = 0;
        // A tree version change wins even if progress also changed, so new tree data never fires
        // pops.
        if (lastTreeVer != ClientData.treeVersion) {
            // Tree data changed — re-baseline, never celebrate it.
            lastTreeVer = ClientData.treeVersion;
            lastProgress = ClientData.progressVersion;
            lastXp = totalXp();
            lastNodes = doneNodes();
            return;
        } else if (lastProgress != ClientData.progressVersion) {
            lastProgress = ClientData.progressVersion;
            long xp = totalXp();
            long gain = xp - lastXp;
            int before = levelOf(lastXp);
            int nodesNow = doneNodes();
            int newNodes = Math.max(0, nodesNow - lastNodes);
            lastNodes = nodesNow;
            lastXp = xp;
            // Within 1.5 s of arm, progress is treated as existing data loading in: the bar jumps
            // and nothing is announced.
            if (now - armedAt < 1500) {
                // Pre-existing progress: snap, no celebration.
                shownXp = xp;
            } else if (gain > 0) {
                // The combo continues only inside the window and grows by the newly completed
                // nodes, at least 1. Combo 2 plus 3 new nodes gives 5, and the window restarts at
                // 30 s.
                combo = (now <= comboUntil ? combo : 0) + Math.max(1, newNodes);
                comboUntil = now + COMBO_WINDOW;
                POPS.add(new Pop("+" + gain + " XP", UiFx.CY4, now));
                // The first float rises 0.06 per combo step, capped at +0.5; combo 5 gives 1.2.
                Sounds.play(ModRegistry.XP_GAIN, 0.9f + Math.min(0.5f, 0.06f * combo), 0.6f);
                if (combo >= 2) Sounds.play(ModRegistry.COMBO, 0.8f + Math.min(0.7f, 0.1f * combo), 0.55f);
                if (levelOf(xp) > before) {
                    levelFlash = now;
                    // Dated 250 ms ahead so it shows after the +XP pop; render skips pops whose
                    // age is still negative.
                    POPS.add(new Pop(class_2561.method_43469("gui.cyanotype.hud_level_up", levelOf(xp)).getString(), UiFx.GOLD_HI, now + 250));
                    Sounds.play(ModRegistry.LEVEL_UP);
                }
            } else if (gain < 0) {
                shownXp = xp; // XP went down — jump, quietly
            }
        }
        // Closes 8% of the remaining gap per frame: a gap of 100 becomes 92, then 84.64. Under
        // 0.05 it snaps so the bar settles exactly.
        shownXp += (lastXp - shownXp) * 0.08;
        if (Math.abs(lastXp - shownXp) < 0.05) shownXp = lastXp;
        // 2200 ms matches the pop lifetime used in render.
        POPS.removeIf(p -> now - p.at > 2200);
    }

    static int width(class_327 font) {
        int lvl = levelOf((int) Math.round(shownXp));
        String nd = UiFx.compact(need(lvl));
        // Using need on both sides gives the widest counter this level can show, so the HUD width
        // stays fixed while XP climbs within a level.
        String num = nd + "/" + nd;
        int lab = font.method_1727(class_2561.method_43471("gui.cyanotype.hud_lab").getString());
                // Badge offset 28, then label, 8 px gap, counter and 6 px padding, never below
                // MIN_W.
                return Math.max(MIN_W, 28 + lab + 8 + font.method_1727(num) + 6);
    }

    private static String tier(int level) {
        // The thresholds 10 and 4 are shared with tierColor, so change both together.
        return level >= 10 ? "gold" : level >= 4 ? "violet" : "cyan";
    }

    private static int tierColor(int level) {
        return level >= 10 ? UiFx.GOLD : level >= 4 ? UiFx.PU3 : UiFx.CY3;
    }

    static void render(class_332 graphics, class_327 font, int x, int y, long now, boolean calm) {
        int xp = (int) Math.round(shownXp);
        int lvl = levelOf(xp);
        long cur = inLevel(xp);
        long nd = need(lvl);
        int col = tierColor(lvl);

        // Level-up ring flash around the badge
        double flash = UiFx.clamp01(1 - (now - levelFlash) / 900.0);
        if (flash > 0 && !calm) UiFx.halo(graphics, x + 12, y + 12, 20, col & 0xFFFFFF, 0.45 * flash);

        int W = width(font);
        graphics.method_25294(x + 14, y + 6, x + W, y + 22, UiFx.OUT);
        graphics.method_25294(x + 15, y + 7, x + W - 1, y + 21, UiFx.ROW_ALT);
        graphics.method_52706(ResearchScreen.spr("hud_hex_" + tier(lvl)), x, y, 24, 24);
        String ls = String.valueOf(lvl);
        // Numbers up to 15 px wide are centred on the badge. Wider ones are scaled about the badge
        // centre to fit 15 px, but never below half size.
        if (font.method_1727(ls) <= 15) graphics.method_51433(font, ls, x + 12 - font.method_1727(ls) / 2, y + 8, UiFx.WHITE, true);
        else {
            float sc = Math.max(0.5f, 15f / font.method_1727(ls));
            graphics.method_51448().method_22903();
            graphics.method_51448().method_46416(x + 12, y + 12, 0);
            graphics.method_51448().method_22905(sc, sc, 1);
            graphics.method_51433(font, ls, -font.method_1727(ls) / 2, -4, UiFx.WHITE, true);
            graphics.method_51448().method_22909();
        }

        String lab = class_2561.method_43471("gui.cyanotype.hud_lab").getString();
        graphics.method_51433(font, lab, x + 28, y + 9 - 1, UiFx.GRAY, false);
        String num = UiFx.compact(cur) + "/" + UiFx.compact(nd);
        graphics.method_51433(font, num, x + W - 4 - font.method_1727(num), y + 8, UiFx.DIM, false);
        // The fill is cur/nd, or 0 when nd is 0 so there is no division by zero; the last flag
        // turns on from level 10.
        UiFx.slimBar(graphics, x + 28, y + 16, W - 34, 3, nd == 0 ? 0 : (double) cur / nd, lvl >= 10, now);

        // Combo meter + drain bar
        if (combo >= 2) {
            // Fraction of the combo window left, drawn as a gold bar under the chip that shrinks
            // to nothing as the combo expires.
            double left = UiFx.clamp01((comboUntil - now) / (double) COMBO_WINDOW);
            int cx = x + W - 38, cy = y - 14;
            String cs = "x" + combo;
            int wdt = UiFx.chip(graphics, font, cs, cx + 10, cy, UiFx.AMBER, UiFx.GOLD_HI);
            graphics.method_52706(ResearchScreen.spr("icon_flame"), cx - 6, cy - 3, 16, 16);
            graphics.method_25294(cx + 10, cy + 11, cx + 10 + (int) ((wdt - 2) * left), cy + 12, UiFx.GOLD);
        }

        // "+N XP" rising pop-ups
        int i = 0;
        // Newest pops come first and each older one stacks 10 px higher; every pop rises 22 px
        // over its 2.2 s life.
        for (int k = POPS.size() - 1; k >= 0; k--) {
            Pop p = POPS.get(k);
            double a = (now - p.at) / 2200.0;
            if (a < 0) continue;
            // Fades in over the first 10% (220 ms), holds, then fades out over the last 40%; at a
            // = 0.8 the alpha is 0.5.
            double al = a < 0.1 ? a / 0.1 : 1 - Math.max(0, (a - 0.6) / 0.4);
            int py = y - 4 - (int) (a * 22) - (i++) * 10;
            graphics.method_51433(font, p.text, x + 28, py, UiFx.withAlpha(p.color & 0xFFFFFF, al), true);
        }
    }

    /** Hover hit-test for the tooltip. */
    static boolean over(int x, int y, double mx, double my) {
        // Uses the same width as render so the hover area matches the drawn HUD.
        return mx >= x && mx < x + width(UiFx.font()) && my >= y && my < y + H;
    }

    static List<class_2561> tooltip() {
        // Based on shownXp, like render, so the tooltip agrees with the animated bar.
        int xp = (int) Math.round(shownXp);
        int lvl = levelOf(xp);
        List<class_2561> list = new ArrayList<>();
        list.add(class_2561.method_43469("gui.cyanotype.hud_title", lvl));
        list.add(class_2561.method_43469("gui.cyanotype.hud_xp",
                inLevel(xp), need(lvl), xp).method_27692(class_124.field_1080));
        list.add(class_2561.method_43469("gui.cyanotype.hud_how",
                ClientData.labXpNode, ClientData.labXpTree).method_27692(class_124.field_1062));
        if (combo >= 2) list.add(class_2561.method_43469("gui.cyanotype.hud_combo", combo).method_27692(class_124.field_1065));
        return list;
    }
}
