package com.ixrorex.cyanotype.client;
import com.ixrorex.cyanotype.data.CurrencyDefs;
import com.ixrorex.cyanotype.data.NodeTask;
import com.ixrorex.cyanotype.data.ResearchNode;
import com.ixrorex.cyanotype.data.ResearchTree;
import com.ixrorex.cyanotype.data.Reward;
import com.ixrorex.cyanotype.menu.ResearchMenu;
import com.ixrorex.cyanotype.network.Chunked;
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
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_465;

public class ResearchScreen extends class_465<ResearchMenu> {

    /** Copied nodes, kept across screens. */
    private static final List<class_2487> CLIP = new ArrayList<>();
    /** The tree currently being edited. Selection is keyed by node id. */
    private ResearchTree working;
    private boolean dirty = false;
    private final Deque<class_2487> undo = new ArrayDeque<>();
    private final Deque<class_2487> redo = new ArrayDeque<>();
    private final Set<String> selected = new HashSet<>();
    private double zoom = 1.0;
    private double panX = 0.0;
    private double panY = 0.0;
    private boolean invWant = true;
    private Tool tool = Tool.MOVE;

    private boolean pressWasSelected;
    private double lastMx;
    private double lastMy;
    private ResearchNode hoverNode;
    private ResearchNode linkFrom;
    private long lastClickMs;
    private String lastClickId;
    private Popup popup;
    /** Pinned node id; the favourite toggle prefers it over the hovered node. */
    private String pinnedId;
    private boolean camReturn;
    private RevealAnim anim;
    private String flashId;
    private String focusId;
    private long flashStart;

