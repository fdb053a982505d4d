package com.ixrorex.cyanotype.client;

import com.ixrorex.cyanotype.ClientConfig;
import com.ixrorex.cyanotype.data.DifficultyState;
import com.ixrorex.cyanotype.data.ItemCost;
import com.ixrorex.cyanotype.data.ResearchNode;
import com.ixrorex.cyanotype.data.ResearchTree;
import com.ixrorex.cyanotype.menu.ResearchMenu;
import com.ixrorex.cyanotype.registry.ModRegistry;
import com.mojang.blaze3d.systems.RenderSystem;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_465;
import net.minecraft.class_746;

import org.lwjgl.glfw.GLFW;

public class ResearchScreen extends class_465<ResearchMenu> {

    private static int CYAN = 0xFF2FE4FF;
    private static int RED = 0xFFFF4F6A;

    private ResearchTree working;
    /** Id of the tree this session works on. */
    private String workingId;
    private final Set<String> selected = new HashSet<>();
    private double zoom = 1.0;
    private boolean dragging, moved;
    private double lastMx, lastMy;
    private ResearchNode hoverNode;
    private ResearchNode linkFrom;
    private Popup popup;
    private String pinnedId;
    private ResearchNode panelLast;

    private double panelT = 0;
    private int panelScroll = 0;
    private ResearchNode holdNode;
    private boolean leftHeld, holdFromPanel;
    private String holdVisId, bounceId;
    private long holdStart, lastHoldTick, bounceStart;
    private double holdProgress = 0, holdShown = 0;
    private RevealAnim anim;

    /** Item renders still allowed in the current frame. */
    private int itemBudget = 0;

    private void drawLinked(class_332 g, ResearchTree t, double cx, double cy,
                            int vx, int vy, int vw, int vh) {
        long now = class_156.method_658();
        // REDUCE_MOTION freezes the brackets at a steady pulse.
        double pulse = ClientConfig.get(ClientConfig.REDUCE_MOTION)
                ? 0.6 : UiFx.wave(now, 900);

        // Index of the current cycle entry within this tree, if it lies here.
        int cur = -1;
        List<String[]> cyc = LinkedItems.cycle(workingId, ClientData.bookMode);
        // Only an index that falls inside the current cycle list picks a highlighted spot; a stale
        // index from a longer list leaves cur at -1.
        if (LinkedItems.index >= 0 && LinkedItems.index < cyc.size()) {
            String[] h = cyc.get(LinkedItems.index);
            // h[0] is the tree id and h[1] the node id; a spot on another tree is never
            // highlighted here.
            if (h[0].equals(t.id)) cur = t.nodes.indexOf(t.node(h[1]));
        }

        for (int i = 0; i < t.nodes.size(); i++) {
            ResearchNode n = t.nodes.get(i);
            if (!LinkedItems.has(t.id, n.id) || !nodeVisible(n)) continue;
            // Half-extent gets 5 px of padding so the brackets sit just outside the node sprite;
            // the same padding is used for culling.
            int half = (int) Math.round(n.size() * zoom / 2.0) + 5;
            int sx = (int) Math.round(cx + n.x * zoom);
            int sy = (int) Math.round(cy + n.y * zoom);
            if (sx + half < vx || sx - half > vx + vw || sy + half < vy || sy - half > vy + vh) continue;
            // Current spot gets a wider, gold bracket so the cycle is legible.
            int grow = i == cur ? 3 : 0;
            int col = UiFx.withAlpha(i == cur ? 0xFFE066 : 0x6FE3FF, 0.55 + 0.45 * pulse);
            UiFx.brackets(g, sx - half - grow, sy - half - grow, 2 * (half + grow), 2 * (half + grow), 6, col);
        }

        // Status strip: item, position and count, plus hits outside this cycle.
        int total = cyc.size();
        // Hits on other trees count as the total hit list minus this cycle; the strip shows them
        // only when this is positive.
        int elsewhere = LinkedItems.HITS.size() - total;
        class_2561 label = class_2561
                .method_43469("gui.cyanotype.linked", LinkedItems.stack.method_7964(),
                        Math.max(0, LinkedItems.index + 1), total)
                .method_10852(elsewhere > 0
                        ? class_2561
                        .method_43469("gui.cyanotype.linked_elsewhere", elsewhere)
                        : class_2561.method_43473());
        class_2561 keys = class_2561
                .method_43471(total > 1
                        ? "gui.cyanotype.linked_keys" : "gui.cyanotype.linked_keys1");
        // The strip is as wide as the longer of its two lines plus 8 px of margin on each side.
        int w = Math.max(field_22793.method_27525(label), field_22793.method_27525(keys)) + 16;
        int x0 = vx + vw / 2 - w / 2;
        int y0 = vy + 30;
        g.method_25294(x0, y0, x0 + w, y0 + 26, UiFx.withAlpha(0, 0.7));
        g.method_49601(x0, y0, w, 26, UiFx.EDGE);
        // The item is drawn 20 px left of the strip, outside its box.
        g.method_51427(LinkedItems.stack, x0 - 20, y0 + 5);
        // Grey text marks an empty cycle, so "0 of 0" reads as inactive.
        g.method_51439(field_22793, label, x0 + 8, y0 + 4, total == 0 ? UiFx.GRAY : UiFx.LINE_WHITE, false);
        g.method_51439(field_22793, keys, x0 + 8, y0 + 15, UiFx.DIM, false);
    }

