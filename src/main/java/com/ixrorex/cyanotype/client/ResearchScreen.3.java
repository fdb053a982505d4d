package com.ixrorex.cyanotype.client;

import com.ixrorex.cyanotype.data.ResearchTree;
import com.ixrorex.cyanotype.menu.ResearchMenu;
import com.ixrorex.cyanotype.registry.ModRegistry;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_465;

public class ResearchScreen extends class_465<ResearchMenu> {

    private ResearchTree working;
    private boolean dirty = false;
    private final java.util.Set<String> selected = new java.util.HashSet<>();
    private double zoom = 1.0;
    private UiButton bTeam;
    private boolean centerSlotShown = true;
    /** Ready-node count, recounted when progress changes; a rise plays the ready sound. */
    private int readyVer = -1, readyCount = -1;

    private int hudX = -1, hudY, stripX, stripY, stripW;
    private final java.util.Deque<Celebration> celebQueue = new java.util.ArrayDeque<>();
    private Celebration celeb;
    /** Real cursor position from the last frame. */
    private double lastMx, lastMy;
    private Popup popup;
    private String pinnedId;
    private com.ixrorex.cyanotype.data.ResearchNode panelLast;

    private double panelT = 0.0;
    // Tree master-reveal sequencer (depth wave).
    private String fxTreeId;
    private Map<String, Integer> fxDepth = Map.of();
    private long waveStart = -1, waveEnd = 0;
    private int waveMax = 1, waveDepthPlayed = 0;
    private boolean camReturn;
    private boolean treeComplete;
    private RevealAnim anim;

    /** Hidden sockets by node id, and the time each socket's flash started. */
    private final Map<String, String> sockHidden = new HashMap<>();
    private final Map<String, Long> sockFlash = new HashMap<>();

    private int panelOffX = 0, panelOffY = 0;

    // ---- Reveal-until sockets ------------------------------

    private void drawSocket(class_332 g, com.ixrorex.cyanotype.data.ResearchNode n, int size, long now) {
        Long born = sockFlash.get(n.id);
        if (born == null) return;
        // The flash lasts 950 ms; once it is done the entry is removed, so the burst plays only
        // once per start.
        double u = (now - born) / 950.0;
        if (u >= 1) { sockFlash.remove(n.id); return; }
        double r = size / 2.0 + 4;
        for (int k = 0; k < 8; k++) {
            double a = k * Math.PI / 4 + 0.4;
            // Sparkles drift 24 px outward and shrink from 3 px to 1 px over the flash.
            double rr = r + u * 24;
            UiFx.sparkle(g, (int) Math.round(Math.cos(a) * rr), (int) Math.round(Math.sin(a) * rr),
                    (int) Math.max(1, 3 * (1 - u)), UiFx.CY4);
        }
    }

    /** Single source of truth: node hidden in the live tree? Dev previews everything. */
    private boolean nodeVisible(com.ixrorex.cyanotype.data.ResearchNode n) {
        var t = activeTree();
        if (ClientData.dev) return true;
        if (sockHidden(n)) return false;
        if (!t.isVisible(n, done())) return false;
        // Dead nodes are hidden only when the tree asks for it.
        if (t.hideDead && isDead(n)) return false; // unreachable, lazy-prune
        // Threshold mode: locked until enough of the node's requirements are met.
        if (n.revealMode == 4
                && n.revealTasks > 0 && !isDone(n) && metCount(n) < n.revealTasks) return false;
        return true;
    }

