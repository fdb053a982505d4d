package com.ixrorex.cyanotype.client;

import com.ixrorex.cyanotype.ClientConfig;
import com.ixrorex.cyanotype.data.ResearchNode;
import com.ixrorex.cyanotype.data.ResearchTree;
import com.ixrorex.cyanotype.data.TreeImage;
import com.ixrorex.cyanotype.menu.ResearchMenu;
import com.mojang.blaze3d.systems.RenderSystem;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_465;
import net.minecraft.class_5481;

public class ResearchScreen extends class_465<ResearchMenu> {

    // ====================
    // Layout constants
    // ====================

    // Colour of the "unsaved" note.
    private static int RED = -45206;

    // ====================
    // Editor tool modes
    // ====================

    private enum Tool { MOVE, LINK, EDIT, AUTO, DELETE, IMAGE }

    // ====================
    // State
    // ====================
    private boolean dirty = false;
    private ResearchTree working;

    /** Selected node ids — the group the buttons act on. */
    private final Set<String> selected = new HashSet<>();

    // viewport camera (world units → screen)
    private double zoom = 1.0, panX = 0, panY = 0;
    /** Last frame delta in seconds, used for easing. */
    private double lastDt = 0.016;

    private Tool tool = Tool.MOVE;
    private boolean centerSlotShown = true;

    // Bottom-row and HUD positions
    private int bottomTextX = 0, hudX = -1, hudY, stripX, stripY, stripW;

    private double shownFrac = 0;
    private String shownTreeId = "";

    // marquee selection
    private boolean marquee;
    private double mqX0, mqY0, mqX1, mqY1;

    // hover + image press
    private ResearchNode hoverNode;
    private TreeImage pressImage;

    // popups + completion
    private Popup popup;
    private String pinnedId;
    private boolean treeComplete;

    private RevealAnim anim;

