/*
 * Builds, measures and draws the detail panel for one research node inside a popup, with footer
 * buttons to research, close and, in dev mode, edit or reset the node. A single routine, flow,
 * does both jobs: called with a null graphics object it only adds up heights, which prefH and
 * layout use for sizing and scroll range, and with a real one it also draws at the scrolled
 * position. While drawing, it records the screen rectangle and task index of each clickable CHECK
 * task button. mouseClicked tests those rectangles before falling back to the base popup handling.
 * Nodes the host reports as masked take a shorter path that reveals only a locked placeholder.
 */
package com.ixrorex.cyanotype.client;

import com.ixrorex.cyanotype.Cyanotype;
import com.ixrorex.cyanotype.block.ResearchStationBE;
import com.ixrorex.cyanotype.data.CrossRef;
import com.ixrorex.cyanotype.data.Currencies;
import com.ixrorex.cyanotype.data.CurrencyDefs;
import com.ixrorex.cyanotype.data.ItemCost;
import com.ixrorex.cyanotype.data.MachineRes;
import com.ixrorex.cyanotype.data.NodeTask;
import com.ixrorex.cyanotype.data.ResearchNode;
import com.ixrorex.cyanotype.data.ResearchTree;
import com.ixrorex.cyanotype.data.Restriction;
import com.ixrorex.cyanotype.data.Reward;
import com.ixrorex.cyanotype.data.SourceDefs;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_156;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_5481;

/**
 * Node detail popup. Mouse clicks are routed manually for the embedded task CHECK buttons.
 */
class NodeDetailPopup extends Popup {
    /**
     * The node shown for the popup's whole life; editing does not change it in place but replaces
     * this popup with an edit popup.
     */
    private final ResearchNode node;
    private UiButton bResearch;
    private UiButton bClose;
    private UiButton bEdit;
    private UiButton bReset;

    NodeDetailPopup(ResearchScreen host, ResearchNode node) {
        super(host, host.trq("gui.cyanotype.research"));
        this.node = node;
    }

    @Override int prefW() { return 400; }
    @Override String helpSection() { return "canvas"; }
    /**
     * Measures content at the preferred width minus 16, then adds fixed allowances of 28 + 8 + 32
     * (footer) + 6 = 74; for example, 200 pixels of content gives a preferred height of 274.
     */
    @Override int prefH() { return flow(null, 0, 0, prefW() - 16) + 28 + 8 + footerH() + 6; }
    @Override boolean expandable() { return true; }
    @Override int footerH() { return 32; }

    @Override
    void build() {
        // The label is a supplier, so the text switches to the done status as soon as the host
        // reports the node done, without rebuilding the button.
        bResearch = new UiButton(0, 0, 120, 20, null, null, () -> host.sendResearch(node))
                .label(() -> host.trq(host.doneNow(node)
                        ? "gui.cyanotype.status_done" : "gui.cyanotype.do_research"))
                .silent();
        bClose = new UiButton(0, 0, 80, 20, null, null, this::close)
                .label(() -> class_2561.method_43471("gui.cyanotype.close")).silent();
        fixed.add(bResearch);
        fixed.add(bClose);
        // The edit and reset buttons exist only in dev mode; otherwise their fields stay null,
        // which is why layout and renderContent null-check them.
        if (ClientData.dev) {
            bEdit = new UiButton(0, 0, 80, 20, null, null, () -> {
                host.closePopup();
                host.openPopup(new NodeEditPopup(host, node));
            }).label(() -> class_2561.method_43471("gui.cyanotype.tool_edit"));
            fixed.add(bEdit);
            bReset = new UiButton(0, 0, 20, 20, "icon_reset",
                    class_2561.method_43471("gui.cyanotype.reset_node.tip"), () -> host.resetNode(node));
            fixed.add(bReset);
        }
    }

    @Override
    void layout() {
        // All footer buttons sit 30 above the bottom edge. Close starts 14 in, edit follows at 98
        // (14 + 80 + 4) and reset at 182 (98 + 80 + 4), while the 120-wide research button is
        // right-aligned with the same 14 margin (w - 134).
        bResearch.method_48229(x + w - 134, y + h - 30);
        bClose.method_48229(x + 14, y + h - 30);
        if (bEdit != null) bEdit.method_48229(x + 98, y + h - 30);
        if (bReset != null) bReset.method_48229(x + 182, y + h - 30);
        // Re-measures at the current content width so the scroll range follows any resize.
        contentHeight = flow(null, 0, 0, cw());
    }