    /** Steps through the spots the linked item opens. True if consumed. */
    private boolean cycleLinked(int dir) {
        boolean any = ClientData.bookMode;
        List<String[]> c = LinkedItems.cycle(workingId, any);
        if (c.isEmpty()) return false;
        // floorMod wraps both ways, so dir -1 from index 0 lands on the last spot instead of going
        // negative.
        LinkedItems.index = Math.floorMod(LinkedItems.index + dir, c.size());
        String[] h = c.get(LinkedItems.index);
        // A spot on the current tree is focused in place; a spot elsewhere is followed only in
        // book mode.
        if (working != null && h[0].equals(workingId)) focusNode(working.node(h[1]));
        else if (any) {
            // Spot on another tree: remember it and switch to that tree.
            LinkedItems.focusTree = h[0]; LinkedItems.focusNode = h[1];
            // The remembered focusTree and focusNode let the node be focused once the other tree
            // is loaded.
            selectBookTree(h[0]);
        }
        Sounds.play(ModRegistry.CODEX_TICK, 1.2f, 0.5f);
        // The key is consumed even when the spot is on another tree and book mode is off, so the
        // index still advances.
        return true;
    }

    private void drawNodes(class_332 g, ResearchTree t, double cx, double cy, double tt,
                           int vx, int vy, int vw, int vh) {
        // The item budget is reset once per drawNodes call, capping item renders to
        // Theme.ITEM_BUDGET per frame.
        itemBudget = Theme.ITEM_BUDGET;
        for (ResearchNode n : t.nodes) {
            if (!nodeVisible(n)) continue;
            double s = anim == null ? 1 : anim.scale(n, tt);
            // Nodes scaled to almost nothing by the reveal animation are skipped outright.
            if (s <= 0.001) continue;
            boolean isDone = done().contains(n.id);
            boolean avail = t.isAvailable(n, done());
            // Snap to whole pixels.
            double sx = Math.round(cx + n.x * zoom), sy = Math.round(cy + n.y * zoom);
            // Culling keeps a 40 px margin so nodes whose effects spill past the view edge still
            // draw.
            if (sx < vx - 40 || sx > vx + vw + 40 || sy < vy - 40 || sy > vy + vh + 40) continue;
            float sc = (float) (zoom * s);
            long nowMs = class_156.method_658();
            // Emerge scaling applies only outside the reveal animation, so the two never stack.
            if (anim == null) {
                double[] ei = emergeInfo(n, nowMs);
                if (ei[1] < 1) {
                    if (ei[1] <= 1e-3) continue; // hasn't emerged yet
                    sc *= (float) ei[1];
                }
            }
            boolean repDone = isDone && repReady(n);
            // Hold-to-complete: the node grows and shakes with the charge.
            double hp = n.id.equals(holdVisId) ? holdShown : 0;
            boolean calm = ClientConfig.get(ClientConfig.REDUCE_MOTION);
            if (hp > 0.001 && !calm) {
                sc *= 1 + Theme.NODE_HOLD_GROW * hp;
                // The shake amplitude grows with the square of progress, so it stays faint early
                // and builds late in the hold.
                double amp = hp * hp * Theme.NODE_HOLD_SHAKE * zoom;
                sx += Math.sin(nowMs * 0.09) * amp;
                sy += Math.cos(nowMs * 0.11) * amp;
            }
            // Completion bounce: a swell that sags as it recovers
            double bu = n.id.equals(bounceId)
                    ? (nowMs - bounceStart) / (double) Theme.NODE_BOUNCE_MS : 2;
            boolean bouncing = !calm && bu >= 0 && bu < 1;
            // With bu from 0 to 1, sin peaks at 0.5 and the (1 - 0.4 bu) factor makes the swell
            // sag as it ends; at bu 0.5 the factor is 0.8.
            if (bouncing) sc *= 1 + Theme.NODE_BOUNCE * Math.sin(bu * Math.PI) * (1 - 0.4 * bu);
            // Wave: grow and shake in the first half, then a damped swell.
            double wu = fxActive(t) ? waveU(n, nowMs) : -1;
            boolean waving = wu >= 0 && wu <= 1;
            if (waving && !calm) {
                if (wu < 0.5) {
                    double k = wu / 0.5;
                    sc *= 1 + Theme.NODE_WAVE_GROW * UiFx.ease(k);
                    double amp = 2.6 * k * zoom;
                    sx += Math.sin(nowMs * 0.12) * amp;
                    sy += Math.cos(nowMs * 0.14) * amp;
                } else {
                    double v = (wu - 0.5) * 2;
                    // In the second half the swell decays as exp(-3.2 v) while cos oscillates, so
                    // at v = 1 only about 4% of the grow remains.
                    sc *= 1 + Theme.NODE_WAVE_GROW * Math.exp(-3.2 * v) * Math.cos(v * 7.5);
                }
            }
            // A done node counts as ready again only when its repeat is ready.
            boolean ready = (!isDone || repDone) && avail && affordable(n);
            String state = isDone && !repDone
                    ? (masterLook(t, n, nowMs) ? "master" : "done")
                    : (avail ? (ready ? "ready" : "available") : "locked");
            int sockC = socketIdx(n);
            // Socket nodes use a fixed 24 px base times their scale, never below 8 px; other nodes
            // keep their own size.
            int size = sockC >= 0 ? Math.max(8, Math.round(24 * n.scaleOrOne())) : n.size();
            g.method_51448().method_22903();
            g.method_51448().method_46416((float) sx, (float) sy, 0);
            g.method_51448().method_22905(sc, sc, 1);
            // Socket sprites exist only for done, master, locked, ready and available, so any
            // other state falls back to available.
            g.method_52706(spr(sockC >= 0
                    ? "node_socket_" + (state.equals("done") || state.equals("master")
                            || state.equals("locked") || state.equals("ready") ? state : "available")
                    : "node_" + n.shape.id + "_" + state), -size / 2, -size / 2, size, size);
            // Favourite marker and difficulty glyphs just outside the node's top-left,
            // at most three marks in total.
            int mx = -size / 2 - 5, slots = 3;
            if (isFav(n)) {
                g.method_52706(spr("pin_mark"), mx, -size / 2 - 3, 7, 7); mx += 5; slots--;
            }
            if (n.gated() && ClientConfig.get(ClientConfig.DIFF_MARKS)) {
                // Difficulty bits 0 to 3 are read in order, so lower ids win when slots run out.
                for (int dId = 0; dId < 4 && slots > 0; dId++) {
                    if ((n.difficulties & (1 << dId)) != 0) {
                        g.method_52706(spr("diff_" + DifficultyState.name(dId)),
                                mx, -size / 2 - 3, 7, 7); mx += 5; slots--;
                    }
                }
            }
            // Completion flash: shrinking, fading brackets.
            if (n.id.equals(flashId)) {
                double fu = (nowMs - flashStart) / (double) Theme.FLASH_MS;
                // The flash clears itself once it runs out, so it plays only once per completion.
                if (fu >= 1) flashId = null;
                else {
                    brackets(g, size / 2 + 3 + (int) Math.round(
                            5 * (1 - fu) * (0.5 + 0.5 * Math.sin(nowMs / 90.0))),
                            UiFx.withAlpha(Theme.FLASH, 1 - fu * fu));
                }
            }
            drawPortal(g, t, n, size, !isDone && !avail && isDead(n));
            if (sockC >= 0) drawSocket(g, n, size, nowMs);
            // Repeat cooldown bar
            if (n.repeatable && isDone) {
                double rf = repFrac(n);
                // The bar shows only while the cooldown runs; a full fraction hides it.
                if (rf < 1) {
                    g.method_25294(-size / 2, size / 2 + 2, size / 2, size / 2 + 5, UiFx.OUT);
                    g.method_25294(-size / 2 + 1, size / 2 + 3, -size / 2 + 1 + (int) Math.round((size - 2) * rf),
                            size / 2 + 4, UiFx.CY3);
                }
            }
            // Status badge: reset arrow, done check, lock, or machine-cost pips.
            if (repDone) {
                g.method_52706(spr("icon_reset"), size / 2 - 6, -size / 2 - 4, 9, 9);
            } else if (isDone) {
                g.method_52706(spr("badge_done"), size / 2 - 6, -size / 2 - 3, 9, 9);
            } else if (!avail && !n.hideLock && isDead(n)) {
                g.method_52706(spr("icon_lock"), size / 2 - 6, -size / 2 - 3, 9, 9);
            } else if (!masked(n) && MachineInfo.hasMachineCost(n)) {
                // Pips sit along the bottom edge; masked nodes keep costs hidden.
                int px = -size / 2 - 2;
                for (String pip : MachineInfo.pips(n)) {
                    g.method_52706(spr(pip), px, size / 2 - 5, 6, 7);
                    px += 6;
                }
            }
            // Item icon, only above the minimum zoom, within the frame budget
            // and fully inside the view.
            float ns = n.scaleOrOne();
            double ih = 8 * sc * 0.8 * ns;
            // The icon must fit inside the view with a 4 px inset, because a partly clipped item
            // render would draw outside the view.
            if (zoom >= Theme.ITEM_MIN_ZOOM && itemBudget > 0
                    && sx - ih >= vx + 4 && sx + ih <= vx + vw - 4
                    && sy - ih >= vy + 4 && sy + ih <= vy + vh - 4) {
                itemBudget--;
                g.method_51448().method_22903();
                // The icon is pushed back 140 in z, so the "?" is lifted 150 to draw in front of
                // it.
                g.method_51448().method_46416(0, 0, -140);
                g.method_51448().method_22905(0.8f * ns, 0.8f * ns, 1f);
                if (masked(n)) {
                    g.method_51448().method_46416(0, 0, 150);
                    g.method_51433(field_22793, "?", -field_22793.method_1727("?") / 2, -4, UiFx.MYSTERY, false);
                } else if (sockC >= 0) {
                    // Socketed node shows the demanded item once filled or done.
                    if (socketFilled(n, sockC) || isDone)
                        g.method_51427(new ItemCost(n.tasks.get(sockC).arg(0), 1).displayStack(nowMs), -8, -8);
                } else {
                    boolean dim = !isDone && !avail;
                    if (dim) {
                        // Tint the item toward the lock shade colour.
                        float la = ((Theme.LOCK_SHADE >>> 24) & 0xFF) / 255f;
                        float tr = 1 - la + (((Theme.LOCK_SHADE >> 16) & 0xFF) / 255f) * la;
                        float tg = 1 - la + (((Theme.LOCK_SHADE >> 8) & 0xFF) / 255f) * la;
                        float tb = 1 - la + ((Theme.LOCK_SHADE & 0xFF) / 255f) * la;
                        RenderSystem.setShaderColor(tr, tg, tb, 1f);
                    }
                    g.method_51427(n.iconStack(), -8, -8);
                    // The batch is flushed before the shader colour is reset, so the tint applies
                    // to this item only.
                    if (dim) { g.method_51452(); RenderSystem.setShaderColor(1, 1, 1, 1); }
                }
                g.method_51448().method_22909();
            }
            // The ring switches to the brighter colour past 85% so the hold nearly done is
            // visible.
            if (hp > 0.001) ring(g, size / 2 + 3, hp, hp > 0.85 ? UiFx.CY4 : UiFx.CY3);
            // Sparkles over the wave swell
            if (waving && wu >= 0.5 && wu < 0.9) {
                for (int k = 0; k < 4; k++) {
                    double ang = k * Math.PI / 2 + 0.6 + wu;
                    double rr = size * 0.5 + 6 + (wu - 0.5) * 30;
                    UiFx.sparkle(g, (int) (Math.cos(ang) * rr), (int) (Math.sin(ang) * rr), 1, UiFx.PU_HI);
                }
            }
            if (bouncing) {
                for (int k = 0; k < 4; k++) {
                    double ang = k * Math.PI / 2 + 0.6;
                    double rr = size * 0.5 + 6 + bu * 14;
                    UiFx.sparkle(g, (int) (Math.cos(ang) * rr), (int) (Math.sin(ang) * rr),
                            (int) Math.max(1, 3 * (1 - bu)), UiFx.CY4);
                }
            }
            // Selection: brackets plus marching dashes
            if (selected.contains(n.id)) {
                brackets(g, size / 2 + 2, CYAN);
                UiFx.marching(g, -size / 2 - 4, -size / 2 - 4, size + 8, size + 8,
                        UiFx.withAlpha(Theme.SELECT_MARCH, 0.7), nowMs);
            }
            if (n == hoverNode) brackets(g, size / 2 + 1, Theme.HOVER_BRACKET);
            if (n == linkFrom) brackets(g, size / 2 + 1, RED);
            // This pop pairs with the push before drawing the node, keeping the per-node translate
            // and scale from leaking.
            g.method_51448().method_22909();
        }
    }