    @Override
    public boolean method_25404(int key, int scan, int mods) {
        // An open popup takes every key first, and a running reveal animation blocks all the
        // shortcuts below. Dev ctrl shortcuts are checked before the general switch, so ctrl+C
        // copies; the plain-key cases below test !ctrl and are skipped.
        if (popup != null) return popup.keyPressed(key, scan, mods);
        if (anim != null) return super.method_25404(key, scan, mods);
        boolean ctrl = method_25441(), shift = method_25442();
        // dev editor shortcuts
        if (ClientData.dev) {
            if (ctrl) switch (key) {
                case 86 -> { pasteAtCursor(shift); return true; } // ctrl+V at mouse
                case 67 -> { copySelection(); return true; }
                case 88 -> { copySelection(); deleteSelection(); return true; }
                case 68 -> { duplicateSelection(); return true; }
                case 65 -> { if (working != null) { selected.clear(); for (ResearchNode n : working.nodes) selected.add(n.id); } return true; }
                case 83 -> { saveTree(); return true; }
                case 90 -> { if (shift) redo(); else undo(); return true; }
                case 89 -> { redo(); return true; }
            }

            if (key == 256) { if (!selected.isEmpty()) { selected.clear(); return true; } }
            // shift+arrows nudge selection by 4px
            if (shift && !selected.isEmpty()) {
                int dx = key == 263 ? -4 : key == 262 ? 4 : 0, dy = key == 265 ? -4 : key == 264 ? 4 : 0;
                if (dx != 0 || dy != 0) {
                    // Each nudge pushes its own undo step, so holding the key fills the undo stack
                    // one entry per press.
                    pushUndo();
                    for (ResearchNode n : working.nodes) if (selected.contains(n.id)) { n.x += dx; n.y += dy; }
                    dirty = true;
                    return true;
                }
            }
        }
        // node search: ctrl+F or /
        if (working != null && ((ctrl && key == 70) || key == 47)) { openSearch(); return true; }
        // P toggles the favourite on the pinned node, or else on the hovered one
        if (working != null && !ctrl && key == 80 && favTarget() != null) { toggleFav(favTarget()); return true; }
        // link-to-item: the hovered slot's item becomes the linked item, then cycle to the first node using it
        if (Keys.LINK_ITEM.method_1417(key, scan)) {
            class_1735 hs = slotAt(lastMx, lastMy);
            class_1799 st = (hs != null) ? hs.method_7677() : class_1799.field_8037;
            if (!st.method_7960()) {
                LinkedItems.set(st);
                // The index is reset so that cycling starts from the first node that uses the new
                // item, not from where an earlier item's cycle stopped.
                LinkedItems.index = -1; // reset tree cycling
                if (!cycleLinked(+1)) Sounds.play(ModRegistry.UI_ERROR);
                return true;
            }
            // empty slot with an active link clears it (toggle off)
            if (LinkedItems.active()) { LinkedItems.clear(); return true; }
        }
        switch (key) {
            case 82, 268 -> { if (!ctrl) { resetView(); return true; } }
            case 67 -> { if (!ctrl) { collectAll(); return true; } }
            case 70 -> { if (!ctrl) { fitAll(); return true; } }
            case 77 -> { toggleFullscreen(); return true; }
            case 72, 290 -> { openHelp(); return true; }
            case 258 -> {
                if (LinkedItems.active() && cycleLinked(shift ? -1 : +1)) return true;
                // Tab cycles linked nodes only while a link is active and a match exists;
                // otherwise it toggles the inventory.
                setInv(!invWant); return true;
            }
            case 265 -> { panY += 40; return true; }
            case 264 -> { panY -= 40; return true; }
            case 263 -> { panX += 40; return true; }
            case 262 -> { panX -= 40; return true; }
            // This factor is 1/1.15, so one zoom-out exactly undoes one zoom-in around the same
            // centre point.
            case 45, 333 -> { zoomAt(vx() + vw() / 2.0, vy() + vh() / 2.0, 0.8695652173913044); return true; }
            case 61, 334 -> { zoomAt(vx() + vw() / 2.0, vy() + vh() / 2.0, 1.15); return true; }
        }
        if (!ctrl) switch (key) { // WASD pan
            case 87 -> { panY += 40; return true; }
            case 83 -> { panY -= 40; return true; }
            case 65 -> { panX += 40; return true; }
            case 68 -> { panX -= 40; return true; }
        }
        if (ClientData.dev) switch (key) { // tool hotkeys
            case 49 -> { setTool(Tool.MOVE); return true; }
            case 50 -> { setTool(Tool.LINK); return true; }
            case 51 -> { setTool(Tool.EDIT); return true; }
            case 52 -> { setTool(Tool.DELETE); return true; }
            case 53 -> { setTool(Tool.AUTO); return true; }
            case 54, 73 -> { setTool(Tool.IMAGE); return true; }
            case 78 -> { addNode(); return true; }
            case 88, 261 -> {
                if (!selected.isEmpty()) { deleteSelection(); return true; }
                if (hoverNode != null) { deleteNode(hoverNode); return true; }
            }
        }
        if ((key == 257 || key == 335) && hoverNode != null) { openPopup(new NodeDetailPopup(this, hoverNode)); return true; }
        return super.method_25404(key, scan, mods);
    }

    // IN-GAME TOOLS (dev only)

    private enum Tool { MOVE, LINK, EDIT, AUTO, DELETE, IMAGE }

    // tool clicks, branched on the active tool

