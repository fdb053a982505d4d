package com.ixrorex.cyanotype.client;

import com.ixrorex.cyanotype.ClientConfig;
import com.ixrorex.cyanotype.data.LineStyle;
import com.ixrorex.cyanotype.data.ResearchNode;
import com.ixrorex.cyanotype.data.ResearchTree;
import com.ixrorex.cyanotype.menu.ResearchMenu;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.class_156;
import net.minecraft.class_332;
import net.minecraft.class_465;

public class ResearchScreen extends class_465<ResearchMenu> {

    private static int OUT = 0xFF02040B;
    private static int DIM = 0xFF1C3C7E;

    private enum Tool {
        MOVE, LINK, EDIT, AUTO, DELETE, IMAGE
    }

    private double zoom = 1.0;
    private Tool tool = Tool.MOVE;
    private double lastMx, lastMy;
    private ResearchNode hoverNode;
    private ResearchNode linkFrom;
    private long waveStart = -1L;
    private boolean treeComplete;
    private RevealAnim anim;

    private final Map<String, String> sockHidden = new HashMap<>();

    // --- presentation ----------------------------------------------------

    private void drawGrid(class_332 g, int vx, int vy, int vw, int vh) {
        double step = 20 * zoom;
        // Below 8 px per cell the spacing is multiplied by four; for example zoom 0.3 gives step
        // 6, widened to 24.
        if (step < 8) step *= 4; // keep blueprint cells at a readable size

        // minor dots run by absolute cell index so they stay put under
        // panning; every fifth intersection is a drafting heavy
        double cx = cx(), cy = cy();
        // Double modulo keeps the offset in 0..step even when the origin lies left of or above the
        // viewport, where Java's % would be negative.
        double ox = ((cx - vx) % step + step) % step;
        double oy = ((cy - vy) % step + step) % step;
        // Index of the cell just before the viewport's first column; the loop adds 1 + ii, so dots
        // keep the same absolute index while the view pans.
        long ix0 = Math.round(Math.floor((vx - cx) / step));
        long iy0 = Math.round(Math.floor((vy - cy) / step));
        // minor dots only while their count stays small; dense grids keep the heavies alone
        boolean minor = (vw / step + 1.0) * (vh / step + 1.0) <= 700.0;
        int ii = 0;
        for (double x = vx + ox; x < vx + vw; x += step, ii++) {
            long ix = ix0 + 1 + ii;
            int jj = 0;
            for (double y = vy + oy; y < vy + vh; y += step, jj++) {
                long iy = iy0 + 1 + jj;
                // A negative index also passes the % 5 test at multiples of five, because the
                // remainder is then 0.
                boolean major = ix % 5 == 0 && iy % 5 == 0;
                if (!major && !minor) continue;
                int c = major ? UiFx.GRID_MAJOR : UiFx.GRID_MINOR;
                int px = (int) x, py = (int) y;
                g.method_25294(px, py, px + 1, py + 1, c);
                if (major) {
                    g.method_25294(px - 1, py, px + 2, py + 1, c);
                    g.method_25294(px, py - 1, px + 1, py + 2, c);
                }
            }
        }
        drawAxes(g, vx, vy, vw, vh);
    }

    /** Center crosshair through the tree origin. */
    private void drawAxes(class_332 g, int vx, int vy, int vw, int vh) {
        double cx = cx(), cy = cy();
        g.method_25294((int) Math.round(cx), vy, (int) Math.round(cx) + 1, vy + vh, UiFx.AXIS);
        g.method_25294(vx, (int) Math.round(cy), vx + vw, (int) Math.round(cy) + 1, UiFx.AXIS);
    }

