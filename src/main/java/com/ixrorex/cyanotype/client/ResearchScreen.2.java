package com.ixrorex.cyanotype.client;

import com.ixrorex.cyanotype.ClientConfig;
import com.ixrorex.cyanotype.data.NodeTask;
import com.ixrorex.cyanotype.data.ProgressData;
import com.ixrorex.cyanotype.data.ResearchNode;
import com.ixrorex.cyanotype.data.ResearchTree;
import com.ixrorex.cyanotype.data.RevealTiming;
import com.ixrorex.cyanotype.menu.ResearchMenu;
import com.ixrorex.cyanotype.network.Payloads;
import com.ixrorex.cyanotype.platform.Platform;
import com.ixrorex.cyanotype.registry.ModRegistry;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.class_156;
import net.minecraft.class_2487;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_465;
import net.minecraft.class_638;

@SuppressWarnings("null")
public class ResearchScreen extends class_465<ResearchMenu> {

    static boolean FULLSCREEN = true;

    /** Editor tools, one selected at a time. */
    private enum Tool { MOVE, LINK, EDIT, AUTO, DELETE, IMAGE }

    // working copy + a ghost used to animate the close
    private ResearchTree working, ghost;
    private String workingId;
    private int seenVersion = -1;

    private boolean dirty = false;
    private final Deque<class_2487> undo = new ArrayDeque<>(), redo = new ArrayDeque<>();
    private final Set<String> selected = new HashSet<>();

    // camera
    private double zoom = 1.0, panX = 0, panY = 0;

    // inventory panel + tool bar: smooth slide, invWant / barOpen are the destinations
    private boolean invWant = true, barOpen = false;
    private double invT = 1, barT = 0;
    private double lastDt = 0.016;
    private Tool tool = Tool.MOVE;
    private String lastKey = "";

    // dynamic widgets
    private HoverGroup invGroup, addGroup, undoGroup, editGroup;
    private UiButton arrowBtn, bottomBtn, bEdit, bSave, bPrefs, bTeam, bCollect, bSearch;
    private int bottomTextX = 0;

    // interaction
    private ResearchNode hoverNode, linkFrom;
    private Popup popup;
    private String pinnedId;
    private ResearchNode holdNode;
    private final Deque<Popup> popupStack = new ArrayDeque<>();
    private String fxTreeId;
    private long waveStart = -1, waveEnd = 0;
    /** Eases the camera back to 1:1 instead of resetting it at once. */
    private boolean camReturn;
    private RevealAnim anim;
    private double lastTT;

    /** Time of the previous frame, in ms. */
    private long lastFrameMs = 0;

    // queued choices, shown one at a time
    private final Deque<String[]> choiceQueue = new ArrayDeque<>();

    private UiButton codexBtn;

    /** Reposition the docked widgets after each frame's layout. */
    private void layoutDynamic(double mx, double my) {
        int vx = vx(), vy = vy(), vw = vw(), vh = vh();
        double dt = lastDt;
        // inventory arrow: top-left
        if (invGroup != null) invGroup.update(vx + 4, vy + 4,
            dt, mx, my, true, true, vy, vy + vh);
        // bottom-left row: prefs, optional team, bottom button
        int bbx = vx + 4;
        if (bPrefs != null) { bPrefs.method_48229(bbx, vy + vh - 24); bbx += 24; }
        if (bTeam != null) { bTeam.method_48229(bbx, vy + vh - 24); bbx += 24; }
        if (bottomBtn != null) { bottomBtn.method_48229(bbx, vy + vh - 24); bbx += 24; }
        bottomTextX = bbx + 6;
        if (bCollect != null) {
            bCollect.method_48229(vx + vw - 24, vy + 4);
            bCollect.field_22764 = working != null;
            bCollect.field_22763 = anim == null && canCollectAny();
        }
        if (bSearch != null) {
            bSearch.method_48229(vx + vw - 24, vy + 26);
            bSearch.field_22764 = working != null;
            bSearch.field_22763 = anim == null && working != null;
        }
        // editor arrow + tool bar: slides in from the right
        if (arrowBtn != null) {
            double e = HoverGroup.ease(barT);
            int rx = vx + vw - 24;
            int arrowY = vy + (working != null ? 48 : 4);
            int top = arrowY + 22;
            int total = 92;
            // Order from top: add, edit, undo, save
            arrowBtn.method_48229(rx, arrowY);
            boolean show = barT > 0.001, ready = barT >= 0.999;
            int[] ys = new int[4];
            for (int i = 0; i < 4; i++)
                ys[i] = (int) Math.round(top + i * 22 - (1 - e) * total);
            addGroup.update(rx, ys[0], dt, mx, my, ready, show, top, vy + vh);
            undoGroup.update(rx, ys[2], dt, mx, my, ready, show, top, vy + vh);
            editGroup.update(rx, ys[1], dt, mx, my, ready, show, top, vy + vh);
            bSave.method_48229(rx, ys[3]);
            // keep the sliding buttons clipped to the bar area
            for (UiButton b : new UiButton[] { addGroup.main, undoGroup.main, bEdit, bSave }) {
                b.field_22764 = show;
                b.field_22763 = ready;
                b.clip(rx - 1, top, rx + 21, vy + vh);
            }
        }
    }