    /* ==================== side panel ===================== */

    /** Panel scale: follows the view width, times the configured panel scale. */
    private double panelK() {
        // The view-driven part stays within 0.8 to 0.9, and the result within 0.5 to 1.5; 176 is
        // the panel's base logical width.
        double vk = Math.max(0.8, Math.min(0.9, vw() * 0.34 / 176.0));
        return Math.max(0.5, Math.min(1.5, vk * ClientConfig.panelScale() / 100.0));
    }

    /** Extra panel width from edge resizing; loaded from the config on first use. */
    private int panelExtraPx = -1;
    private boolean panelResize;
    private double resizeX0;
    private int resizeE0;

    private int panelExtra() {
        // -1 marks "not loaded yet", so the config is read only on first use.
        if (panelExtraPx < 0) panelExtraPx = ClientConfig.panelExtra();
        // The extra width is capped so at least 70 px of view remain beside the base panel.
        int max = Math.max(0, vw() - 70 - (int) Math.round(176 * panelK()));
        return Math.max(0, Math.min(max, panelExtraPx));
    }
    private int panelW() { return (int) Math.round(176 * panelK()) + panelExtra(); }
    /**
     * Logical width is in unscaled panel units, used for the panel layout.
     */
    private int panelLW() { return (int) Math.floor(panelW() / panelK()); }