    /**
     * FRAME FX — a light running around the inner frame edge while
     * {@code moving}, plus blinking corner status LEDs.
     */
    private void frameFx(class_332 g, long now, boolean moving) {
        int x0 = field_2776 + 11, y0 = field_2800 + 11;   // the inner edge of the drawn frame
        int w = field_2792 - 22, h = field_2779 - 22;
        // Perimeter of the inner edge in pixels; positions 0..w-1 are the top edge, then right,
        // bottom and left in clockwise order.
        int per = 2 * (w + h);

        if (moving && Theme.FRAME_LIGHT) {
            // one seamless loop around the inner edge, ink-bright head fading down the tail
            int len = Theme.FRAME_LIGHT_LEN;
            // Phase of the running light: the time within one FRAME_LIGHT_MS cycle, scaled to a
            // position on the perimeter. Integer division here would make the phase always 0, so
            // FRAME_LIGHT_MS must be a floating type for the head to move.
            int head = (int) (now % (long) Theme.FRAME_LIGHT_MS / Theme.FRAME_LIGHT_MS * per);
            for (int k = 0; k < len; k++) {
                // Wraps head minus k into 0..per-1 even when head - k is negative, so the tail
                // continues past the top-left corner onto the left edge.
                int d = (((head - k) % per) + per) % per;
                int px, py;
                if (d < w) {
                    px = x0 + d; py = y0;                       // top, left->right
                } else if (d < w + h) {
                    px = x0 + w - 1; py = y0 + (d - w);         // right, top->bottom
                } else if (d < 2 * w + h) {
                    px = x0 + w - 1 - (d - w - h); py = y0 + h - 1; // bottom, right->left
                } else {
                    px = x0; py = y0 + h - 1 - (d - 2 * w - h); // left, bottom->top
                }
                g.method_25294(px, py, px + 1, py + 1,
                        UiFx.withAlpha(k < 2 ? Theme.FRAME_HEAD : Theme.FRAME_TAIL,
                                Math.pow(1.0 - (double) k / len, 1.6)));
            }
        }

        // corner LEDs, staggered per corner so they never blink in unison
        int[][] corners = {
                {field_2776 + 5, field_2800 + 5},
                {field_2776 + field_2792 - 8, field_2800 + 5},
                {field_2776 + 5, field_2800 + field_2779 - 8},
                {field_2776 + field_2792 - 8, field_2800 + field_2779 - 8}};
        for (int i = 0; i < corners.length; i++) {
            // Each corner is offset by three LED periods, so at any moment exactly one of the four
            // sits in its off quarter.
            boolean on = ((now / (long) Theme.LED_MS + i * 3) % 4) != 0;
            g.method_25294(corners[i][0], corners[i][1], corners[i][0] + 3, corners[i][1] + 3, UiFx.OUT);
            g.method_25294(corners[i][0] + 1, corners[i][1] + 1, corners[i][0] + 2, corners[i][1] + 2,
                    on ? (i % 2 == 0 ? Theme.LED_ON_A : Theme.LED_ON_B) : Theme.LED_OFF);
        }
    }

    /** Ambient motes plus a horizontal scan line. Both are skipped entirely when disabled. */
    private void ambient(class_332 g, int vx, int vy, int vw, int vh, long now) {
        int count = ClientConfig.get(ClientConfig.PARTICLES) ? Theme.PARTICLES : 0;
        for (int i = 0; i < count; i++) {
            // Multiplying by a large odd constant scatters the indices, so each mote gets stable
            // pseudo-random position and speed bits without a Random object.
            long seed = i * 2654435761L;
            double fx = (seed >>> 3) % 1000 / 1000.0;
            double fy = (seed >>> 13) % 1000 / 1000.0;
            double speed = 0.004 + ((seed >>> 7) % 100) / 100.0 * 0.006;
            // Double modulo wraps the upward drift back into 0..1, so a mote that leaves the top
            // comes back in at the bottom.
            double yy = ((fy - now / 1000.0 * speed) % 1 + 1) % 1;
            double xx = fx + Math.sin(now / 1900.0 + i) * 0.012;
            int px = vx + (int) (xx * vw), py = vy + (int) (yy * vh);
            // each mote breathes on its own phase and period, so the plate never blinks in unison
            double alpha = Theme.PARTICLE_ALPHA_MIN
                    + Theme.PARTICLE_ALPHA_RANGE * UiFx.wave(now + i * 377L, 2300 + (i % 5) * 400);
            g.method_25294(px, py, px + 1, py + 1,
                    UiFx.withAlpha(i % 4 == 0 ? Theme.PARTICLE_A : Theme.PARTICLE_B, alpha));
        }

        // a slow horizontal read-head; drawn graded so it feels atmospheric
        // rather than like a broken hologram line
        if (Theme.SCAN_LINE && ClientConfig.get(ClientConfig.SCAN_LINE)) {
            // The sweep runs 20 px above and below the viewport so the band can fade in and out;
            // rows outside the viewport are skipped below.
            int sy = vy + (int) (now % (long) Theme.SCAN_MS / Theme.SCAN_MS * (vh + 40)) - 20;
            for (int k = 0; k < Theme.SCAN_HEIGHT; k++) {
                int yy = sy + k;
                if (yy < vy || yy >= vy + vh) continue;
                g.method_25294(vx, yy, vx + vw, yy + 1,
                        UiFx.withAlpha(Theme.SCAN, Theme.SCAN_ALPHA * (1 - (double) k / Theme.SCAN_HEIGHT)));
            }
        }
    }