    // ====================
    // Render
    // ====================
    @Override
    protected void method_2389(class_332 g, float pt, int mx, int my) {
        updateSlots();
        int vx = vx(), vy = vy(), vw = vw(), vh = vh();

        // Frame
        UiFx.nine(g, spr("frame"), field_2776, field_2800, field_2792, field_2779, 48, 14, false);
        g.method_52706(spr("header_arms"), field_2776 + (field_2792 - 152) / 2, field_2800 - 34, 152, 40);

        // Inventory panel background
        g.method_25294(field_2776 + 12, field_2800 + 12,
            field_2776 + field_2792 - 12, field_2800 + field_2779 - 12, UiFx.N0);
        {
            // The tray sits below the viewport; skip it when the range is empty or inverted.
            int it0 = vy + vh, it1 = field_2800 + field_2779 - 12;
            // An empty or inverted tray range would give a zero or negative scissor.
            if (it0 < it1) {
                g.method_44379(vx, it0, vx + vw, it1);
                g.method_25294(vx, it0, vx + vw, it1, UiFx.N1);
                g.method_25294(vx, it0, vx + vw, it0 + 1, UiFx.N3);
                for (int i = 1; i <= 36; i++) { int[] p = slotPos(i);
                    g.method_52706(spr("slot"), p[0] - 1, p[1] - 1, 18, 18); }
                g.method_44380();
            }
        }

        // Ambient effect flags
        final boolean fx = ClientConfig.get(ClientConfig.AMBIENT_FX)
                && !ClientConfig.get(ClientConfig.REDUCE_MOTION);
        final long fxNow = class_156.method_658();
        // Animated frame lights
        if (ClientConfig.get(ClientConfig.AMBIENT_FX)
                && ClientConfig.get(ClientConfig.FRAME_LIGHTS)) {
            g.method_51741(() -> frameFx(g, fxNow, fx));
        }
        g.method_25296(vx, vy, vx + vw, vy + vh, UiFx.VOID_TOP, UiFx.VOID_BOT);
        g.method_44379(vx, vy, vx + vw, vy + vh);

        ResearchTree imgTree = activeTree();
        // Background and effect are hidden while the reveal animation runs.
        if (imgTree != null && anim == null
                && ClientConfig.get(ClientConfig.TREE_IMAGES)) {
            drawBackground(g, imgTree, vx, vy, vw, vh);
            drawEffect(g, imgTree, vx, vy, vw, vh);
        }

        // Grid or axes, then ambient particles when FX is on
        if (ClientConfig.get(ClientConfig.GRID))
            g.method_51741(() -> drawGrid(g, vx, vy, vw, vh));
        else
            g.method_51741(() -> drawAxes(g, vx, vy, vw, vh));
        if (fx) g.method_51741(() -> ambient(g, vx, vy, vw, vh, fxNow));

        // Cleared every frame, so hover only holds while the conditions below are met on this
        // frame.
        hoverNode = null;

        double cx = cx(), cy = cy();
        ResearchTree t = activeTree();
        treeComplete = t != null && t.isComplete(done());

        if (t != null) {
            // hover
            if (anim == null && popup == null && inViewport(mx, my)
                    && !overWidget(mx, my) && slotAt(mx, my) == null
                    && !(pinnedId != null && inPanel(mx, my)))
                hoverNode = nodeAt(mx, my);

            final double tt = animClock();

            // background-layer tree images (optional)
            if (anim == null && ClientConfig.get(ClientConfig.TREE_IMAGES))
                drawImages(g, t, cx, cy, false);

            // connections + nodes
            g.method_51741(() -> drawConnections(g, t, cx, cy, tt));
            drawHalos(g, t, cx, cy);   // halos under the nodes
            drawNodes(g, t, cx, cy, tt, vx, vy, vw, vh);
            if (LinkedItems.active())
                drawLinked(g, t, cx, cy, vx, vy, vw, vh);

            // front-layer tree images, then image frames in IMAGE mode
            if (anim == null && ClientConfig.get(ClientConfig.TREE_IMAGES))
                drawImages(g, t, cx, cy, true);
            if (anim == null && ClientData.dev && tool == Tool.IMAGE)
                drawImageFrames(g, t, cx, cy, mx, my);
        }

        // Hub socket, outlined while locked or animating
        int sx = (int) Math.round(cx) - 14, sy = (int) Math.round(cy) - 14;
        g.method_52706(spr("socket"), sx, sy, 28, 28);
        if (((ResearchMenu) field_2797).isLocked() || anim != null)
            g.method_49601(sx - 1, sy - 1, 30, 30, Theme.LOCK_OUTLINE);
        // The input stack is drawn at the hub only when the centre slot is not shown, pushed back
        // in z (-140) so nodes and chrome overlap it.
        if (!centerSlotShown && !((ResearchMenu) field_2797).getInput().method_7960()) {
            g.method_51448().method_22903();
            g.method_51448().method_46416(0, 0, -140);
            g.method_51427(((ResearchMenu) field_2797).getInput(), (int) Math.round(cx) - 8, (int) Math.round(cy) - 8);
            g.method_51448().method_22909();
        }

        // Marquee selection rectangle (fill + outline)
        if (marquee) {
            // Corners are normalised so a drag in any direction yields a positive-size rectangle.
            int x0 = (int) Math.min(mqX0, mqX1), x1 = (int) Math.max(mqX0, mqX1);
            int y0 = (int) Math.min(mqY0, mqY1), y1 = (int) Math.max(mqY0, mqY1);
            g.method_25294(x0, y0, x1, y1, Theme.MARQUEE_FILL);
            g.method_49601(x0, y0, x1 - x0, y1 - y0, Theme.MARQUEE_EDGE);
        }

        // Empty-state message inside the viewport scissor
        if (t == null) {
            class_2561 msg;
            if (((ResearchMenu) field_2797).getInput().method_7960())
                msg = class_2561.method_43471(ClientData.bookMode
                    ? "gui.cyanotype.book_empty" : "gui.cyanotype.insert");
            else
                msg = class_2561.method_43471(ClientData.canDev
                    ? "gui.cyanotype.no_tree_dev" : "gui.cyanotype.no_tree");
            List<class_5481> lines = field_22793.method_1728(msg, vw - 90);
            // Message lines are stacked upward from 10 px above the viewport bottom, 11 px per
            // line.
            int yy = vy + vh - 10 - lines.size() * 11;
            for (var l : lines) {
                g.method_35719(field_22793, l, vx + vw / 2, yy, UiFx.GRAY);
                yy += 11;
            }
        }

        g.method_44380();

        // Viewport chrome drawn above the scene
        g.method_51448().method_22903();
        // Lifts the chrome in z so it draws over the scene and items.
        g.method_51448().method_46416(0, 0, 60);

        // Viewport border
        UiFx.nine(g, spr("viewport"), vx, vy, vw, vh, 24, 4, false);

        if (t != null) {
            long nowMs = class_156.method_658();
            int[] cnt = t.counts(done());
            int total = cnt[1], doneCount = cnt[0];
            // While fxActive(t) holds, completion styling waits even if every node is done.
            boolean complete = treeComplete && !fxActive(t);

            // Progress title and eased progress bar
            double target = total == 0 ? 0 : (double) doneCount / total;
            // Switching trees snaps the bar straight to the new value, so it never animates from
            // the previous tree's progress.
            if (!t.id.equals(shownTreeId)) { shownTreeId = t.id; shownFrac = target; }
            // Eases the shown fraction toward the target at a frame-rate-independent rate. At the
            // default lastDt of 0.016 s, 1 - exp(-0.096) ≈ 0.09, so about 9% of the remaining gap
            // closes per frame.
            shownFrac += (target - shownFrac) * (1 - Math.exp(-lastDt * 6));

            class_2561 title =
                class_2561.method_43470(
                    (t.title.isEmpty() ? t.id : t.title) + "  " + doneCount + "/" + total);
            g.method_51439(field_22793, title,
                vx + vw / 2 - field_22793.method_27525(title) / 2, vy + 6,
                complete ? UiFx.PU_HI : UiFx.CY4, true);

            int pbw = Math.min(vw - 120, Math.max(60, field_22793.method_27525(title) + 24));
            UiFx.slimBar(g, vx + (vw - pbw) / 2, vy + 17, pbw, 4, shownFrac,
                    complete, nowMs);
            // Pulsing outline once the tree is complete
            if (complete) g.method_49601(vx + 4, vy + 4, vw - 8, vh - 8,
                    UiFx.withAlpha(UiFx.PU_TINT,
                            0.18 + 0.22 * UiFx.wave(nowMs, 2000.0)));
        }

        // Gamification HUD
        if (hudOn()) {
            hudX = vx + vw - Gamify.width(field_22793) - 6;
            hudY = vy + vh - 26 - 6;
            Gamify.render(g, field_22793, hudX, hudY, class_156.method_658(),
                    ClientConfig.get(ClientConfig.REDUCE_MOTION));
        } else hudX = -1;
        // Machine info strip
        stripW = 0;
        if (t != null && MachineInfo.relevant(t)) {
            int ng = MachineInfo.gaugeCount();
            // Strip width is the gauges' natural width (56 px each plus 8 px gaps), capped at 2/5
            // of the viewport (never under 120), with an overall floor of 80. With 3 gauges and vw
            // = 400: natural 184, cap max(120, 160) = 160, so the width is 160.
            stripW = Math.max(80, Math.min(Math.max(120, vw * 2 / 5),
                Math.max(120, ng * 56 + 8 * Math.max(0, ng - 1))));
            // The strip sits 10 px left of the HUD when it is shown, otherwise left of the
            // viewport's right inset.
            stripX = (hudX >= 0 ? hudX : vx + vw - 6) - stripW - 10;
            stripY = vy + vh - 22
                - MachineInfo.stripExtraH(MachineInfo.be(this), stripW);
            MachineInfo.drawStrip(g, field_22793, MachineInfo.be(this), stripX, stripY, stripW,
                class_156.method_658(), false);
        }
        // Status line: currency row, then the unsaved and selection notes
        int rowL = Math.max(vx + 30, bottomTextX);
        // The currency row ends 50 px before whichever is leftmost of the strip, the HUD or the
        // right inset. That is the same anchor the zoom label uses.
        int rowR = (stripW > 0 ? stripX : hudX >= 0 ? hudX : vx + vw - 6) - 50;
        int curW = MachineInfo.drawCurrencyRow(g, field_22793, rowL, vy + vh - 18, rowR - rowL, t);
        // Notes shift right past the currency row, plus a 10 px gap, only when the row drew
        // something.
        int textX = rowL + (curW > 0 ? curW + 10 : 0);
        if (dirty)
            g.method_51439(field_22793, class_2561.method_43471("gui.cyanotype.unsaved"), textX, vy + vh - 12, RED, true);
        if (!selected.isEmpty())
            g.method_51439(field_22793, class_2561.method_43469("gui.cyanotype.selected", selected.size()),
                textX, vy + vh - 22, UiFx.CY4, true);
        // zoom indicator
        String zt = Math.round(zoom * 100) + "%";
        int zr = stripW > 0 ? stripX : hudX >= 0 ? hudX : vx + vw - 6;
        // The zoom label shows only when zoom is more than 1% away from 100%.
        if (Math.abs(zoom - 1) > 0.01)
            g.method_51433(field_22793, zt, zr - 8 - field_22793.method_1727(zt), vy + vh - 12, UiFx.DIM, false);

        g.method_51448().method_22909();
    }