    /** How many of this node's costs, XP and tasks are met right now (throttled). */
    private final java.util.Map<com.ixrorex.cyanotype.data.ResearchNode, Integer> metCache = new java.util.HashMap<>();
    private long metAt = 0;
    private int metVer = -1;
    int metCount(com.ixrorex.cyanotype.data.ResearchNode n) {
        long now = net.minecraft.class_156.method_658();
        // Progress and tree versions fold into one key, so a change in either clears the cache;
        // the 250 ms age limit also catches changes to inventory and XP, which bump neither
        // version.
        int ver = ClientData.progressVersion * 31 + ClientData.treeVersion;
        // The cache empties on every new version and at least every 250 ms, so counts show
        // inventory changes within a quarter second without recounting every frame.
        if (now - metAt > 250 || ver != metVer) { metCache.clear(); metAt = now; metVer = ver; }
        Integer c = metCache.get(n);
        if (c != null) return c;
        int k = 0;
        var p = net.minecraft.class_310.method_1551().field_1724;
        if (p != null) {
            for (var ic : n.costs) if (ic.countIn(p.method_31548()) >= ic.count) k++;
            // Creative-mode players count the XP requirement as met whatever their level.
            if (n.xpLevels > 0 && (p.method_7337() || p.field_7520 >= n.xpLevels)) k++;
        }
        // Task checks need the working tree; with none loaded, only costs and XP are counted.
        if (working != null)
            for (int i = 0; i < n.tasks.size(); i++)
                if (TaskUi.ok(working, n, i)) k++;
        metCache.put(n, k);
        return k;
    }

    /** Text-hidden ("ciphered") and not yet unlocked: icon only, no specific
     *  labels/descriptions. Committed progress and DEV always show real text. */
    boolean textHidden(com.ixrorex.cyanotype.data.ResearchNode n) {
        return n.hideText && !ClientData.dev && !isDone(n);
    }

    /** Lock reason: the node's own message, else the tree's. */
    String lockText(com.ixrorex.cyanotype.data.ResearchNode n) {
        if (!n.lockMessage.isEmpty()) return n.lockMessage;
        var t = activeTree();
        return t == null ? "" : t.lockMessage;
    }

    /** Unreachable nodes, live, in this tree. */
    private java.util.Set<String> deadCache = java.util.Set.of();
    private int deadVer = -1;
    private String deadTree = "";
    java.util.Set<String> dead() {
        var t = activeTree();
        if (t == null) return java.util.Set.of();
        int ver = ClientData.progressVersion * 31 + ClientData.treeVersion;
        // The unreachable set is recomputed only when progress, tree data or the open tree
        // changes.
        if (ver != deadVer || !t.id.equals(deadTree)) {
            deadCache = t.unreachable(done());
            deadVer = ver;
            deadTree = t.id;
        }
        return deadCache;
    }
    boolean isDead(com.ixrorex.cyanotype.data.ResearchNode n) { return !isDone(n) && dead().contains(n.id); }

    /** Per-node cross-tree link bits plus whether the outside parents are done,
     *  cached for 400 ms per tree. bit0 = waits on another tree, bit1 = exclusion
     *  across trees, bit2 = a node in another tree depends on this one. */
    private final java.util.Map<String, int[]> portalCache = new java.util.HashMap<>();
    private long portalAt = 0;
    private String portalTree = "";
    private int[] portal(com.ixrorex.cyanotype.data.ResearchTree t, com.ixrorex.cyanotype.data.ResearchNode n) {
        long now = net.minecraft.class_156.method_658();
        // The whole cache drops every 400 ms or when the tree changes, because other trees'
        // progress and cross-refs can shift without this tree's versions changing.
        if (now - portalAt > 400 || !t.id.equals(portalTree)) {
            portalCache.clear();
            portalAt = now;
            portalTree = t.id;
        }
        int[] c = portalCache.get(n.id);
        if (c != null) return c;
        int bits = 0, ok = 1;
        for (var p : n.parents)
            if (com.ixrorex.cyanotype.data.CrossRef.isRef(p) && ClientData.refNode(p) != null) {
                bits |= 1; // depends on another tree
                // ok stays 1 only while every outside parent is done; a node with no outside
                // parents also reports 1.
                if (!done().contains(p)) ok = 0;
            }
        String me = t.ref(n.id);
        for (var e : n.excludes)
            if (com.ixrorex.cyanotype.data.CrossRef.isRef(e) && ClientData.refNode(e) != null) bits |= 2;
        // Blockers from other trees don't show in this tree's own data; take them
        // from the live cross-ref map.
        if (!ClientData.CROSS.blockers(me).isEmpty()) bits |= 2;
        // The scan stops at the first outgoing dependent found, since bit2 is only a yes or no.
        for (var o : ClientData.TREES.values())
            if (o != t && (bits & 4) == 0)
                for (var m : o.nodes)
                    if (m.parents.contains(me) || (m.excludeRest && m.parents.contains(me))) {
                        bits |= 4;
                        break;
                    }
        c = new int[]{bits, ok};
        portalCache.put(n.id, c);
        return c;
    }