    // --- links ------------------------------------------------------------

    private void drawConnections(class_332 g, ResearchTree t, double cx, double cy, double partialTick) {
        long nowMs = class_156.method_658();
        Set<String> done = done();
        lineStyle = t.lineStyle;
        int ccx = (int) Math.round(cx), ccy = (int) Math.round(cy);

        // Reset once per frame; pulse() decrements it, so only the first PULSE_MAX blips drawn get
        // through.
        pulseBudget = Theme.PULSE_MAX;

        int n0 = t.nodes.size();
        boolean[] vis = new boolean[n0];
        for (int i = 0; i < n0; i++) vis[i] = nodeVisible(t.nodes.get(i));

        for (int i = 0; i < n0; i++) {
            ResearchNode n = t.nodes.get(i);
            int nx = (int) Math.round(cx + n.x * zoom), ny = (int) Math.round(cy + n.y * zoom);
            boolean nDone = done.contains(n.id);

            // a hidden node gets a short fading stub from each visible parent,
            // unless it is listed in sockHidden
            if (!vis[i]) {
                // Nodes listed in sockHidden get no stub at all.
                if (sockHidden.containsKey(n.id)) continue;
                for (String p : n.parents) {
                    ResearchNode pn = t.node(p);
                    if (pn == null || !nodeVisible(pn)) continue;
                    int px = (int) Math.round(cx + pn.x * zoom), py = (int) Math.round(cy + pn.y * zoom);
                    fadeLine(g, px, py, nx, ny, done.contains(p) ? Theme.LINE_AVAILABLE : DIM);
                }
                continue;
            }

            // a node counts as linked when it has a parent in this tree or
            // outside it, or when the tree is flexible
            boolean linked = hasOutsideParent(n) || t.flexible;
            for (String p : n.parents) {
                ResearchNode pn = t.node(p);
                if (pn == null) continue;
                linked = true;
                // outside dev mode, links from inactive parents are not drawn
                if (!ClientData.dev && t.isInactive(pn, done)) continue;
                int px = (int) Math.round(cx + pn.x * zoom), py = (int) Math.round(cy + pn.y * zoom);
                if (!nodeVisible(pn)) {                     // fade hidden source
                    fadeLine(g, nx, ny, px, py, DIM);
                    continue;
                }
                // A hidden parent has already been drawn as a fade above, so only visible pairs
                // reach the cull and style checks.
                if (offscreen(px, py, nx, ny)) continue;
                // either end can suppress this edge
                if (n.hideInLines || pn.hideOutLines) continue;
                link(g, t, pn, n, px, py, nx, ny, done.contains(p), nDone, partialTick, nowMs);
            }

            // rootLink: an unlinked node drawn from the tree center
            if (!linked && !offscreen(ccx, ccy, nx, ny)) link(g, t, null, n, ccx, ccy, nx, ny, true, nDone, partialTick, nowMs);
        }

        drawLinkPreview(g, t, cx, cy, nowMs);
    }