    private void setTool(Tool t) {
        if (t != tool) Sounds.play(ModRegistry.TOOL_SWITCH);
        tool = t;
        linkFrom = null;
    }

    /** Opens the help popup, optionally at the named section. */
    private void openHelp() { openHelp(null); }
    void openHelp(String section) {
        if (popup instanceof HelpPopup) closePopup();
        openPopup(new HelpPopup(this, section));
    }

    // sparks around the codex button and on the tree when something unlocks
    private final SparkFx codexSparks = new SparkFx(), treeSparks = new SparkFx();
    private long sparkLast = 0;

    private static final int[] SPARK_COLORS = { 0xFF7FE8FF, 0xFFBFF6FF, 0xFFFFE98A, 0xFFFFFFFF };

    private void renderSparks(class_332 g, boolean modal, long now) {
        // Spark delta is in ms, capped at 50 and defaulting to 16 on the first frame.
        double dt = sparkLast == 0 ? 16 : Math.min(50, now - sparkLast);
        sparkLast = now;
        // unlocks are consumed even when no burst is shown for them
        for (ClientData.Unlock u : ClientData.pollUnlocks(System.currentTimeMillis())) {
            if (modal || anim != null) continue;
            if (ClientConfig.get(ClientConfig.SPARKS_CODEX) && codexBtn != null)
                codexSparks.burst(codexBtn.method_46426() + 10, codexBtn.method_46427() + 10, 5, SPARK_COLORS, now);
            if (ClientConfig.get(ClientConfig.SPARKS_TREE) && working != null && u.treeId().equals(working.id))
                treeSparks.burst(0, 0, 7, SPARK_COLORS, now);
        }
        if (codexSparks.empty() && treeSparks.empty()) return;
        g.method_51448().method_22903();
        g.method_51448().method_46416(0, 0, 90);
        if (!modal) codexSparks.render(g, now, 0, 0, 1, dt);
        // tree sparks follow the camera, clipped to the viewport
        g.method_44379(vx(), vy(), vx() + vw(), vy() + vh());
        treeSparks.render(g, now, cx(), cy(), zoom, dt);
        g.method_44380();
        g.method_51448().method_22909();
    }

    private void openCodex() {
        openPopup(new CodexPopup(this));
    }
    void rebuild() { method_41843(); }
    /** Switch between windowed and fullscreen layout. */
    void setFullscreen(boolean on) {
        if (FULLSCREEN == on) return;
        FULLSCREEN = on;
        method_41843();
    }
    private void toggleFullscreen() { FULLSCREEN = !FULLSCREEN; method_41843(); }

    @Override
    public void method_37432() {
        super.method_37432();
        // queued choices are shown only while no popup is open
        if (popup != null) popup.tick();
        else if (!choiceQueue.isEmpty()) nextChoice();
        // The state key detects changes, so the screen rebuilds when the key differs.
        if (!lastKey.equals(stateKey())) rebuild();
    }

    /** Client data changed: rebuild now instead of waiting for the next tick. */
    public void onDataChanged() {
        if (!lastKey.equals(stateKey())) rebuild();
    }

    /** Team state changed: refresh the team popup, then rebuild if the team button must appear or vanish. */
    public void onTeamChanged() {
        if (popup instanceof TeamPopup tp) tp.tick();
        // Rebuilds only when the team button's presence disagrees with teamsEnabled.
        if ((bTeam != null) != ClientData.teamsEnabled) rebuild();
    }