    /** Toggle linking: select source, then target. Cycles are rejected. */
    private void onNodeClick(ResearchNode n) {
        if (!ClientData.dev) return;
        switch (tool) {
            case MOVE -> {
                // Ctrl-clicks return here, so they never count toward a double click.
                if (method_25441()) return;
                // clicking one of several selected nodes narrows the selection to it
                if (pressWasSelected && selected.size() > 1) { selected.clear(); selected.add(n.id); }
                long now = class_156.method_658();
                // The id is cleared after a double click so that a third quick click starts a new
                // pair instead of opening the popup again.
                if (n.id.equals(lastClickId) && now - lastClickMs < 350L) { // double click
                    lastClickId = null;
                    openPopup(new NodeDetailPopup(this, n));
                    return;
                }
                lastClickId = n.id;
                lastClickMs = now;
            }
            case LINK -> {
                if (linkFrom == null) { linkFrom = n; Sounds.play(ModRegistry.NODE_SELECT); return; }
                if (linkFrom != n) {
                    Sounds.play(ModRegistry.LINK_MAKE);
                    pushUndo();
                    // an existing link is removed; a new one is skipped if it would close a cycle
                    if (n.parents.contains(linkFrom.id)) n.parents.remove(linkFrom.id);
                    else if (!reaches(linkFrom, n)) n.parents.add(linkFrom.id);
                    // Nodes' parent lists changed, so the tree is told through touch().
                    working.touch();
                    dirty = true;
                }
                linkFrom = null;
            }
            case EDIT -> openPopup(new NodeEditPopup(this, n));
            case AUTO -> {
                if (working != null && !isDone(n)) {
                    Sounds.play(ModRegistry.NODE_POP, 1.4f, 0.6f);
                    Platform.sendToServer(new Payloads.ForceComplete(working.id, n.id));
                }
            }
            case DELETE -> { Sounds.play(ModRegistry.NODE_DELETE); deleteNode(n); }
            default -> { }
        }
    }

    private void deleteNode(ResearchNode n) {
        pushUndo();
        working.nodes.remove(n);
        // Links from the remaining nodes to the deleted id are removed, so no parent id is left
        // dangling.
        for (ResearchNode o : working.nodes) o.parents.remove(n.id);
        working.touch();
        selected.remove(n.id);
        dirty = true;
        hoverNode = null;
        Sounds.play(ModRegistry.UI_CLOSE);
    }

    private void deleteSelection() {
        if (working == null || selected.isEmpty()) return;
        pushUndo();
        working.nodes.removeIf(n -> selected.contains(n.id));
        for (ResearchNode o : working.nodes) o.parents.removeIf(selected::contains);
        working.touch();
        selected.clear();
        dirty = true;
        hoverNode = null;
        Sounds.play(ModRegistry.UI_CLOSE);
    }

    /** True if {@code target} is {@code from} itself or one of its ancestors. */
    boolean reaches(ResearchNode from, ResearchNode target) {
        Deque<ResearchNode> st = new ArrayDeque<>();
        Set<String> seen = new HashSet<>();
        // Walks upward through parents from `from`. A link from `from` to `target` would close a
        // cycle exactly when `target` is found here. The target test comes before the seen check,
        // and seen stops loops in a tree that already holds a cycle. Parent ids with no node are
        // skipped.
        st.push(from);
        while (!st.isEmpty()) {
            ResearchNode c = st.pop();
            if (c == target) return true;
            if (!seen.add(c.id)) continue;
            for (String p : c.parents) {
                ResearchNode pn = working.node(p);
                if (pn != null) st.push(pn);
            }
        }
        return false;
    }

    private void addNode() {
        if (working == null || anim != null) return;
        pushUndo();
        Sounds.play(ModRegistry.NODE_PLACE);
        int i = 1;
        String id;
        // Ids of completed nodes are also skipped, so a new node never takes over the progress of
        // a deleted one.
        do { id = "node_" + (i++); } while (working.node(id) != null || done().contains(id));
        ResearchNode n = new ResearchNode(id);
        n.title = "New node";
        int[] spot = freeSpot();
        n.x = spot[0]; n.y = spot[1];
        // give the node the tree's currency cost and reward, if the tree has a known currency
        if (working.currency != null && !working.currency.isEmpty()
                && CurrencyDefs.get(working.currency) != null) {
            if (working.curCost > 0) {
                NodeTask t = new NodeTask("currency");
                t.args.add(working.currency); t.args.add(String.valueOf(working.curCost)); t.args.add("spend");
                n.tasks.add(t);
            }
            if (working.curReward > 0)
                n.rewards.add(new Reward(Reward.Kind.CURRENCY, working.currency, String.valueOf(working.curReward)));
        }
        working.nodes.add(n);
        selected.clear(); selected.add(n.id);
        relax();
    }