    /** Position offset of the panel. */
    private int panelOffX = 0, panelOffY = 0;
    private boolean panelMove;
    private ResearchNode panelDetailNode;
    private int panelDetailW, panelDetailVer, panelContentCache;
    private long panelDetailAt;

    /** Horizontal offset, clamped so the panel stays inside the view. */
    private int panelDX() {
        int base = vx() + vw() - 30 - panelW();
        // The offset is clamped so the panel's left edge stays at least 2 px inside the view on
        // both sides.
        return Math.max(vx() + 2 - base, Math.min(vx() + vw() - 2 - panelW() - base, panelOffX));
    }
    /** Vertical offset, clamped to the view. */
    private int panelDY() { return Math.max(-6, Math.min(Math.max(0, vh() - 120), panelOffY)); }

    // Slides in from the right as panelT goes from 0 to 1.
    private int panelX() { return vx() + vw() - 30 - panelW() + panelDX()
            + (int) Math.round((1 - HoverGroup.ease(panelT)) * (panelW() + 34 - Math.min(0, panelDX()))); }
    private int panelY() { return vy() + 8 + panelDY(); }
    private int panelH() { return vh() - 16 - Math.max(0, panelDY()); }
    private int panelLH() { return (int) Math.floor(panelH() / panelK()); }