    @Override
    boolean mouseClicked(double mx, double my, int btn) {
        // CHECK clicks are only tried for the left button within the content's vertical band. The
        // stored rectangles already include the scroll offset because they were recorded during
        // drawing at cy() - scroll.
        if (btn == 0 && my >= cy() && my < cy() + ch() && clickCheck(mx, my)) return true;
        return super.mouseClicked(mx, my, btn);
    }

    private boolean affordable() {
        return host.requirementsMet(node);
    }

    @Override
    void renderContent(class_332 g, int mx, int my, float pt) {
        // Enable state is recomputed every frame before drawing: research needs the node to be not
        // done, available and affordable.
        bResearch.field_22763 = !host.doneNow(node) && host.isAvailable(node) && affordable();
        if (bReset != null) bReset.field_22763 = true;
        flow(g, cx(), cy() - scroll, cw());
    }

    /** Layout and measure pass; also draws when g is non-null. Returns the content height. */
    int flow(class_332 g, int left, int top, int width) {
        // Content is inset 10 on each side, so wrapped text gets width - 20. checkRects is cleared
        // only on a drawing pass, so measuring passes from prefH or layout keep the rectangles
        // from the last frame.
        int yy = top + 6;
        left += 10;
        int tw = width - 20;
        boolean done = host.doneNow(node);
        boolean avail = host.isAvailable(node);
        if (g != null) checkRects.clear();
        // The masked path returns early; on a drawing pass checkRects was already cleared above,
        // so no stale CHECK buttons stay clickable.
        if (host.masked(node)) return flowMasked(g, left, top, width);

        if (g != null) {
            // Sprite state priority is done, then available (split into ready when affordable,
            // else available), then locked, giving names such as node_<shape>_ready.
            String sprite = "node_" + node.shape.id + "_"
                    + (done ? "done" : avail ? (affordable() ? "ready" : "available") : "locked");
            int size = node.shape.size;
            g.method_51448().method_22903();
            g.method_51448().method_46416(left, yy, 0);
            // Scaling by 48/size makes the shape sprite fill a 48-unit square whatever its native
            // size; the item icon is then drawn from the sprite's centre at 0.8 scale with a -8
            // offset, which centres a 16-unit icon.
            g.method_51448().method_22905(48f / size, 48f / size, 1);
            g.method_52706(Cyanotype.id(sprite), 0, 0, size, size);
            g.method_51448().method_46416(size / 2f, size / 2f, 0);
            g.method_51448().method_22905(0.8f, 0.8f, 1);
            g.method_51427(node.iconStack(), -8, -8);
            g.method_51448().method_22909();

            g.method_51448().method_22903();
            g.method_51448().method_46416(left + 58, yy + 4, 0);
            g.method_51448().method_22905(1.4f, 1.4f, 1);
            // Hidden text shows question marks in the mystery colour; otherwise the title is used,
            // falling back to the id when the title is empty.
            g.method_51439(font, class_2561.method_43470(host.textHidden(node) ? "?????????"
                    : (node.title.isEmpty() ? node.id : node.title)), 0, 0,
                    host.textHidden(node) ? UiFx.MYSTERY : UiFx.WHITE, true);
            g.method_51448().method_22909();
            class_2561 st = done ? host.trq("gui.cyanotype.status_done")
                    : avail ? host.trq("gui.cyanotype.status_click")
                    : class_2561.method_43471("gui.cyanotype.status_locked");
            g.method_51439(font, st, left + 58, yy + 24,
                    done ? UiFx.GREEN : avail ? UiFx.RED : UiFx.DIM, false);
            // A repeatable node shows a countdown only while seconds remain and the node is done,
            // otherwise the repeat interval. In dev mode it moves down 11 because the id line
            // takes yy + 36.
            if (node.repeatable) {
                int secondsLeft = host.repSecondsLeft(node);
                class_2561 rep = secondsLeft > 0 && host.isDone(node)
                        ? class_2561.method_43469("gui.cyanotype.repeat_in", secondsLeft)
                        : class_2561.method_43469("gui.cyanotype.repeat_info", node.repeatSeconds);
                g.method_51439(font, rep, left + 58, yy + 36 + (ClientData.dev ? 11 : 0),
                        secondsLeft > 0 && host.isDone(node) ? UiFx.CY3 : UiFx.DIM, false);
            }
            if (ClientData.dev) {
                g.method_51433(font, "id: " + node.id, left + 58, yy + 36, UiFx.DIM, false);
            }
        }
        // The header block always reserves 58 pixels, whether drawn or only measured, so both
        // passes stay aligned.
        yy += 58;

        // The description wraps to the text width at 11 pixels per line, plus a 6-pixel gap, and
        // is skipped entirely when the host hides the node's text.
        if (!node.description.isEmpty() && !host.textHidden(node)) {
            List<class_5481> lines = font.method_1728(Fmt.parse(node.description), tw);
            for (class_5481 l : lines) {
                if (g != null) g.method_51430(font, l, left, yy, UiFx.TEXT_SOFT, false);
                yy += 11;
            }
            yy += 6;
        }

        // The requirements header appears when there are item costs, XP or tasks, but task rows
        // are added after this block and only when a tree is active.
        if (!node.costs.isEmpty() || node.xpLevels > 0 || !node.tasks.isEmpty()) {
            if (g != null) {
                g.method_25294(left, yy, left + tw, yy + 1, UiFx.N3);
                g.method_51439(font, class_2561.method_43471("gui.cyanotype.requirements"),
                        left, yy + 5, UiFx.CY4, false);
            }
            yy += 18;
            class_1657 player = class_310.method_1551().field_1724;
            for (ItemCost c : node.costs) {
                // A missing player counts as holding nothing. The shown count is capped at the
                // requirement, so holding 5 of a cost of 3 reads 3/3, and a done node always shows
                // the full count.
                int have = player == null ? 0 : c.countIn(player.method_31548());
                boolean ok = done || have >= c.count;
                if (g != null) {
                    g.method_25294(left, yy - 1, left + 18, yy + 17, UiFx.N0);
                    g.method_49601(left, yy - 1, 18, 18, ok ? UiFx.CY2 : UiFx.BAD);
                    class_1799 ds = c.displayStack(class_156.method_658());
                    g.method_51427(ds, left + 1, yy);
                    g.method_51439(font, class_2561.method_43470((done ? c.count : Math.min(have, c.count)) + "/" + c.count + "  ")
                            .method_10852(c.displayName()), left + 26, yy + 5, ok ? UiFx.CY3 : UiFx.RED, false);
                }
                yy += 22;
            }
            if (node.xpLevels > 0) {
                // The XP row is satisfied when the node is done, when the player passes
                // method_7337, or when field_7520 is at least xpLevels.
                boolean ok = done || player != null && (player.method_7337() || player.field_7520 >= node.xpLevels);
                if (g != null) {
                    g.method_25294(left, yy - 1, left + 18, yy + 17, UiFx.N0);
                    g.method_49601(left, yy - 1, 18, 18, ok ? UiFx.CY2 : UiFx.BAD);
                    g.method_51427(new class_1799(class_1802.field_8287), left + 1, yy);
                    g.method_51439(font, class_2561.method_43469("gui.cyanotype.xp", node.xpLevels),
                            left + 26, yy + 5, ok ? UiFx.CY3 : UiFx.RED, false);
                }
                yy += 22;
            }
        }
        // With no active tree, task rows are neither drawn nor measured.
        ResearchTree tr = host.activeTree();
        if (tr != null) {
            for (int i = 0; i < node.tasks.size(); i++) {
                NodeTask tk = node.tasks.get(i);
                boolean ok = done || TaskUi.ok(tr, node, i);
                String prog = done ? "" : TaskUi.progress(tr, node, i);
                if (g != null) {
                    g.method_25294(left, yy - 1, left + 18, yy + 17, UiFx.N0);
                    g.method_49601(left, yy - 1, 18, 18, ok ? UiFx.GREEN : UiFx.BAD);
                    NodeTask.Kind kind = tk.kind();
                    TaskUi.drawIcon(g, tk, left + 1, yy);
                    class_2561 line = prog.isEmpty() ? TaskUi.label(tk)
                            : TaskUi.label(tk).method_27661().method_10852(class_2561.method_43470("  " + prog));
                    // A CHECK button appears only for an unmet CHECK task on an available node
                    // that is not done; the text then wraps 64 narrower, leaving room for the
                    // 60-wide button and a gap of 4.
                    boolean check = kind == NodeTask.Kind.CHECK && !ok && !done && avail;
                    int ly = yy + 5;
                    for (class_5481 l : font.method_1728(line, tw - 26 - (check ? 64 : 0))) {
                        g.method_51430(font, l, left + 26, ly, ok ? UiFx.GREEN : UiFx.RED, false);
                        ly += 11;
                    }
                    if (check) {
                        int bx = left + tw - 60, by = yy - 1;
                        g.method_52706(UiButton.BTN, bx, by, 60, 18);
                        class_2561 cl = class_2561.method_43471("gui.cyanotype.check_click");
                        g.method_51439(font, cl, bx + (60 - font.method_27525(cl)) / 2, by + 5, UiFx.LINE_WHITE, false);
                        // Each entry stores x, y, width, height and the task index that clickCheck
                        // passes to sendCheck.
                        checkRects.add(new int[]{bx, by, 60, 18, i});
                    }
                }
                // Recomputes kind, check and the label outside the drawing branch so measuring
                // passes get the same wrap count as drawing. This must match the branch above, or
                // the measured and drawn heights diverge.
                NodeTask.Kind kind = tk.kind();
                boolean check = kind == NodeTask.Kind.CHECK && !ok && !done && avail;
                class_2561 line = prog.isEmpty() ? TaskUi.label(tk)
                        : TaskUi.label(tk).method_27661().method_10852(class_2561.method_43470("  " + prog));
                int nl = font.method_1728(line, tw - 26 - (check ? 64 : 0)).size();
                // Rows are at least 22 high and grow by 11 per wrapped line beyond one: one line
                // gives 22, three lines give 44.
                yy += Math.max(22, nl * 11 + 11);
            }
        }

        // Machine resources are read from the host's station block entity; when none is found,
        // every stored amount counts as zero.
        if (MachineInfo.hasMachineCost(node)) {
            if (g != null) {
                g.method_25294(left, yy, left + tw, yy + 1, UiFx.N3);
                g.method_51439(font, class_2561.method_43471("gui.cyanotype.machine_section"),
                        left, yy + 5, UiFx.DANGER_SOFT, false);
            }
            yy += 18;
            ResearchStationBE mbe = MachineInfo.be(host);
            int fe = MachineInfo.energyCost(node);
            if (fe > 0) {
                int stored = mbe == null ? 0 : mbe.energy.getEnergyStored();
                yy = text(g, class_2561.method_43469("gui.cyanotype.machine_spends_fe",
                        MachineInfo.fmt(fe), MachineInfo.fmt(stored)),
                        left, yy, tw, !done && stored < fe ? UiFx.RED : UiFx.GREEN) + 2;
            }
            // Fluid and source cost entries are arrays of [pattern or id String, Integer amount],
            // and the casts rely on that shape.
            for (Object[] fc : MachineInfo.fluidCosts(node)) {
                String pat = (String) fc[0];
                int need = (Integer) fc[1];
                int stored = mbe == null ? 0 : MachineRes.fluid(mbe, pat);
                yy = text(g, class_2561.method_43469("gui.cyanotype.machine_spends_fluid",
                        MachineInfo.fmt(need), MachineInfo.fluidName(pat), MachineInfo.fmt(stored)),
                        left, yy, tw, !done && stored < need ? UiFx.RED : UiFx.GREEN) + 2;
            }
            for (Object[] sc : MachineInfo.sourceCosts(node)) {
                SourceDefs.Def d = SourceDefs.get((String) sc[0]);
                int need = (Integer) sc[1];
                int stored = mbe == null ? 0 : mbe.sources.get(d.id());
                yy = text(g, class_2561.method_43469("gui.cyanotype.machine_spends_source",
                        MachineInfo.fmt(need), d.name(), MachineInfo.fmt(stored)),
                        left, yy, tw, !done && stored < need ? UiFx.RED : UiFx.GREEN) + 2;
            }
            for (Object[] cc : MachineInfo.currencyCosts(node)) {
                CurrencyDefs.Def d = CurrencyDefs.get((String) cc[0]);
                int need = (Integer) cc[1];
                // Currency balances come from the local player rather than the station, and are
                // held as long so large balances compare correctly against the int need.
                long have = class_310.method_1551().field_1724 == null ? 0L
                        : Currencies.get(class_310.method_1551().field_1724, d.id());
                yy = text(g, class_2561.method_43469("gui.cyanotype.machine_spends_currency",
                        MachineInfo.fmt(need), d.name(), MachineInfo.fmt(have)),
                        left, yy, tw, !done && have < need ? UiFx.RED : UiFx.GREEN) + 2;
            }
            yy += 4;
        }

        if (!node.locks.isEmpty()) {
            if (g != null) {
                g.method_25294(left, yy, left + tw, yy + 1, UiFx.N3);
                g.method_51439(font, class_2561.method_43471("gui.cyanotype.unlocks_crafting"),
                        left, yy + 5, UiFx.PU_SOFT2, false);
            }
            yy += 18;
            int shown = 0;
            for (int li = 0; li < node.locks.size(); li++) {
                String pat = node.locks.get(li);
                // At most 8 lock patterns are listed. The ninth triggers a +N line with N = size -
                // 8 and stops, so 11 locks give 8 rows plus +3.
                if (shown++ >= 8) {
                    yy = text(g, class_2561.method_43470("+" + (node.locks.size() - 8)), left, yy, tw, UiFx.GRAY);
                    break;
                }
                // Tag patterns starting with # and namespace wildcards ending in :* are shown raw;
                // anything else is resolved to an item display name.
                String nm = pat.startsWith("#") || pat.endsWith(":*") ? pat
                        : new ItemCost(pat, 1).displayName().getString();
                StringBuilder fl = new StringBuilder();
                // Restriction.ALL and Restriction.KEYS are used as parallel arrays, and each flag
                // set in this lock's mask adds its translated name, comma-separated.
                for (int i = 0; i < Restriction.ALL.length; i++)
                    if (Restriction.has(node.lockMask(li), Restriction.ALL[i]))
                        fl.append(fl.length() > 0 ? ", " : "")
                                .append(class_2561.method_43471("restriction.cyanotype." + Restriction.KEYS[i]).getString());
                yy = text(g, class_2561.method_43470("• " + nm + ": " + fl), left, yy, tw, UiFx.TEXT_SOFT) + 2;
            }
            yy += 4;
        }

        if (!node.rewards.isEmpty()) {
            // The rewards header is drawn only if at least one reward will be listed; dev mode
            // lists all of them.
            boolean any = false;
            for (Reward r : node.rewards)
                if (ClientData.dev || visibleToPlayer(r)) { any = true; break; }
            if (any) {
                if (g != null) {
                    g.method_25294(left, yy, left + tw, yy + 1, UiFx.N3);
                    g.method_51439(font, class_2561.method_43471("gui.cyanotype.rewards"),
                            left, yy + 5, UiFx.RED, false);
                }
                yy += 18;
                for (Reward r : node.rewards) {
                    if (!ClientData.dev && !visibleToPlayer(r)) continue;
                    yy = rewardRow(g, r, left, yy, tw, 0);
                }
            }
        }

        ResearchTree t = host.activeTree();
        if (t != null) {
            StringBuilder req = new StringBuilder();
            // Each parent id is looked up in the active tree first, then as a cross-tree reference
            // prefixed with that tree's title; parents that resolve neither way are left out of
            // the list.
            for (String pid : node.parents) {
                ResearchNode pn = t.node(pid);
                String pre = "";
                if (pn == null && CrossRef.isRef(pid)) {
                    pn = ClientData.refNode(pid);
                    pre = ClientData.refTreeTitle(pid) + " › ";
                }
                if (pn != null) req.append(req.length() > 0 ? ", " : "").append(pre)
                        .append(pn.title.isEmpty() ? pn.id : pn.title);
            }
            StringBuilder unl = new StringBuilder();
            // The unlocks list combines children in this tree (filtered by nodeShown unless in dev
            // mode) with nodes in other trees that name this node's cross reference as a parent.
            for (ResearchNode n : t.nodes)
                if (n.parents.contains(node.id) && (ClientData.dev || host.nodeShown(n)))
                    unl.append(unl.length() > 0 ? ", " : "").append(n.title.isEmpty() ? n.id : n.title);
            yy += 4;
            for (ResearchTree ot : ClientData.TREES.values()) {
                if (ot == t) continue;
                String me = CrossRef.make(t.id, node.id);
                for (ResearchNode n : ot.nodes)
                    if (n.parents.contains(me))
                        unl.append(unl.length() > 0 ? ", " : "").append(ot.title.isEmpty() ? ot.id : ot.title)
                                .append(" › ").append(n.title.isEmpty() ? n.id : n.title);
            }
            if (req.length() > 0) {
                int valid = 0;
                for (String pid : node.parents)
                    if (t.node(pid) != null || ClientData.refNode(pid) != null) valid++;
                // With zero or one resolvable parent, all of them are needed; otherwise the tree
                // decides from the done set. When fewer are needed than exist, the requires_n form
                // receives the needed count, the total and the list instead of just the list.
                int need = valid <= 1 ? valid : t.needed(node, valid, host.doneSet());
                yy = text(g, class_2561.method_43469(need < valid ? "gui.cyanotype.requires_n"
                        : "gui.cyanotype.requires", need < valid ? Integer.valueOf(need) : req.toString(), valid, req.toString()),
                        left, yy, tw, UiFx.GRAY);
                // The exclude-rest note applies only to partial requirements, where completing
                // some parents affects the remaining ones.
                if (node.excludeRest && need < valid)
                    yy = text(g, class_2561.method_43471("gui.cyanotype.rest_line"), left, yy, tw, UiFx.GOLD);
            }
            if (unl.length() > 0)
                yy = text(g, class_2561.method_43469("gui.cyanotype.unlocks", unl.toString()),
                        left, yy, tw, UiFx.GRAY);
            StringBuilder exc = new StringBuilder();
            // Excluded nodes from other trees are listed regardless of nodeShown; local ones need
            // nodeShown unless in dev mode.
            for (String eid : node.excludes) {
                ResearchNode en = t.node(eid);
                boolean ext = en == null && CrossRef.isRef(eid);
                if (ext) en = ClientData.refNode(eid);
                if (en != null && (ClientData.dev || ext || host.nodeShown(en)))
                    exc.append(exc.length() > 0 ? ", " : "")
                            .append(ext ? ClientData.refTreeTitle(eid) + " › " : "")
                            .append(en.title.isEmpty() ? en.id : en.title);
            }
            if (exc.length() > 0)
                yy = text(g, class_2561.method_43469("gui.cyanotype.excludes_line", exc.toString()),
                        left, yy, tw, UiFx.GOLD);
            // A blocking node takes precedence over the unreachable message, and neither shows
            // once the node is done; an unresolvable blocker is shown by its raw id.
            String bid = t.blockedBy(node, host.doneSet());
            if (bid != null && !done) {
                boolean ext = CrossRef.isRef(bid);
                ResearchNode bn = ext ? ClientData.refNode(bid) : t.node(bid);
                String bname = bn == null ? bid
                        : (ext ? ClientData.refTreeTitle(bid) + " › " : "")
                        + (bn.title.isEmpty() ? bn.id : bn.title);
                yy = text(g, class_2561.method_43469("gui.cyanotype.blocked_line", bname),
                        left, yy, tw, UiFx.RED);
            } else if (!done && host.isDead(node)) {
                yy = text(g, class_2561.method_43471("gui.cyanotype.unreachable_line"),
                        left, yy, tw, UiFx.RED);
            }
            if (node.personal)
                yy = text(g, class_2561.method_43471("gui.cyanotype.personal_line"), left, yy, tw, UiFx.GRAY);
            // The host's lock text is shown only for nodes that are neither done nor available.
            String lm = host.lockText(node);
            if (!lm.isEmpty() && !done && !avail)
                yy = text(g, class_2561.method_43470(lm), left, yy, tw, UiFx.GOLD);
        }
        // The returned height runs from top and includes the initial 6-pixel offset plus an
        // 8-pixel bottom pad.
        return yy - top + 8;
    }