    /** First spot on rings around the origin (the root) that isn't on top of an existing node. */
    private int[] freeSpot() {
        // Ring k has radius 72 + 52k and about one slot per 46 units of circumference, with at
        // least 6. For k = 0, r = 72 gives floor(452.4 / 46) = 9 slots. Slots start at angle -π/2.
        // A slot is free when it is at least 40 from every node.
        for (int k = 0; k < 40; k++) {
            double r = 72 + 52 * k;
            int ring = Math.max(6, (int) Math.floor(2 * Math.PI * r / 46.0));
            for (int i = 0; i < ring; i++) {
                double ang = -Math.PI / 2 + 2 * Math.PI * i / ring;
                int x = snap(Math.cos(ang) * r), y = snap(Math.sin(ang) * r);
                boolean free = true;
                for (ResearchNode o : working.nodes)
                    if (Math.hypot(o.x - x, o.y - y) < 40.0) { free = false; break; }
                if (free) return new int[] { x, y };
            }
        }
        // After 40 full rings this fallback is returned without any overlap check.
        return new int[] { 0, -72 };
    }

    /** Keep nodes from overlapping and from crowding the origin point. */
    private void relax() {
        List<ResearchNode> ns = working.nodes;
        // At most 60 passes; the loop stops early after a pass that moved nothing. Snapping can
        // leave pairs slightly off the target spacing.
        for (int it = 0; it < 60; it++) {
            boolean changed = false;
            for (ResearchNode n : ns) {
                double d = Math.hypot(n.x, n.y);
                if (d < 41.0) {
                    // push radially out of the core
                    double ux = d == 0 ? 0 : n.x / d, uy = d == 0 ? -1 : n.y / d;
                    // Nodes closer than 41 to the origin move out to radius 44. A node exactly at
                    // the origin goes straight to (0, -44).
                    n.x = snap(ux * 44.0); n.y = snap(uy * 44.0); changed = true;
                }
            }
            for (int i = 0; i < ns.size(); i++) for (int j = i + 1; j < ns.size(); j++) {
                ResearchNode a = ns.get(i), b = ns.get(j);
                double dx = b.x - a.x, dy = b.y - a.y, d = Math.hypot(dx, dy);
                // Pairs closer than 37 are set 40 apart about their midpoint. Coincident nodes
                // separate along the x axis.
                if (d >= 37.0) continue;
                double mx = (a.x + b.x) / 2.0, my = (a.y + b.y) / 2.0;
                double ux = d == 0 ? 1 : dx / d, uy = d == 0 ? 0 : dy / d;
                a.x = snap(mx - ux * 40.0 / 2);
                a.y = snap(my - uy * 40.0 / 2);
                b.x = snap(mx + ux * 40.0 / 2);
                b.y = snap(my + uy * 40.0 / 2);
                changed = true;
            }
            if (!changed) break;
        }
        // Set even when nothing moved, since every caller has just changed the tree.
        dirty = true;
    }

    private double focusZoom = 1;

    /** Nodes search may list: only the visible ones. */
    List<ResearchNode> searchableNodes() {
        List<ResearchNode> out = new ArrayList<>();
        if (working == null) return out;
        for (ResearchNode n : working.nodes) if (nodeVisible(n)) out.add(n);
        return out;
    }

    /** Display state for a search row's state dot. */
    String stateOf(ResearchNode n) {
        if (isDone(n)) return "done";
        if (!isAvailable(n)) return "locked";
        return affordable(n) ? "ready" : "available";
    }

    // cache of favourited node ids, rebuilt when Pins.version changes or the tree switches
    private int favVersion = -1;
    private String favTree;
    private final Set<String> favSet = new HashSet<>();

    private void openSearch() {
        if (working == null || anim != null) return;
        Sounds.play(ModRegistry.UI_CLICK);
        openPopup(new SearchPopup(this));
    }