    private void startAnim(ResearchTree t, boolean appearing, long now) {
        // animation off: apply the end state at once
        if (!ClientConfig.get(ClientConfig.REVEAL_ANIM)) {
            anim = null;
            if (!appearing) ghost = null;
            zoom = 1; panX = 0; panY = 0;
            linkFrom = null; hoverNode = null; popup = null; popupStack.clear(); selected.clear(); pinnedId = null; holdNode = null; fxTreeId = null; waveStart = -1; camReturn = false;
            return;
        }
        if (appearing) Sounds.play(ModRegistry.TREE_REVEAL, 1f, 0.7f);
        anim = new RevealAnim(t, appearing, now, this::nodeVisible);
        // On close, lastTT starts just past the end so every node's unpop is crossed as the clock
        // runs backwards.
        lastTT = appearing ? -1 : anim.totalMs + 1;
        if (appearing) { zoom = 1; panX = 0; panY = 0; }
        linkFrom = null; hoverNode = null; popup = null; popupStack.clear(); selected.clear(); pinnedId = null; holdNode = null;
        fxTreeId = null; waveStart = -1; camReturn = false;
    }

    private long dirtyAt = 0;

    private static final double EMERGE_MS = 750;

    /** Autosaves dev edits, follows tree changes and starts the open/close animation. */
    private void resolve(long now) {
        // dev autosave after 30 s of unsaved edits
        if (dirty && working != null && ClientData.dev && ClientConfig.get(ClientConfig.AUTOSAVE_TREE)) {
            if (dirtyAt == 0) dirtyAt = now;
            else if (now - dirtyAt >= 30_000) { dirtyAt = 0; saveTree(); }
        } else dirtyAt = 0;

        ResearchTree t = ClientData.findByInput(((ResearchMenu) this.field_2797).getInput());
        if (t == null) {
            if (working != null) {
                ghost = working;
                setInv(true);
                startAnim(ghost, false, now);
                working = null; workingId = null; dirty = false;
                undo.clear(); redo.clear();
            }
        } else if (working != null && t.id.equals(workingId)) {
            // adopt new tree data unless there are unsaved edits
            if (!dirty && seenVersion != ClientData.treeVersion) {
                working = t.copy();
                seenVersion = ClientData.treeVersion;
                // Drops selections of nodes that no longer exist in the new copy.
                selected.removeIf(id -> working.node(id) == null);
            }
        } else {
            // a different tree: start fresh and play the reveal
            dirty = false; undo.clear(); redo.clear(); ghost = null;
            working = t.copy(); workingId = t.id; seenVersion = ClientData.treeVersion;
            invWant = false;
            startAnim(working, true, now);
        }
    }

    /** Per-frame update of slides, camera and the reveal animation. */
    private void tickAnim(long now) {
        // The frame delta is clamped to 0.1 s so a stall does not jump slides or the camera.
        double dt = lastFrameMs == 0 ? 0.016
            : Math.min(0.1, (now - lastFrameMs) / 1000.0);
        lastFrameMs = now;
        lastDt = dt;
        if (!ClientData.dev) barOpen = false;
        if (fxTreeId != null && (now > waveEnd || working == null || !fxTreeId.equals(working.id))) {
            fxTreeId = null; waveStart = -1;
        }
        // ease the camera back to 1:1
        if (camReturn) {
            // Frame-rate independent exponential ease: k = 1 - e^(-5·dt), about 0.077 at 16 ms.
            double k = 1 - Math.exp(-dt * 5.0);
            zoom += (1 - zoom) * k; panX -= panX * k; panY -= panY * k;
            if (Math.abs(zoom - 1) < 0.01 && Math.abs(panX) < 1 && Math.abs(panY) < 1) {
                zoom = 1; panX = 0; panY = 0; camReturn = false;
            }
        }
        tickPanelAndHold(now, dt);
        tickFocus(dt);
        // the socket inventory closes once its node is gone, done, or filled with nothing carried
        if (socketInv) {
            ResearchNode sn = working != null && socketInvNode != null ? working.node(socketInvNode) : null;
            int slot = sn == null ? -1 : socketIdx(sn);
            if (sn == null || slot < 0 || isDone(sn)
                || socketFilled(sn, slot) && field_2797.method_34255().method_7960()) {
                closeSocketInv();
            }
        }
        // Slides take 0.30 s end to end and are clamped to 0..1.
        invT = Math.max(0, Math.min(1, invT + (invWant ? 1 : -1) * dt / 0.30));
        barT = Math.max(0, Math.min(1, barT + (barOpen ? 1 : -1) * dt / 0.30));
        if (anim == null) return;
        if (anim.finished(now)) {
            zoom = 1; panX = 0; panY = 0;
            if (!anim.appearing) ghost = null;
            anim = null;
            return;
        }
        double tt = anim.clock(now);
        // pop sounds for nodes passed since the last frame, at most 3 per frame
        int played = 0;
        for (ResearchNode n : anim.tree.nodes) {
            if (!nodeVisible(n)) continue;
            double ps = anim.popStart(n);
            // A node pops when its start time falls between the last clock and this one. On close
            // the clock runs backwards, so the comparison flips.
            boolean hit = anim.appearing ? ps > lastTT && ps <= tt : ps < lastTT && ps >= tt;
            // played++ still counts after the limit; it only caps sounds at 3 per frame, not the
            // scan.
            if (hit && played++ < 3)
                Sounds.play(anim.appearing ? ModRegistry.NODE_POP : ModRegistry.NODE_UNPOP,
                    0.8f + Math.min(0.6f, 0.07f * anim.depth(n)), 0.6f);
        }
        lastTT = tt;
        double[] tg = anim.camera(tt, vw(), vh());
        double k = 1 - Math.exp(-dt * 6.0);
        zoom += (tg[0] - zoom) * k;
        panX += (tg[1] - panX) * k;
        panY += (tg[2] - panY) * k;
    }