    /** Does it wait on a node in another tree? */
    private boolean hasOutsideParent(com.ixrorex.cyanotype.data.ResearchNode n) {
        for (var p : n.parents)
            if (com.ixrorex.cyanotype.data.CrossRef.isRef(p) && ClientData.refNode(p) != null) return true;
        return false;
    }

    /** Faint orbit dots in the legend colors. Doubles as the
     *  at-a-glance tell that a node touches another tree. */
    private void drawPortal(net.minecraft.class_332 g, com.ixrorex.cyanotype.data.ResearchTree t,
                            com.ixrorex.cyanotype.data.ResearchNode n, int size, boolean dead) {
        if (!com.ixrorex.cyanotype.ClientConfig.get(com.ixrorex.cyanotype.ClientConfig.PORTALS)) return;
        // Below 0.45 zoom the dots are too small to read, so the drawing is skipped.
        if (zoom < 0.45) return; // too far zoomed to tell, skip the trig
        int[] pi = portal(t, n);
        int bits = pi[0];
        if (bits == 0) return;
        boolean calm = com.ixrorex.cyanotype.ClientConfig.get(com.ixrorex.cyanotype.ClientConfig.REDUCE_MOTION);
        long now = net.minecraft.class_156.method_658();
        // Dependency ring: green once the outside parents are done, purple before.
        // Exclusion ring: red on dead nodes, gold otherwise. Outgoing ring: cyan.
        int dep = (bits & 1) != 0 ? (pi[1] == 1 ? UiFx.GREEN : UiFx.PU_HI) : 0;
        int exc = (bits & 2) != 0 ? (dead ? UiFx.RED : UiFx.GOLD) : 0;
        int out = (bits & 4) != 0 ? UiFx.CY4 : 0;
        int[] cols = {dep, exc, out};
        // Push each ring further out than the one inside it.
        int ring = 0;
        for (int k = 0; k < 3; k++) {
            if (cols[k] == 0) continue;
            // Rings are spaced 3 px apart from the node edge, counted only over the rings actually
            // drawn, so an absent ring leaves no gap.
            double r = size / 2.0 + 4 + ring * 3;
            int dots = k == 2 ? 8 : 12;
            // The dependency ring turns one way, the others turn the opposite way, and the
            // outgoing ring turns at half speed with fewer dots.
            double dir = (k == 0 ? 1 : -1) * (k == 2 ? 0.5 : 1.0);
            double base = calm ? 0 : now / 1100.0 * dir * 2 * Math.PI * (k == 2 ? 0.6 : 1.0);
            for (int i = 0; i < dots; i++) {
                double a = base + i * 2 * Math.PI / dots;
                // Alpha breathes around the ring; reduced motion keeps it steady.
                double fade = calm ? 0.8 : 0.35 + 0.65 * (0.5 + 0.5 * Math.sin(a * 2 - now / 260.0 * dir));
                int px = (int) Math.round(Math.cos(a) * r), py = (int) Math.round(Math.sin(a) * r);
                g.method_25294(px - 1, py - 1, px + 1, py + 1, UiFx.withAlpha(cols[k], fade));
            }
            ring++;
        }
    }

    private int[] slotPos(int i) {
        // The player inventory tray is centered under the canvas, 162 px wide (9 slots of 18 px).
        int trayTop = vy() + vh(), x0 = field_2776 + (field_2792 - 162) / 2;
        // Slots 1 to 27 are the three main rows, and 28 to 36 the hotbar 65 px below the tray top.
        if (i <= 27) return new int[]{x0 + ((i - 1) % 9) * 18, trayTop + 7 + ((i - 1) / 9) * 18};
        return new int[]{x0 + (i - 28) * 18, trayTop + 65};
    }