    boolean isFav(ResearchNode n) {
        if (working == null) return false;
        // The cache is rebuilt when Pins.version moves or another tree is shown. Toggling through
        // Pins is expected to change that version.
        if (favVersion != Pins.version || !working.id.equals(favTree)) {
            favVersion = Pins.version; favTree = working.id; favSet.clear();
            for (ResearchNode o : working.nodes) if (Pins.has(working.id, o.id)) favSet.add(o.id);
        }
        return favSet.contains(n.id);
    }

    void toggleFav(ResearchNode n) {
        if (working == null || n == null) return;
        boolean on = Pins.toggle(working.id, n.id);
        Sounds.play(on ? ModRegistry.NODE_SELECT : ModRegistry.UI_CLOSE, on ? 1.3f : 0.9f, 0.7f);
    }

    /** Glide the camera to centre this node and flash it. */
    void focusNode(ResearchNode n) {
        if (working == null || n == null) return;
        focusId = n.id;
        // Focusing never zooms out, and it zooms in to at least 0.85.
        focusZoom = Math.max(zoom, 0.85);
        flashId = n.id; flashStart = class_156.method_658();
        camReturn = false;
    }

    private boolean linkedCycle = false;

    private void tickFocus(double dt) {
        // one-shot: restart linked-item cycling from the first match
        if (linkedCycle && anim == null && LinkedItems.active()) {
            // The flag is cleared before cycling, so this runs once per request.
            linkedCycle = false;
            LinkedItems.index = -1;
            cycleLinked(+1);
        }
        // apply a focus request parked by LinkedItems once this tree is shown
        if (LinkedItems.focusTree != null && anim == null && working != null
                && working.id.equals(LinkedItems.focusTree)) {
            ResearchNode ln = working.node(LinkedItems.focusNode);
            LinkedItems.focusNode = null;
            LinkedItems.focusTree = null;
            if (ln != null) focusNode(ln);
        }
        if (focusId == null) return;
        ResearchNode n = (working == null) ? null : working.node(focusId);
        // only glide while no reveal animation runs
        if (n == null || anim != null) { focusId = null; return; }
        // Exponential easing that does not depend on frame rate. At dt = 1/60, kk ≈ 0.125, so
        // about 12.5% of the remaining gap closes each frame.
        double kk = 1 - Math.exp(-dt * 8);
        zoom += (focusZoom - zoom) * kk;
        // A pan of -x·zoom puts the node at the viewport centre. The target is recomputed each
        // frame because zoom is still easing.
        double tx = -n.x * zoom;
        double ty = -n.y * zoom;
        panX += (tx - panX) * kk;
        panY += (ty - panY) * kk;
        // The glide ends within 0.6 of the pan target and 0.01 of the zoom target, so it does not
        // creep forever.
        if (Math.abs(tx - panX) < 0.6 && Math.abs(ty - panY) < 0.6 && Math.abs(focusZoom - zoom) < 0.01)
            focusId = null;
    }

    // the pinned node wins over the hovered one
    private ResearchNode favTarget() {
        if (working == null) return null;
        ResearchNode n = pinnedId != null ? working.node(pinnedId) : null;
        return n != null ? n : hoverNode;
    }

    // -- Clipboard, undo/redo, save ----------------------------------------

    private void copySelection() {
        if (working == null || selected.isEmpty()) return;
        CLIP.clear();
        for (ResearchNode n : working.nodes) if (selected.contains(n.id)) CLIP.add(n.toTag());
    }

    /** Ctrl+V under the cursor. Plain paste is disconnected; shift+ctrl+V wires each pasted root
     *  to the node it was copied from. */
    private void pasteAtCursor(boolean asChild) {
        // With the mouse outside the viewport, the paste lands at the world point under the view
        // centre.
        double wx = inViewport(lastMx, lastMy) ? (lastMx - cx()) / zoom : -panX / zoom;
        double wy = inViewport(lastMx, lastMy) ? (lastMy - cy()) / zoom : -panY / zoom;
        paste(wx, wy, false, asChild);
    }