    private boolean inPanel(double mx, double my) {
        return panelT > 0.02 && panelLast != null
                && mx >= panelX() && mx < panelX() + panelW()
                && my >= panelY() && my < panelY() + panelH();
    }

    /** Only intercept the mouse while the panel is pinned and mostly open. */
    private boolean panelInteractive(double mx, double my) {
        // A merely hovered panel lets clicks pass through to the tree.
        return pinnedId != null && panelT > 0.9 && inPanel(mx, my);
    }

    /** Hold button rect in local panel coords, anchored near the bottom. */
    private int[] holdRect() { return new int[]{10, panelLH() - 32, panelLW() - 20, 24}; }
    private double toLx(double mx) { return (mx - panelX()) / panelK(); }
    private double toLy(double my) { return (my - panelY()) / panelK(); }

    /** Requirement cache, cleared every 250ms or when progress/tree versions change. */
    private final IdentityHashMap<ResearchNode, Boolean> affordCache = new IdentityHashMap<>();
    /**
     * The version packs progress and tree versions together; any change to either drops the cache.
     */
    private long affordAt = 0; private int affordVer = -1;
    private String flashId, focusId; private long flashStart;

    private boolean affordable(ResearchNode n) {
        long now = class_156.method_658();
        int ver = ClientData.progressVersion * 31 + ClientData.treeVersion;
        // The 250 ms expiry also catches inventory and xp changes that neither version tracks.
        if (now - affordAt > 250 || ver != affordVer) { affordCache.clear(); affordAt = now; affordVer = ver; }
        Boolean c = affordCache.get(n); if (c != null) return c;
        boolean r = affordableNow(n);
        affordCache.put(n, r); return r;
    }