    // ====================
    // Image helpers
    // ====================

    /** Screen-space image rect {x, y, w, h}; an unset dimension falls back to the
     *  texture size, or 48 when the texture is missing. Used for hit-tests and frames. */
    private int[] imageRect(TreeImage im) {
        TreeImg.Tex tx = TreeImg.get(im.file);
        // An unset width or height (≤ 0) uses the texture size, or 48 when the texture is not
        // loaded.
        double dw = (im.w > 0 ? im.w : (tx != null ? tx.w() : 48)) * zoom;
        double dh = (im.h > 0 ? im.h : (tx != null ? tx.h() : 48)) * zoom;
        // Rects are at least 6 px, so a tiny or zoomed-out image stays clickable.
        int iw = Math.max(6, (int) Math.round(dw)), ih = Math.max(6, (int) Math.round(dh));
        return new int[]{(int) Math.round(cx() + im.x * zoom - iw / 2.0),
            (int) Math.round(cy() + im.y * zoom - ih / 2.0), iw, ih};
    }

    /** Topmost image under the cursor — front layer wins (it paints last). */
    private TreeImage imageAt(double mx, double my) {
        if (working == null) return null;
        // Later list entries and the front layer paint last, so both loops scan in reverse to
        // return what the user sees on top.
        for (int pass = 1; pass >= 0; pass--)            // front pass, then back
            for (int i = working.images.size() - 1; i >= 0; i--) {
                var im = working.images.get(i);
                if (im.front != (pass == 1)) continue;
                int[] r = imageRect(im);
                if (mx >= r[0] && mx < r[0] + r[2] && my >= r[1] && my < r[1] + r[3])
                    return im;
            }
        return null;
    }