    /**
     * Duplicating overwrites the shared clipboard with the current selection.
     */
    private void duplicateSelection() { copySelection(); paste(0, 0, true, false); }

    /**
     * Instantiate the clipboard. Ids get a fresh numeric suffix, from _2 up, until unique.
     * Internal links resolve; external ones drop. Roots are disconnected unless {@code asChild},
     * in which case they link to the node they were copied from.
     */
    private void paste(double wx, double wy, boolean offsetMode, boolean asChild) {
        if (CLIP.isEmpty() || working == null) return;
        pushUndo();
        // The clipboard centroid is the anchor. Pasted nodes keep their offsets from it around
        // (wx, wy).
        double cx0 = 0, cy0 = 0;
        for (class_2487 t : CLIP) { cx0 += t.method_10550("x"); cy0 += t.method_10550("y"); }
        cx0 /= CLIP.size(); cy0 /= CLIP.size();
        Map<String, String> map = new HashMap<>(), origin = new HashMap<>();
        Set<String> reserved = new HashSet<>(); // handed out this paste; not in working.nodes yet
        List<ResearchNode> created = new ArrayList<>();
        for (class_2487 t : CLIP) {
            ResearchNode n = ResearchNode.fromTag(t);
            // A trailing _number is stripped first. Copying "a_3" tries a_2, a_3 and so on, rather
            // than a_3_2.
            String base = n.id.replaceAll("_\\d+$", "");
            int i = 2;
            // Reserved ids stop two clipboard entries from getting the same new id in one paste.
            // Ids of completed nodes are skipped too.
            while (working.node(base + "_" + i) != null || reserved.contains(base + "_" + i)
                    || done().contains(base + "_" + i)) i++;
            String old = n.id; n.id = base + "_" + i;
            reserved.add(n.id); map.put(old, n.id); origin.put(n.id, old); created.add(n);
        }
        selected.clear();
        for (ResearchNode n : created) {
            List<String> ps = new ArrayList<>();
            // Parents are remapped through old→new ids, so links inside the clipboard point at the
            // copies.
            for (String p : n.parents) if (map.containsKey(p)) ps.add(map.get(p));
            if (asChild && ps.isEmpty()) { // wire a root to the node it was copied from
                String src = origin.get(n.id);
                // The source may have been deleted since copying; the root then stays unlinked.
                if (src != null && working.node(src) != null) ps.add(src);
            }
            n.parents = ps; // links to nodes outside the clipboard are dropped
            // Offset mode (duplicate) ignores wx/wy and shifts each copy by 28 from its own spot.
            n.x = offsetMode ? n.x + 28 : snap(wx + (n.x - cx0));
            n.y = offsetMode ? n.y + 28 : snap(wy + (n.y - cy0));
            working.nodes.add(n); selected.add(n.id);
        }
        relax();
    }

    private void undo() {
        // The current tree goes onto the opposite stack before it is replaced. The rebuilt tree
        // has new node objects, so linkFrom and hoverNode, which point at old objects, are cleared
        // and the selection is pruned to ids that still exist.
        class_2487 t = undo.poll(); if (t == null || working == null) return;
        redo.push(working.toTag());
        working = ResearchTree.fromTag(t); dirty = true; linkFrom = null; hoverNode = null;
        selected.removeIf(id -> working.node(id) == null);
    }

    private void redo() {
        class_2487 t = redo.poll(); if (t == null || working == null) return;
        undo.push(working.toTag());
        working = ResearchTree.fromTag(t); dirty = true; linkFrom = null; hoverNode = null;
        selected.removeIf(id -> working.node(id) == null);
    }

    private void saveTree() {
        if (working == null || !dirty) return;
        // dirty is cleared as soon as the tree is sent, without waiting for the server.
        Chunked.toServer(1, working.toTag());
        dirty = false;
    }
}