    private void updateSlots() {
        int bottom = field_2800 + field_2779 - 12;
        boolean hide = popup != null; // slots eat clicks if left visible
        for (int i = 1; i <= 36; i++) {
            var s = ((net.minecraft.class_1703) field_2797).field_7761.get(i);
            int[] p = slotPos(i);
            // Any slot that would cross the bottom edge is parked off-screen whole.
            boolean vis = !hide && p[1] + 16 <= bottom;
            // Slots are moved far off-screen rather than removed, so the menu's slot list stays
            // intact.
            moveSlot(s, vis ? p[0] - field_2776 : -10000, vis ? p[1] - field_2800 : -10000);
        }
        // Input slot sits at the canvas center.
        var in = ((net.minecraft.class_1703) field_2797).field_7761.get(0);
        double cx = cx(), cy = cy();
        // Auto-hide whenever the item tile strays off the tree canvas or under
        // any UI widget (toolbar/tag bar on top, save bar below).
        boolean vis = !hide
                && cx - 14 >= vx() && cx + 14 <= vx() + vw()
                && cy - 14 >= vy() && cy + 14 <= vy() + vh()
                && !overlapsUi((int) Math.round(cx) - 9, (int) Math.round(cy) - 9, 18, 18);
        centerSlotShown = vis;
        moveSlot(in, vis ? (int) Math.round(cx) - 8 - field_2776 : -10000,
                     vis ? (int) Math.round(cy) - 8 - field_2800 : -10000);
    }

    private static void moveSlot(net.minecraft.class_1735 s, int x, int y) {
        var a = (com.ixrorex.cyanotype.mixin.SlotAccessor) s;
        a.cyanotype$setX(x);
        a.cyanotype$setY(y);
    }

    /** Does this screen rect cross any UI widget, the side panel or the canvas edge bars? */
    private boolean overlapsUi(int x, int y, int w, int h) {
        for (var c : method_25396()) {
            if (c instanceof net.minecraft.class_339 wd && wd.field_22764
                    && wd.method_46426() < x + w && wd.method_46426() + wd.method_25368() > x
                    && wd.method_46427() < y + h && wd.method_46427() + wd.method_25364() > y) return true;
        }
        if (panelT > 0.02 && panelLast != null && x < panelX() + panelW() && x + w > panelX()
                && y < panelY() + panelH() && y + h > panelY()) return true;
        if (activeTree() != null && y < vy() + 26) return true; // tag strip
        // The save bar occupies the bottom 24 px only while there are unsaved edits, a selection
        // or a zoom away from 1.
        if ((dirty || !selected.isEmpty() || Math.abs(zoom - 1.0) > 0.01) && y + h > vy() + vh() - 24) return true; // save bar
        return false;
    }

    // ---- Rendering -----------------------------------------

    private net.minecraft.class_1735 slotAt(double mx, double my) {
        for (var s : ((net.minecraft.class_1703) field_2797).field_7761) {
            // Slots parked at -10000 are left out, so hidden slots never catch the cursor.
            if (s.field_7873 > -1000 && method_2378(s.field_7873, s.field_7872, 16, 16, mx, my)) return s;
        }
        return null;
    }

    /** Is any child widget under this point? */
    private boolean overWidget(double mx, double my) {
        for (var c : method_25396()) if (c.method_25405(mx, my)) return true;
        return false;
    }

    /** Topmost visible tree node under the cursor. */
    private com.ixrorex.cyanotype.data.ResearchNode nodeAt(double mx, double my) {
        var t = working;
        // Hit testing is off while the reveal animation runs.
        if (t == null || anim != null) return null;
        // Nodes are searched from last to first, so the node drawn on top wins a click.
        for (int i = t.nodes.size() - 1; i >= 0; i--) {
            var n = t.nodes.get(i);
            if (!nodeVisible(n)) continue;
            // The cursor is mapped into node-local units by dividing out the zoom and the node's
            // scale before the shape test.
            if (n.shape.contains((mx - (cx() + n.x * zoom)) / zoom / n.scaleOrOne(), (my - (cy() + n.y * zoom)) / zoom / n.scaleOrOne())) return n;
        }
        return null;
    }