    private boolean affordableNow(ResearchNode n) {
        class_746 p = class_310.method_1551().field_1724;
        if (p == null) return false;
        for (ItemCost c : n.costs) if (c.countIn(p.method_31548()) < c.count) return false;
        // Creative players skip the xp level check.
        if (n.xpLevels > 0 && !p.method_7337() && p.field_7520 < n.xpLevels) return false;
        // Task checks need the working tree; without it a node with tasks is never affordable.
        return n.tasks.isEmpty() || (working != null && TaskUi.allOk(working, n));
    }

    boolean requirementsMet(ResearchNode n) { return affordable(n); }
    private boolean canComplete(ResearchNode n) {
        return working != null && (!isDone(n) || repReady(n)) && isAvailable(n) && affordable(n);
    }

    private void startHold(ResearchNode n, boolean fromPanel) {
        holdNode = n; holdFromPanel = fromPanel; holdVisId = n.id;
        holdStart = class_156.method_658(); lastHoldTick = holdStart; holdProgress = 0;
    }

    /** Left button held, checked against the live GLFW state. */
    private boolean leftDown() {
        // The live GLFW check catches a release that arrived while the screen missed the event.
        return leftHeld && GLFW.glfwGetMouseButton(class_310.method_1551().method_22683().method_4490(), 0) == 1;
    }