    /**
     * Rectangles from the most recent drawing pass, in scrolled screen coordinates; each is an
     * array of x, y, width, height and task index.
     */
    private final List<int[]> checkRects = new ArrayList<>();

    /**
     * The first rectangle containing the point sends a check for its task and consumes the click.
     */
    boolean clickCheck(double mx, double my) {
        for (int[] r : checkRects)
            if (mx >= r[0] && mx < r[0] + r[2] && my >= r[1] && my < r[1] + r[3]) {
                host.sendCheck(node, r[4]);
                return true;
            }
        return false;
    }

    private static boolean visibleToPlayer(Reward r) {
        return RewardUi.playerVisible(r);
    }

    /**
     * Reveals nothing about the node's costs, tasks or rewards: only the locked sprite, a
     * question-mark title, a ? centred over the 48-unit sprite (left + 24) and a generic mystery
     * description.
     */
    private int flowMasked(class_332 g, int left, int top, int width) {
        int yy = top + 6, tw = width - 20;
        left += 10;
        if (g != null) {
            int size = node.shape.size;
            g.method_51448().method_22903();
            g.method_51448().method_46416(left, yy, 0);
            g.method_51448().method_22905(48f / size, 48f / size, 1);
            g.method_52706(Cyanotype.id("node_" + node.shape.id + "_locked"), 0, 0, size, size);
            g.method_51448().method_22909();

            g.method_51448().method_22903();
            g.method_51448().method_46416(left + 58, yy + 4, 0);
            g.method_51448().method_22905(1.4f, 1.4f, 1);
            g.method_51433(font, "?????????", 0, 0, UiFx.MYSTERY, true);
            g.method_51448().method_22909();
            g.method_51439(font, class_2561.method_43471("gui.cyanotype.status_locked"),
                    left + 58, yy + 24, UiFx.DIM, false);
            g.method_51433(font, "?", left + 24 - font.method_1727("?") / 2, yy + 20, UiFx.MYSTERY, false);
        }
        yy += 58;
        yy = text(g, class_2561.method_43471("gui.cyanotype.mystery_desc"), left, yy, tw, UiFx.TEXT_SOFT);
        return yy - top + 8;
    }