    /** Current animation clock, or 0 without an animation. */
    private double animClock() {
        return anim == null ? 0 : anim.clock(class_156.method_658());
    }

    /** node id -> id of the unfilled socket that hides it. */
    private final Map<String, String> sockHidden = new HashMap<>();
    /** node id -> start time of its emergence after its socket was filled. */
    private final Map<String, long[]> emerging = new HashMap<>();
    /** node id -> depth below the socket; delays its emergence. */
    private final Map<String, Integer> emergeDepth = new HashMap<>();
    private final Set<String> emergeSounded = new HashSet<>();
    private final Map<String, Boolean> sockWasFilled = new HashMap<>();
    /** socket id -> time of its last flash. */
    private final Map<String, Long> sockFlash = new HashMap<>();
    private int sockVer = -1;
    private String sockTreeId = "";
    /** Inventory opened for a socket node; closes again once the socket no longer needs it. */
    private boolean socketInv;
    private boolean invBeforeSocket;
    private String socketInvNode;
    static int socketIdx(ResearchNode n) {
        for (int i = 0; i < n.tasks.size(); i++)
            if (n.tasks.get(i).kind() == NodeTask.Kind.SOCKET) return i;
        return -1;
    }
    private boolean socketFilled(ResearchNode n, int idx) {
        return working != null && TaskUi.ok(working, n, idx);
    }