    /** IMAGE mode chrome: a frame around every image, plus a name tag for missing files.
     *  Hovered or pressed images get a white frame. */
    private void drawImageFrames(class_332 g, ResearchTree t, double cx, double cy, int mx, int my) {
        TreeImage hov = popup == null ? imageAt(mx, my) : null;
        for (var im : t.images) {
            int[] r = imageRect(im);
            boolean hv = im == hov || im == pressImage;
            if (TreeImg.get(im.file) == null) {
                // & binds tighter than |, so this is CY4's RGB at alpha 0x30.
                g.method_25294(r[0], r[1], r[0] + r[2], r[1] + r[3], 0x30000000 | UiFx.CY4 & 0xFFFFFF);
                g.method_51433(field_22793, im.file, r[0] + 3, r[1] + 3, UiFx.DIM, false);
            }
            g.method_49601(r[0], r[1], r[2], r[3], hv ? 0xFFFFFFFF : 0xAA000000 | UiFx.CY4 & 0xFFFFFF);
        }
    }

    // ====================
    // Background effects
    // ====================

    private static int mixh(int a) {
        // Integer hash mixer. The same input always gives the same output, so particles keep fixed
        // positions and rates without stored state.
        a ^= a >>> 16; a *= 0x7FEB352D; a ^= a >>> 15; a *= 0x846CA68B; a ^= a >>> 16; return a;
    }
    /**
     * Takes the low 16 bits of the hash and maps them to the range 0..1 inclusive.
     */
    private static double h01(int a) { return (mixh(a) & 0xFFFF) / 65535.0; }       // stable per particle
    /** Always-positive modulo — effects wrap both ways with the pan. */
    private static double fmod(double a, double m) { return ((a % m) + m) % m; }