    /** Live Link-tool preview from the source node to the cursor/snap target. */
    private void drawLinkPreview(class_332 g, ResearchTree t, double cx, double cy, long now) {
        if (tool != Tool.LINK || linkFrom == null) return;
        // No preview during a reveal, or when the source node has been removed from the tree since
        // the link began.
        if (anim != null || t.node(linkFrom.id) == null) return;

        int ax = (int) Math.round(cx + linkFrom.x * zoom);
        int ay = (int) Math.round(cy + linkFrom.y * zoom);
        int bx = (int) Math.round(lastMx), by = (int) Math.round(lastMy);
        // The preview snaps to the hovered node only when it is another node and the cursor is
        // inside the canvas.
        boolean snapped = hoverNode != null && hoverNode != linkFrom && inViewport(lastMx, lastMy);
        if (snapped) {
            bx = (int) Math.round(cx + hoverNode.x * zoom);
            by = (int) Math.round(cy + hoverNode.y * zoom);
        }
        // never let the preview escape the canvas
        bx = Math.max(vx(), Math.min(vx() + vw(), bx));
        by = Math.max(vy(), Math.min(vy() + vh(), by));

        // Hovering an existing child of the source means the click would remove the link, so it is
        // neither snapped as new nor tested for a cycle.
        boolean remove = snapped && hoverNode.parents.contains(linkFrom.id);
        // reaches() marks a link that would close a loop; it is drawn in the bad colours.
        boolean bad = snapped && !remove && reaches(linkFrom, hoverNode); // marks an invalid link
        int core = bad ? UiFx.LINK_BAD : UiFx.RED;
        int glow = bad ? UiFx.LINK_BAD_GLOW : UiFx.LINK_GLOW;

        line(g, ax, ay, bx, by, core, 1.0);

        if (!ClientConfig.get(ClientConfig.REDUCE_MOTION)) {
            // A negative budget is first lifted to 0 so that all three preview blips always get
            // through, even after link pulses ran out.
            pulseBudget = Math.max(pulseBudget, 0) + 3;  // preview is always shown
            pulse(g, ax, ay, bx, by, glow, now, 11);
            pulse(g, ax, ay, bx, by, glow, now, 97);
            pulse(g, ax, ay, bx, by, glow, now, 181);
        }

        if (!snapped) { // cursor end cap
            g.method_25294(bx - 2, by - 2, bx + 3, by + 3, OUT);
            g.method_25294(bx - 1, by - 1, bx + 2, by + 2, core);
        }
    }

    /** Is a segment entirely past one viewport edge (cheap reject)? */
    private boolean offscreen(int ax, int ay, int bx, int by) {
        int vx = vx(), vy = vy();
        // Rejects only segments that lie wholly beyond one edge with a 2 px margin; a diagonal
        // that crosses a corner is still drawn.
        return Math.max(ax, bx) < vx - 2 || Math.min(ax, bx) > vx + vw() + 2
                || Math.max(ay, by) < vy - 2 || Math.min(ay, by) > vy + vh() + 2;
    }

    /** Line style of the tree being drawn. */
    private int lineStyle = 0;

    /** A cached route with its length, axis alignment and, lazily, its prepared stroke. */
    private static final class Rt {
        final double[][] pts;
        final double len;
        final boolean axis;
        VecLine.Prepared prep; // prepared line, built lazily
        Rt(double[][] p) {
            pts = p; len = VecLine.length(p); axis = VecLine.axisAligned(p);
        }
    }

    /** Route-cache identity: style, endpoints and zoom as raw bits. */
    private record RtKey(int style, int ax, int ay, int bx, int by, long zoom) {
    }