    private void refreshSockets() {
        if (working == null) {
            // the ghost keeps its hidden nodes through the close animation
            if (ghost == null) sockHidden.clear();
            sockVer = -1; sockTreeId = "";
            return;
        }
        // The key changes when progress, tree data or the working copy object changes. A hash
        // collision would only skip one recompute.
        int ver = ClientData.progressVersion * 31 + ClientData.treeVersion
            + System.identityHashCode(working) * 7;
        // Runs every time sockHidden(n) is queried, so the rest only runs when the inputs change.
        if (ver == sockVer) return;
        sockVer = ver;
        // Flashes and emergence only fire within the same tree; switching trees must not treat
        // every socket as newly filled.
        boolean sameTree = working.id.equals(sockTreeId);
        sockTreeId = working.id;
        // the previous state, to find nodes that were just revealed
        Map<String, String> prev = new HashMap<>(sockHidden);
        Map<String, Boolean> filledBefore = new HashMap<>(sockWasFilled);
        sockHidden.clear();
        Map<String, List<ResearchNode>> kids = new HashMap<>();
        boolean any = false;
        for (ResearchNode n : working.nodes) {
            if (socketIdx(n) >= 0) any = true;
            for (String p : n.parents) kids.computeIfAbsent(p, y -> new ArrayList<>()).add(n);
        }
        if (any) {
            // every descendant of an unfilled, not done socket is hidden
            for (ResearchNode so : working.nodes) {
                int slot = socketIdx(so);
                if (slot < 0 || isDone(so)) continue;
                if (socketFilled(so, slot)) continue;
                // Breadth-first walk from the socket's children. The containsKey check stops
                // revisits on shared descendants and cycles, and the first socket that reaches a
                // node owns it.
                ArrayDeque<ResearchNode> q = new ArrayDeque<>(kids.getOrDefault(so.id, List.of()));
                while (!q.isEmpty()) {
                    ResearchNode c = q.poll();
                    if (sockHidden.containsKey(c.id)) continue;
                    sockHidden.put(c.id, so.id);
                    q.addAll(kids.getOrDefault(c.id, List.of()));
                }
            }
        }
        // flash sockets that were just filled in the same tree
        long now = class_156.method_658();
        boolean fitted = false;
        sockWasFilled.clear();
        for (ResearchNode so : working.nodes) {
            int slot = socketIdx(so);
            if (slot < 0) continue;
            boolean f = socketFilled(so, slot);
            sockWasFilled.put(so.id, f);
            // Only a false-to-true change counts. A socket with no earlier entry (null) is new,
            // not just filled, so it does not flash.
            if (sameTree && f && Boolean.FALSE.equals(filledBefore.get(so.id))) {
                fitted = true;
                sockFlash.put(so.id, now);
            }
        }
        // The fit sound is held back during the reveal or close animation.
        if (fitted && anim == null) {
            Sounds.play(ModRegistry.SOCKET_FIT, 1f, 0.8f);
        }
        // nodes no longer hidden emerge level by level, timed like the reveal animation
        if (sameTree && anim == null) {
            RevealTiming tm = new RevealTiming(working);
            // RevealTiming values are multiplied by 50, i.e. taken as ticks converted to ms (20
            // per second).
            stepMs = tm.step * 50.0;
            lineMs = tm.line * 50.0;
            popMs = tm.pop * 50.0;
            // depth = distance below the socket that hid the node
            Map<String, Integer> depth = new HashMap<>();
            for (var en : prev.entrySet()) {
                // Nodes that are still hidden (possibly under another socket) do not emerge yet.
                if (sockHidden.containsKey(en.getKey())) continue;
                if (!depth.containsKey(en.getKey())) {
                    ArrayDeque<String> q = new ArrayDeque<>();
                    Map<String, Integer> d = new HashMap<>();
                    // Depth is measured from the hiding socket's children at 1, by BFS. Nodes
                    // reached by an earlier socket walk keep the depth they got first
                    // (putIfAbsent).
                    for (ResearchNode c : kids.getOrDefault(en.getValue(), List.of())) { d.put(c.id, 1); q.add(c.id); }
                    while (!q.isEmpty()) {
                        String x = q.poll();
                        for (ResearchNode c : kids.getOrDefault(x, List.of()))
                            if (!d.containsKey(c.id)) { d.put(c.id, d.get(x) + 1); q.add(c.id); }
                    }
                    for (var e2 : d.entrySet()) depth.putIfAbsent(e2.getKey(), e2.getValue());
                }
                emerging.put(en.getKey(), new long[]{ now });
                // Defaults to depth 1 when the node is not reachable from its old socket any more.
                emergeDepth.put(en.getKey(), depth.getOrDefault(en.getKey(), 1));
                emergeSounded.remove(en.getKey());
                sockFlash.put(en.getValue(), now);
            }
        } else {
            emerging.clear(); emergeDepth.clear(); emergeSounded.clear();
        }
    }

    private double stepMs = 300, lineMs = 200, popMs = 300; // level step / line / pop durations

    /** Per-node {lineFrac, popScale} of the emergence: the line into the node
     *  draws first, then the node pops; deeper nodes start later by stepMs per level. */
    private double[] emergeInfo(ResearchNode n, long now) {
        long[] e = emerging.get(n.id);
        if (e == null) return new double[]{1, 1};
        int dpt = emergeDepth.getOrDefault(n.id, 1);
        double t = now - e[0];
        // Schedule per node: the line grows over [lo, lo+lineMs], then the pop runs over the next
        // popMs. For example, depth 3 with the defaults gives a line at 600–800 ms and a pop at
        // 800–1100 ms.
        double lo = (dpt - 1) * stepMs, gEnd = lo + lineMs, pop = gEnd + popMs;
        // Finished entries are removed here, so the emerging map drains lazily as nodes are drawn.
        if (t >= pop) { emerging.remove(n.id); emergeDepth.remove(n.id); emergeSounded.remove(n.id);
                        return new double[]{1, 1}; }
        double lf = Math.max(0, Math.min(1, (t - lo) / lineMs));
        double sc = RevealAnim.pop((t - gEnd) / popMs);
        // Set.add returns true only the first time, so each node plays its pop sound once per
        // emergence.
        if (sc > 0 && emergeSounded.add(n.id))
            Sounds.play(ModRegistry.NODE_POP, 0.8f + Math.min(0.6f, 0.07f * dpt), 0.6f);
        return new double[]{ lf, sc };
    }