    @Override
    public void method_25394(class_332 g, int mx, int my, float pt) {
        long now = net.minecraft.class_156.method_658();
        resolve(now);
        if (hudOn()) Gamify.tick(now);
        chargeCheck(now);
        // Count nodes that can be bought now; a sound plays when the count grows.
        if (readyVer != ClientData.progressVersion) {
            readyVer = ClientData.progressVersion;
            int rc = 0;
            var rt = activeTree();
            if (rt != null && anim == null)
                for (var rn : rt.nodes)
                    if (!isDone(rn) && isAvailable(rn) && affordable(rn)) rc++;
            if (readyCount >= 0 && rc > readyCount)
                Sounds.play(ModRegistry.NODE_READY, 1f, 0.5f);
            readyCount = rc;
        }
        tickAnim(now);
        pollCelebrations(now);
        if (fxTreeId != null && waveStart > 0 && waveDepthPlayed < waveMax) {
            // Depth d sounds once the wave is 315 + (d - 1) * 260 ms old: at 900 ms the reach is
            // floor(585 / 260) + 1 = 3, so depths 1 to 3 have played.
            int reach = (int) Math.floor((now - waveStart - 315) / 260.0) + 1; // first tick 315 ms after the wave starts
            // A frame that falls behind catches up on several depths at once, capped at waveMax,
            // so each depth plays exactly once per wave.
            while (waveDepthPlayed < Math.min(reach, waveMax))
                Sounds.play(ModRegistry.WAVE_TICK, 0.7f + 1.1f * (waveDepthPlayed++) / Math.max(1, waveMax - 1), 0.6f);
        }
        if (pinnedId == null && panelT <= 0.02) { panelOffX = 0; panelOffY = 0; }
        // While a popup is open, hover is drawn with an off-screen mouse.
        boolean modal = popup != null;
        lastMx = mx; lastMy = my; // track the real cursor (popup only affects DRAW)
        // During a popup, the mouse goes to layout and the widgets at -9999 so nothing beneath
        // shows hover; the popup gets the real position.
        layoutDynamic(modal ? -9999 : mx, modal ? -9999 : my);
        updateSlots();
        super.method_25394(g, modal ? -9999 : mx, modal ? -9999 : my, pt);
        renderPanel(g, modal ? -9999 : mx, modal ? -9999 : my);
        // Pulsing gold dot on the Team entry while invites are pending.
        if (bTeam != null && !ClientData.TEAM.invites.isEmpty() && !ClientData.TEAM.has) {
            double pulse = 0.55 + 0.45 * Math.sin(net.minecraft.class_156.method_658() / 260.0);
            int bx = bTeam.method_46426() + 12, by = bTeam.method_46427() + 1;
            // Z offsets put the badge at 80, the popup at 200 and celebrations at 300, keeping
            // them in that stacking order.
            g.method_51448().method_22903(); g.method_51448().method_46416(0, 0, 80);
            g.method_25294(bx - 1, by - 1, bx + 5, by + 5, UiFx.OUT);
            g.method_25294(bx, by, bx + 4, by + 4, UiFx.withAlpha(UiFx.GOLD, pulse));
            g.method_51448().method_22909();
        }
        renderSparks(g, modal, net.minecraft.class_156.method_658());
        if (!modal && !inPanel(mx, my)) { // no tooltips over the side panel
            if (hudX >= 0 && Gamify.over(hudX, hudY, mx, my)) {
                g.method_51434(field_22793, Gamify.tooltip(), mx, my); // gamification widget explainer
            } else if (stripW > 0 && mx >= stripX && mx < stripX + stripW && my >= stripY
                    && my < stripY + 16 + MachineInfo.stripExtraH(MachineInfo.be(this), stripW)) {
                List<class_2561> tl = MachineInfo.tooltip(MachineInfo.be(this), false);
                g.method_51434(field_22793, tl, mx, my);
            } else if (MachineInfo.overCurrencyRow(mx, my)) {
                g.method_51434(field_22793, MachineInfo.currencyTooltip(), mx, my);
            }
        }
        // An open popup draws on top of everything above.
        if (modal) {
            g.method_51448().method_22903(); g.method_51448().method_46416(0, 0, 200);
            popup.render(g, mx, my, pt); g.method_51448().method_22909();
        }
        // Queued completion celebrations, one at a time.
        long nowMs = net.minecraft.class_156.method_658();
        if (celeb != null && celeb.finished(nowMs)) celeb = null;
        // A queued celebration waits for its notBefore time, and only one plays at a time.
        if (celeb == null && !celebQueue.isEmpty() && celebQueue.peek().notBefore <= nowMs) {
            celeb = celebQueue.poll(); celeb.start(nowMs);
            Sounds.play(celeb.codex ? ModRegistry.CODEX_COMPLETE : ModRegistry.TREE_COMPLETE);
        }
        if (celeb != null) {
            g.method_51448().method_22903(); g.method_51448().method_46416(0, 0, 300);
            celeb.render(g, field_22793, field_22789, field_22790, nowMs); g.method_51448().method_22909();
        }
    }