    private void drawEffect(class_332 g, ResearchTree t, int vx, int vy, int vw, int vh) {
        if (t.bgEffect <= 0) return;
        int fxMode = t.bgEffect;
        // Modes 5 and up are shaders; when shaders are off or not ready,
        // fall back to a CPU effect.
        if (fxMode >= 5) {
            // Shader modes 5–7 index BgShaders.BUILTIN[0..2]; mode 8 names a user shader by
            // t.bgShader.
            String key = fxMode == 8 ? "user_" + t.bgShader
                    : BgShaders.BUILTIN[fxMode - 5];
            if (ClientConfig.get(ClientConfig.SHADER_BG) && BgShaders.ready(key)) {
                float tm = ClientConfig.get(ClientConfig.REDUCE_MOTION) ? 3f
                        : (class_156.method_658() % 7_200_000L) / 1000f;
                BgShaders.draw(g, key, vx, vy, vw, vh, tm, panX, panY,
                        zoom, t.bgColor & 0xFFFFFF);
                return;
            }
            // CPU fallback: 6 becomes nebula (2), 7 becomes meteor (3), and 5 or 8 becomes
            // starfield (1).
            fxMode = fxMode == 6 ? 2 : fxMode == 7 ? 3 : 1;
        }

        double time = ClientConfig.get(ClientConfig.REDUCE_MOTION)
                ? 3.0 : (class_156.method_658() % 7_200_000L) / 1000.0;
        int rgb = t.bgColor & 0xFFFFFF, r0 = rgb >> 16 & 0xFF, g0 = rgb >> 8 & 0xFF, b0 = rgb & 0xFF;

        switch (fxMode) {
            case 1 -> {                                   // STARFIELD
                // Stars use the tint halfway toward white; every fifth one uses the tint itself.
                int white = ((r0 + 255) / 2) << 16 | ((g0 + 255) / 2) << 8 | ((b0 + 255) / 2);
                for (int i = 0; i < 120; i++) {
                    int layer = 1 + (i % 3);
                    double k = layer * 0.05;
                    // Layers 1–3 move with pan at 0.05, 0.10 and 0.15, giving depth parallax; each
                    // star uses its own hash inputs (i*3+1, i*3+2).
                    int sx = vx + (int) fmod(h01(i * 3 + 1) * vw + panX * k, vw);
                    int sy = vy + (int) fmod(h01(i * 3 + 2) * vh + panY * k, vh);
                    double tw = 0.5 + 0.5 * Math.sin(time * (0.8 + h01(i * 7) * 2.2) + i);
                    // Alpha runs from 50 up to about 50 + 170 * 0.99 ≈ 218 for layer 3; the & 0xFF
                    // keeps it in the alpha byte.
                    int a = (int) (50 + 170 * tw * (0.45 + 0.18 * layer)) & 0xFF;
                    int sz = layer == 3 ? 2 : 1;
                    g.method_25294(sx, sy, sx + sz, sy + sz, a << 24 | (i % 5 == 0 ? rgb : white));
                }
            }
            case 2 -> {                                   // NEBULA: two wavy bands, the second
                // Second band colour is the tint with its red and blue bytes swapped.
                int rgb2 = (b0 << 16) | (g0 << 8) | r0;  // with red and blue swapped
                for (int layer = 0; layer < 2; layer++) {
                    int col = layer == 0 ? rgb : rgb2;
                    for (int x = vx; x < vx + vw; x += 4) {
                        double u = (x - vx + panX * 0.05) / vw;
                        double wave = Math.sin(u * 6 + time * 0.4 + layer * 1.7) * 0.5
                            + Math.sin(u * 13 - time * 0.7) * 0.25;
                        int top = vy + (int) (vh * (0.06 + layer * 0.10) + wave * vh * 0.09);
                        int hh = (int) (vh * 0.30 * (0.6 + 0.4 * Math.sin(u * 4 + time * 0.3 + layer)));
                        int a = (int) (64 * (0.5 + 0.5 * Math.sin(u * 9 + time * 0.5 + layer * 2))) & 0xFF;
                        // Bands thinner than 3 px are not drawn.
                        if (hh > 2) g.method_25296(x, top, x + 4, top + hh, a << 24 | col, col);
                    }
                }
            }
            case 3 -> {                                   // METEOR
                for (int i = 0; i < 16; i++) {
                    // Each meteor has its own period of 4–10 s; ph is its 0..1 progress, and
                    // sin(π·ph) fades it in and out at the ends.
                    double period = 4 + h01(i) * 6, ph = fmod(time + h01(i * 5) * period, period) / period;
                    double hx = vx + h01(i * 2) * vw * 1.1 + ph * vw * 0.45;
                    double hy = vy + h01(i * 3) * vh * 0.7 + ph * vh * 0.22;
                    double env = Math.sin(Math.PI * ph);
                    for (int k = 0; k < 12; k++) {
                        int a = (int) (200 * env * (1 - k / 12.0)) & 0xFF;
                        int px = (int) (hx - k * 5), py = (int) (hy - k * 2.2);
                        // Trail pixels outside the viewport are skipped one by one instead of
                        // culling the whole meteor.
                        if (px < vx || px >= vx + vw || py < vy || py >= vy + vh) continue;
                        g.method_25294(px, py, px + 3, py + 2, a << 24 | (k == 0 ? 0xFFFFFF : rgb));
                    }
                }
            }
            case 4 -> {                                   // rising motes
                for (int i = 0; i < 70; i++) {
                    double sp = 10 + h01(i * 5) * 24;          // rise speed
                    int ex = vx + (int) fmod(h01(i * 2) * vw + Math.sin(time * 0.7 + i) * 14 + panX * 0.1, vw);
                    // Subtracting from the bottom edge makes motes rise as time grows, wrapping
                    // back to the bottom.
                    int ey = vy + vh - (int) fmod(h01(i * 3) * vh + time * sp, vh);
                    int a = (int) (80 + 140 * (0.5 + 0.5 * Math.sin(time * 3 + i * 1.3))) & 0xFF;
                    int sz = (i % 4 == 0) ? 2 : 1;
                    g.method_25294(ex, ey, ex + sz, ey + sz, a << 24 | rgb);
                }
            }
        }
    }