    /**
     * Draws one reward row and recurses into children indented 20 further per level. CHOICE
     * children are always listed, WHEEL children only in dev mode. TABLE rewards add their lines,
     * the first one highlighted, plus a 4-pixel gap, and the method returns the next y.
     */
    private int rewardRow(class_332 g, Reward r, int left, int yy, int tw, int indent) {
        int lx = left + indent;
        if (g != null) {
            g.method_25294(lx, yy - 1, lx + 18, yy + 17, UiFx.N0);
            g.method_49601(lx, yy - 1, 18, 18, UiFx.EDGE);
            RewardUi.drawIcon(g, r, lx + 1, yy);
            int ly = yy + 5;
            for (class_5481 l : font.method_1728(RewardUi.label(r), tw - indent - 26)) {
                g.method_51430(font, l, lx + 26, ly, UiFx.LINE_WHITE, false);
                ly += 11;
            }
        }
        // The row height is computed outside the drawing branch so measuring and drawing advance
        // by the same amount.
        yy += Math.max(22, font.method_1728(RewardUi.label(r), tw - indent - 26).size() * 11 + 11);
        if (r.kind == Reward.Kind.CHOICE || (r.kind == Reward.Kind.WHEEL && ClientData.dev)) {
            for (Reward c : r.children) yy = rewardRow(g, c, left, yy, tw, indent + 20);
        }
        if (r.kind == Reward.Kind.TABLE) {
            List<class_2561> lines = RewardUi.tableLines(r.arg(0), ClientData.dev);
            for (int i = 0; i < lines.size(); i++)
                yy = text(g, lines.get(i), lx + 26, yy, tw - indent - 26,
                        i == 0 ? UiFx.CY4 : UiFx.TEXT_SOFT);
            yy += 4;
        }
        return yy;
    }

    /**
     * Wraps the text to tw, advances 11 per line and returns the next y; it draws only when g is
     * non-null, so the same call works in both passes.
     */
    private int text(class_332 g, class_2561 c, int left, int yy, int tw, int color) {
        for (class_5481 l : font.method_1728(c, tw)) {
            if (g != null) g.method_51430(font, l, left, yy, color, false);
            yy += 11;
        }
        return yy;
    }
}