    private boolean sockHidden(ResearchNode n) {
        refreshSockets();
        return sockHidden.containsKey(n.id);
    }

    /** Whether a done repeatable node's interval has passed, by world time. */
    boolean repReady(ResearchNode n) {
        if (!n.repeatable || working == null || !isDone(n)) return false;
        class_638 w = class_310.method_1551().field_1687;
        if (w == null) return false;
        long at = ClientData.TASKS.getOrDefault(ProgressData.repKey(working.id, n.id), 0L);
        if (at <= 0) return true;
        // Repeat time is stored as the world tick plus one, so that 0 can mean "no record";
        // subtracting 1 recovers the tick. Ready once repeatSeconds * 20 ticks have passed, e.g.
        // 60 s means 1200 ticks.
        return w.method_8510() - (at - 1) >= n.repeatSeconds * 20L;
    }
    /** Whole seconds until {@link #repReady}, rounded up. */
    int repSecondsLeft(ResearchNode n) {
        class_638 w = class_310.method_1551().field_1687;
        if (w == null || working == null || !n.repeatable) return 0;
        long at = ClientData.TASKS.getOrDefault(ProgressData.repKey(working.id, n.id), 0L);
        if (at <= 0) return 0;
        // Ticks left until ready, using the same tick-plus-one record as repReady.
        long left = n.repeatSeconds * 20L - (w.method_8510() - (at - 1));
        // Rounds up to whole seconds, e.g. 21 ticks left gives 2, and 1 tick left gives 1, so the
        // count only reaches 0 once the node is ready.
        return left <= 0 ? 0 : (int) ((left + 19) / 20);
    }
    /** 0..1 progress of the repeat interval; 1 when there is no record. */
    double repFrac(ResearchNode n) {
        class_638 w = class_310.method_1551().field_1687;
        if (w == null || working == null) return 1;
        long at = ClientData.TASKS.getOrDefault(ProgressData.repKey(working.id, n.id), 0L);
        if (at <= 0) return 1;
        // The divisor is at least 20 ticks, so a repeatSeconds of 0 cannot divide by zero.
        return UiFx.clamp01((w.method_8510() - (at - 1)) / Math.max(20.0, n.repeatSeconds * 20.0));
    }

    /** With socket auto-inventory on, opens the inventory for a socket node;
     *  the previous state comes back when it closes (see tickAnim). */
    private void openSocketInv(ResearchNode n) {
        if (!ClientConfig.get(ClientConfig.SOCKET_AUTO_INV) || popup != null) return;
        // The state from before the socket is saved only on first open, so chained sockets restore
        // the original.
        if (!socketInv) invBeforeSocket = invWant;
        socketInv = true;
        socketInvNode = n.id;
        invWant = true;
        barOpen = false;
    }
    private void closeSocketInv() {
        if (!socketInv) return;
        socketInv = false;
        socketInvNode = null;
        // In book mode the inventory is restored only for dev.
        invWant = invBeforeSocket && (!ClientData.bookMode || ClientData.dev);
    }

    private boolean socketClick(ResearchNode n) {
        int idx = socketIdx(n);
        if (idx < 0 || working == null || doneNow(n)) return false;
        boolean carrying = !field_2797.method_34255().method_7960();
        // Dev clicks with an empty cursor fall through to other handling instead of the socket.
        if (ClientData.dev && !carrying) return false;
        if (!isAvailable(n)) return false;
        // Removal is tried before insertion, so clicking a filled socket always takes the item
        // out, even when carrying one.
        if (socketFilled(n, idx)) {
            // take the item back out
            Platform.sendToServer(new Payloads.Socket(working.id, n.id, idx, true));
            Sounds.play(ModRegistry.UI_CLICK);
            return true;
        }
        if (carrying) {
            Platform.sendToServer(new Payloads.Socket(working.id, n.id, idx, false));
            Sounds.play(ModRegistry.UI_CLICK);
            return true;
        }
        openSocketInv(n);
        return true;
    }

}