    // ====================
    // Background image — modes: 0 fill, 1 tile, 2 crop with parallax
    // ====================
    private void drawBackground(class_332 g, ResearchTree t, int vx, int vy, int vw, int vh) {
        if (t.bgImage == null || t.bgImage.isEmpty()) return;
        TreeImg.Tex tx = TreeImg.get(t.bgImage);
        if (tx == null) return;                            // missing file: nothing to draw
        RenderSystem.enableBlend();
        // bgAlpha is a 0–100 percentage, converted to shader alpha.
        g.method_51422(1f, 1f, 1f, t.bgAlpha / 100f);
        if (t.bgMode == 1) {                               // Tile, capped at 400 tiles
            // Tile size is at least 8 px, which bounds the tile count for tiny textures.
            int tw = Math.max(8, tx.w()), th = Math.max(8, tx.h());
            // Tiles per axis are the ceiling count plus one spare. With vw 300 and tile width 64:
            // ceil 5 + 1 = 6.
            int nx = (vw + tw - 1) / tw + 1, ny = (vh + th - 1) / th + 1;
            // The long product avoids int overflow; above 400 tiles nothing is drawn at all rather
            // than a partial tiling.
            if ((long) nx * ny <= 400) for (int j = 0; j < ny; j++) for (int i = 0; i < nx; i++)
                g.method_25293(tx.rl(), vx + i * tw, vy + j * th, tw, th, 0, 0, tx.w(), tx.h(), tx.w(), tx.h());
        } else {
            // Cover scale, so the image fills both axes. Example: viewport 320×180 with a 64×64
            // texture gives k = max(5, 2.81) = 5, drawn at 320×320; crop mode then becomes
            // 400×400.
            double k = Math.max((double) vw / tx.w(), (double) vh / tx.h());
            if (t.bgMode == 2) k *= 1.25;                  // crop: overscan to pan within
            int dw = (int) Math.ceil(tx.w() * k), dh = (int) Math.ceil(tx.h() * k);
            int ox = vx + (vw - dw) / 2, oy = vy + (vh - dh) / 2;
            if (t.bgMode == 2) {
                // Parallax offset, clamped so no edge shows.
                ox += (int) Math.max(-(dw - vw) / 2.0, Math.min((dw - vw) / 2.0, panX * 0.15));
                oy += (int) Math.max(-(dh - vh) / 2.0, Math.min((dh - vh) / 2.0, panY * 0.15));
            }
            g.method_25293(tx.rl(), ox, oy, dw, dh, 0, 0, tx.w(), tx.h(), tx.w(), tx.h());
        }
        // Resets the tint so later draws are not faded.
        g.method_51422(1f, 1f, 1f, 1f);
    }