    private void pollCelebrations(long now) {
        for (var c : ClientData.pollCelebrations(System.currentTimeMillis())) {
            var cb = new Celebration(c.codex(), c.title());
            // A completed tree that is open plays the depth wave first and its
            // celebration waits for the wave; codex finals wait longer still.
            if (!c.codex() && working != null && c.treeId().equals(working.id) && anim == null) {
                fxTreeId = working.id;
                fxDepth = working.depths();
                int max = 1; for (int d : fxDepth.values()) max = Math.max(max, d);
                camReturn = true;
                // The wave starts 700 ms late, leaving time for the camera to return before the
                // first ring.
                waveStart = now + 700;
                // The wave ends when the deepest step finishes plus a 450 ms tail: with max 5 that
                // is 4 * 260 + 700 + 450 = 2190 ms after waveStart.
                waveEnd = waveStart + (long) ((max - 1) * 260.0 + 700 + 450);
                waveMax = max; waveDepthPlayed = 0;
                cb.notBefore = waveEnd;
                Sounds.play(ModRegistry.CODEX_TICK, 0.6f, 0.7f);
            } else if (c.codex() && fxTreeId != null) {
                // A codex final arriving while a wave is set up waits 4.2 s past the wave's end,
                // so the tree celebration plays first.
                cb.notBefore = waveEnd + 4200;
            }
            celebQueue.add(cb);
        }
    }

    /** Progress of a node's wave step (0..1 while running, >=1 done); -1 when no wave has started. */
    private double waveU(com.ixrorex.cyanotype.data.ResearchNode n, long now) {
        if (fxTreeId == null || waveStart < 0 || now < waveStart) return -1;
        Integer d = fxDepth.get(n.id);
        // Each depth starts 260 ms after the one above it and lasts 700 ms; nodes with no depth
        // entry count as depth 1.
        return (now - waveStart - (Math.max(1, d == null ? 1 : d) - 1) * 260.0) / 700.0;
    }

    private boolean fxActive(com.ixrorex.cyanotype.data.ResearchTree t) {
        return fxTreeId != null && t != null && fxTreeId.equals(t.id);
    }

    /** Whether a node uses the completed-tree look; during the wave it switches halfway through its step. */
    private boolean masterLook(com.ixrorex.cyanotype.data.ResearchTree t,
                               com.ixrorex.cyanotype.data.ResearchNode n, long now) {
        if (!treeComplete) return false;
        if (!fxActive(t)) return true; // no wave running in this tree
        // The completed look flips in when the node's own step is half done, so the tree turns
        // over in a wave from the root outward.
        return waveU(n, now) >= 0.5;
    }

    @Override
    protected void method_2388(class_332 g, int mx, int my) {
        // Vanilla labels are not drawn.
    }

    @Override
    public void method_25420(class_332 g, int mx, int my, float pt) {
        // With blur on, the default background draws; otherwise a solid backdrop is drawn, then
        // the screen's background layer.
        if (com.ixrorex.cyanotype.ClientConfig.get(com.ixrorex.cyanotype.ClientConfig.BLUR_BG)) {
            super.method_25420(g, mx, my, pt);
        } else {
            method_52752(g); // solid backdrop, no blur
            method_2389(g, pt, mx, my);
        }
    }
}