    /** LRU route cache. */
    private final LinkedHashMap<RtKey, Rt> routes = new LinkedHashMap<>(256, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<RtKey, Rt> e) {
            return size() > 1024;
        }
    };

    private Rt routeOf(int ax, int ay, int bx, int by) {
        // Zoom is keyed by its raw bits, so any change in zoom, however small, builds a new route.
        RtKey k = new RtKey(lineStyle, ax, ay, bx, by, Double.doubleToLongBits(zoom));
        Rt r = routes.get(k);
        if (r == null) routes.put(k, r = new Rt(LineStyle.pathD(lineStyle, ax, ay, bx, by, zoom)));
        return r;
    }

    /** Polyline between two screen anchors, in the tree's line style. */
    private double[][] route(int ax, int ay, int bx, int by) {
        return routeOf(ax, ay, bx, by).pts;
    }

    /** Short line that fades out from its start, for links touching hidden nodes. */
    private void fadeLine(class_332 g, int ax, int ay, int bx, int by, int rgb) {
        Rt rt = routeOf(ax, ay, bx, by);
        double[][] pts = rt.pts;
        // Only the first 92 px of the route are drawn, whatever the length of the link.
        double total = rt.len, len = Math.min(total, 92.0);
        if (len < 2.0) return;                       // too short to draw

        // The channels are lifted by 34/38/44 and clamped at 255 so the fade starts brighter than
        // the base colour.
        int r = Math.min(255, ((rgb >> 16) & 0xFF) + 34);
        int gr = Math.min(255, ((rgb >> 8) & 0xFF) + 38);
        int b = Math.min(255, (rgb & 0xFF) + 44);
        int bright = 0xFF000000 | (r << 16) | (gr << 8) | b;

        // About one sample every 3 px, at least 4; for example len 92 gives 30 segments.
        int n = (int) Math.max(4.0, len / 3.0);
        double[][] sample = new double[n + 1][];
        double[] alphas = new double[n + 1];
        for (int i = 0; i <= n; i++) {
            double d = len * i / n;
            sample[i] = VecLine.at(pts, d);
            alphas[i] = Math.pow(1.0 - d / len, 1.35);  // sharper bleed-off toward the far end
        }
        VecLine.stroke(g, sample, alphas, 1.0f, bright, 0.5f);
    }

    private void link(class_332 g, ResearchTree t, ResearchNode src, ResearchNode n,
                      int px, int py, int nx, int ny, boolean pDone, boolean nDone,
                      double partialTick, long nowMs) {
        boolean calm = anim != null;             // any reveal anim active → draw calm
        boolean flash = fxActive(t);             // 'research wave' wins over everything
        boolean master = treeComplete && !flash; // player finished every node

        int core, glow;
        if (master) {
            core = Theme.LINE_MASTER;
            glow = Theme.LINE_MASTER_GLOW;
        } else if (!pDone) {                     // parent not done
            core = DIM;
            glow = 0;
        } else if (n != null && !nDone && isDead(n)) { // dead node
            core = UiFx.RED;
            glow = 0;
        } else if (!nDone && n != null && isAvailable(n) && requirementsMet(n)) { // ready now
            core = Theme.LINE_READY;
            glow = Theme.LINE_READY_GLOW;
        } else if (!nDone) {                     // requirements not met yet
            core = Theme.LINE_AVAILABLE;
            glow = Theme.LINE_AVAILABLE_GLOW;
        } else {                                 // completed
            core = Theme.LINE_DONE;
            glow = Theme.LINE_DONE_GLOW;
        }

        // Outside a reveal animation, the link grows in with its node's emerge progress.
        double emergeFrac = (anim != null || n == null) ? 1.0 : emergeInfo(n, nowMs)[0];

        // During a reveal, the line grows from its shallower end.
        if (anim == null) {
            line(g, px, py, nx, ny, core, emergeFrac);
        } else if (anim.depth(n) >= (src == null ? 0 : anim.depth(src))) {
            line(g, px, py, nx, ny, core, anim.lineProgress(anim.lineStart(n), partialTick));
        } else {
            line(g, nx, ny, px, py, core, anim.lineProgress(anim.lineStart(src), partialTick));
        }
        // Lines still emerging or under a reveal skip the wave colour and the idle blips.
        if (calm || emergeFrac < 1.0) return; // calm/waiting: skip wave override + idle pulse

        // Research-wave colour override: the wave colour runs along the link
        // once it has passed the source, then sparks.
        if (flash && nowMs >= waveStart) {
            double frac = src == null
                    ? UiFx.clamp01((nowMs - waveStart) / 350.0)
                    : UiFx.clamp01((waveU(src, nowMs) * 700.0 - 350.0) / 300.0);
            if (frac > 0) line(g, px, py, nx, ny, Theme.LINE_WAVE, frac);
            if (frac >= 1.0) // ignition spark
                pulse(g, px, py, nx, ny, Theme.LINE_WAVE_GLOW, nowMs, n.id.hashCode());
            return;
        }

        // Idle signal blip over the fully-landed line.
        if (glow != 0) {
            pulse(g, px, py, nx, ny, glow, nowMs,
                    n.id.hashCode() + (src == null ? 0 : src.id.hashCode()));
        }
    }

    /** remaining microflows to emit this frame (reset by drawConnections) */
    private int pulseBudget = 0;

    /** A short current blip flowing along a live link. */
    private void pulse(class_332 g, int ax, int ay, int bx, int by, int rgb, long now, int seed) {
        // The budget is spent even when pulses are switched off or the route is too short.
        if (pulseBudget-- <= 0 || !ClientConfig.get(ClientConfig.PULSES)) return;
        Rt rt = routeOf(ax, ay, bx, by);
        double[][] pts = rt.pts;
        double total = rt.len;
        if (total < 8.0) return;

        // The head cycles over the length plus 70 px, so each blip pauses off the end before
        // restarting; the seed staggers links.
        double head = ((now * Theme.PULSE_SPEED) + (seed & 0x3FF) * 5) % (total + 70.0);
        // the blip is a fading string of samples along the route, oldest at the
        // tail, brightest at the head; each sample point passes through
        // VecLine.at, so the trail hugs route corners exactly
        int tail = Theme.PULSE_TAIL;
        double[][] sample = new double[tail][];
        double[] alphas = new double[tail];
        int n = 0;
        for (int k = tail - 1; k >= 0; k--) {          // oldest first → head last
            double d = Math.max(0, Math.min(total, head - k * 2));
            // Samples before the start or past the end are skipped rather than clamped, so a blip
            // entering or leaving shrinks instead of bunching up at an endpoint.
            if (head - k * 2 < 0 || head - k * 2 > total) continue;
            sample[n] = VecLine.at(pts, d);
            alphas[n] = Math.pow(1.0 - (double) k / tail, 1.5);
            n++;
        }
        if (n < 2) return;                                  // blip fully off-segment
        double[][] sampleTrim = Arrays.copyOf(sample, n);
        double[] alphaTrim = Arrays.copyOf(alphas, n);
        // Prepared once and drawn twice, a wide translucent glow under a thin opaque core.
        VecLine.Prepared prepared = VecLine.prep(sampleTrim, alphaTrim); // shared by glow + core
        VecLine.draw(g, prepared, 4.0F, UiFx.withAlpha(rgb, Theme.PULSE_GLOW), 1.2F);
        VecLine.draw(g, prepared, 1.3F, 0xFF000000 | (rgb & 0xFFFFFF), 0.5F);
    }

    /** Core link line with a dark outline, drawn up to {@code frac} of its route. */
    private void line(class_332 g, int ax, int ay, int bx, int by, int core, double frac) {
        if (frac <= 0) return;
        Rt rt = routeOf(ax, ay, bx, by);
        boolean whole = frac >= 1.0;
        // Partial lines are trimmed fresh each frame; only full routes use the cached prepared
        // stroke.
        double[][] pts = whole ? rt.pts : VecLine.trim(rt.pts, frac);
        if (pts.length < 2) return;
        boolean axis = whole ? rt.axis : VecLine.axisAligned(pts);

        // Axis-aligned routes are filled as outlined pixel rectangles;
        // diagonals use the prepared VecLine path.
        if (axis) {
            List<int[]> rects = new ArrayList<>();
            for (int i = 0; i + 1 < pts.length; i++)
                segRects((int) Math.round(pts[i][0]), (int) Math.round(pts[i][1]),
                        (int) Math.round(pts[i + 1][0]), (int) Math.round(pts[i + 1][1]), rects);
            // All outlines go down before any core, so the dark border of one segment never covers
            // the core of the next at a bend.
            for (int[] r : rects) g.method_25294(r[0] - 1, r[1] - 1, r[2] + 1, r[3] + 1, OUT);
            for (int[] r : rects) g.method_25294(r[0], r[1], r[2], r[3], core);
            return;
        }
        VecLine.Prepared pp;
        if (whole) {
            // The prepared full stroke is built on first use and kept on the cached route.
            if (rt.prep == null) rt.prep = VecLine.prep(rt.pts, null);
            pp = rt.prep;
        } else {
            pp = VecLine.prep(pts, null); // partial line, one-off
        }
        VecLine.draw(g, pp, 2.9F, OUT, 0.6F);
        VecLine.draw(g, pp, 1.0F, core, 0.5F);
    }

    private static void segRects(int x0, int y0, int x1, int y1, List<int[]> out) {
        // Rectangles are inclusive of both endpoints, hence the +1 on the far edges.
        out.add(new int[]{Math.min(x0, x1), Math.min(y0, y1),
                Math.max(x0, x1) + 1, Math.max(y0, y1) + 1});
    }

    /** Four corner brackets around the origin, {@code half} from the centre. */
    private void brackets(class_332 g, int half, int color) {
        int l = 4; // arm length
        // Coordinates are around 0,0; the caller is expected to translate to the node centre
        // first.
        g.method_25294(-half, -half, -half + l, -half + 1, color);
        g.method_25294(-half, -half, -half + 1, -half + l, color);
        g.method_25294(half - l, -half, half, -half + 1, color);
        g.method_25294(half - 1, -half, half, -half + l, color);
        g.method_25294(-half, half - 1, -half + l, half, color);
        g.method_25294(-half, half - l, -half + 1, half, color);
        g.method_25294(half - l, half - 1, half, half, color);
        g.method_25294(half - 1, half - l, half, half, color);
    }

    private int itemBudget = 0;
    private static final int PANEL_LW = 176;

    /** Soft halos behind ready, done and mastered nodes, one batched pass per
     *  state. Skipped during reveals, when disabled, when zoomed out too far or
     *  when the tree has too many nodes. */
    private void drawHalos(class_332 g, ResearchTree t, double cx, double cy) {
        if (!Theme.HALO || anim != null || !ClientConfig.get(ClientConfig.AMBIENT_FX)) return;
        if (!ClientConfig.get(ClientConfig.HALOS) || zoom < Theme.HALO_MIN_ZOOM) return;
        if (t.nodes.size() > Theme.HALO_MAX_NODES) return;

        long now = class_156.method_658();
        boolean calm = ClientConfig.get(ClientConfig.REDUCE_MOTION);
        boolean master = treeComplete && !fxActive(t);
        int vx = vx(), vy = vy(), vw = vw(), vh = vh();

        // one pass per state (0 ready, 1 done, 2 master); each pass shares a
        // single haloBegin/haloEnd batch
        for (int pass = 0; pass < 3; pass++) {
            boolean began = false;
            for (ResearchNode n : t.nodes) {
                if (!nodeVisible(n)) continue;
                boolean isDone = done().contains(n.id);
                int kind = isDone ? (master ? 2 : 1)
                        : (isAvailable(n) && affordable(n)) ? 0 : -1;
                if (kind != pass) continue;
                int r = (int) Math.round((n.size() / 2.0 + Theme.HALO_EXTRA) * zoom);
                int sx = (int) Math.round(cx + n.x * zoom), sy = (int) Math.round(cy + n.y * zoom);
                // Culls halos whose bounding square lies entirely outside the viewport.
                if (sx + r < vx || sx - r > vx + vw || sy + r < vy || sy - r > vy + vh) continue;
                // The batch is opened only when a node qualifies, so a pass with no matching node
                // issues no haloBegin/haloEnd.
                if (!began) {
                    began = true;
                    double alpha = pass == 0
                            ? Theme.HALO_READY
                            + (calm ? Theme.HALO_READY_PULSE * 0.4 // calm: no strobe
                            : Theme.HALO_READY_PULSE * UiFx.wave(now, 1800.0))
                            : pass == 1 ? Theme.HALO_DONE : Theme.HALO_MASTER;
                    UiFx.haloBegin(g, pass == 0 ? Theme.HALO_C_READY
                            : pass == 1 ? Theme.HALO_C_DONE : Theme.HALO_C_MASTER, alpha);
                }
                UiFx.haloAt(g, sx, sy, r);
            }
            if (began) UiFx.haloEnd(g);
        }
    }

}