    // ====================
    // Tree images
    // ====================
    private void drawImages(class_332 g, ResearchTree t, double cx, double cy, boolean front) {
        if (t.images.isEmpty()) return;
        int vx = vx(), vy = vy(), vw = vw(), vh = vh();
        for (var im : t.images) {
            if (im.front != front) continue;
            TreeImg.Tex tx = TreeImg.get(im.file);
            if (tx == null) continue;
            double dw = (im.w > 0 ? im.w : tx.w()) * zoom;
            double dh = (im.h > 0 ? im.h : tx.h()) * zoom;
            // Images under one pixel at the current zoom are skipped.
            if (dw < 1 || dh < 1) continue;
            int x0 = (int) Math.round(cx + im.x * zoom - dw / 2), y0 = (int) Math.round(cy + im.y * zoom - dh / 2);
            int iw = (int) Math.round(dw), ih = (int) Math.round(dh);
            // Skips images wholly outside the viewport.
            if (x0 > vx + vw || y0 > vy + vh || x0 + iw < vx || y0 + ih < vy) continue; // off-view cull
            RenderSystem.enableBlend();
            // Per-image alpha is a 0–100 percentage; the tint is reset after each draw.
            g.method_51422(1f, 1f, 1f, im.alpha / 100f);
            g.method_25293(tx.rl(), x0, y0, iw, ih, 0, 0, tx.w(), tx.h(), tx.w(), tx.h());
            g.method_51422(1f, 1f, 1f, 1f);
        }
    }

}