    /** Whether the pointer is still over the held node (panel hold: over the button). */
    private boolean holdPointerOver(ResearchNode cur) {
        if (holdFromPanel) {
            int[] hb = holdRect();
            double lx = toLx(lastMx), ly = toLy(lastMy);
            return lx >= hb[0] && lx < hb[0] + hb[2] && ly >= hb[1] && ly < hb[1] + hb[3];
        }
        ResearchNode under = nodeAt(lastMx, lastMy);
        // Nodes are compared by id because the tree may be rebuilt between frames.
        return under != null && under.id.equals(cur.id);
    }

    /**
     * Per-frame panel and hold clock: resolves the shown node, advances the
     * panel slide, and runs the hold-to-complete gesture.
     */
    private void tickPanelAndHold(long now, double dt) {
        ResearchNode pn = working == null || pinnedId == null ? null : working.node(pinnedId);
        // A pinned id whose node has left the tree is dropped.
        if (pinnedId != null && pn == null) pinnedId = null;
        if (anim != null) { pinnedId = null; pn = null; holdNode = null; } // during reveal: no panel
        // Pinned node wins; otherwise the hovered node when the hover panel is on.
        ResearchNode shown = pn != null ? pn
                : (ClientConfig.get(ClientConfig.HOVER_PANEL) ? hoverNode : null);
        // Scroll resets only when the shown node changes, not on every frame.
        if (shown != null) { if (panelLast == null || !panelLast.id.equals(shown.id)) panelScroll = 0; panelLast = shown; }
        // The slide takes 0.22 s either way and always closes during the reveal.
        panelT = Math.max(0, Math.min(1, panelT + (shown != null && anim == null ? 1 : -1) * dt / 0.22));
        // Hold continues only while the button is down, the node stays completable,
        // no popup is open and the pointer stays over it; research is sent once at 100%.
        if (holdNode != null) {
            // The node is looked up again each frame, so a rebuilt tree never completes a stale
            // node.
            ResearchNode cur = working == null ? null : working.node(holdNode.id);
            if (leftDown() && cur != null && canComplete(cur) && popup == null
                    && holdPointerOver(cur) && (holdFromPanel || !dragging || !moved)) {
                holdProgress = Math.min(1, (now - holdStart) / (double) holdMs());
                holdShown = holdProgress;
                if (now - lastHoldTick >= 90) { // tick pitch rises with progress
                    lastHoldTick = now; Sounds.play(ModRegistry.HOLD_TICK, 0.7f + 1.1f * (float) holdProgress, 0.5f);
                }
                // The hold ends at 100%, so the research is sent once per hold.
                if (holdProgress >= 1) { sendResearch(cur); bounceId = cur.id; bounceStart = now;
                    Sounds.play(ModRegistry.NODE_POP, 1.5f, 0.7f);
                    holdNode = null; holdShown = 0; }
            } else holdNode = null;
        }
        // After a hold ends or is cancelled, the shown charge drains at 3 per second, taking about
        // a third of a second from full.
        if (holdNode == null) holdShown = Math.max(0, holdShown - dt * 3);
    }
}
