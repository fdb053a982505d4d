/*
 * Edits a research tree's settings in a popup that works on local copies until they are confirmed.
 * The constructor copies the tree's flags, line style, lock message and currency into fields, and
 * the controls made in build read and flip those copies. layout places every control from a
 * running y offset and records all non-widget text as a chain of draw callbacks, which
 * renderContent replays. apply writes the copies back under one undo step, while applyCurrency
 * instead rewrites every node's currency tasks and rewards for the chosen currency and closes.
 */
package com.ixrorex.cyanotype.client;

import com.ixrorex.cyanotype.data.CurrencyDefs;
import com.ixrorex.cyanotype.data.LineStyle;
import com.ixrorex.cyanotype.data.NodeTask;
import com.ixrorex.cyanotype.data.ResearchNode;
import com.ixrorex.cyanotype.data.ResearchTree;
import com.ixrorex.cyanotype.data.Reward;

import java.util.function.Consumer;

import net.minecraft.class_2561;
import net.minecraft.class_332;

class TreeSettingsPopup extends Popup {
    private final ResearchTree tree;
    private boolean flexible;
    private boolean hideDead;
    private int lineStyle;
    private UiButton bStyle;
    private UiField fXp;
    private UiField fCost;
    private UiField fReward;
    private String currency;
    private UiButton bCur;
    private UiButton bApplyCur;
    private String msg;
    private UiToggle tFlex, tDead;
    private UiField fMsg;
    private UiButton bOk, bCancel;
    private UiButton bImages;

    TreeSettingsPopup(ResearchScreen host, ResearchTree tree) {
        super(host, class_2561.method_43471("gui.cyanotype.tree_settings"));
        this.tree = tree;
        // Null currency and lock message become empty strings, so later isEmpty and equals checks
        // need no null guard.
        this.currency = tree.currency == null ? "" : tree.currency;
        this.lineStyle = tree.lineStyle;
        this.flexible = tree.flexible;
        this.hideDead = tree.hideDead;
        this.msg = tree.lockMessage == null ? "" : tree.lockMessage;
    }

    @Override int prefW() { return 400; }
    @Override String helpSection() { return "treesettings"; }
    @Override int prefH() { return 470; }
    @Override int footerH() { return 30; }

    @Override void build() {
        tFlex = new UiToggle(class_2561.method_43471("gui.cyanotype.flexible"),
                class_2561.method_43471("gui.cyanotype.flexible.hint"),
                () -> flexible, () -> flexible = !flexible);
        tDead = new UiToggle(class_2561.method_43471("gui.cyanotype.hide_dead"),
                class_2561.method_43471("gui.cyanotype.hide_dead.hint"),
                () -> hideDead, () -> hideDead = !hideDead);
        fMsg = new UiField(font, "Lock message (optional)", msg, 200);
        bOk = new UiButton(0, 0, 100, 20, null, null, this::apply)
                .label(() -> class_2561.method_43471("gui.cyanotype.ok")).silent();
        bCancel = new UiButton(0, 0, 100, 20, null, null, this::close)
                .label(() -> class_2561.method_43471("gui.cyanotype.cancel")).silent();
        bStyle = new UiButton(0, 0, 120, 20, null, class_2561.method_43471("gui.cyanotype.line_style.tip"),
                () -> lineStyle = (lineStyle + 1) % LineStyle.COUNT)
                .label(() -> class_2561.method_43471("gui.cyanotype.line_style." + LineStyle.id(lineStyle)));
        // A negative labXp shows as an empty field, and apply turns an empty field back into -1,
        // so -1 round-trips as blank.
        fXp = new UiField(font, "-1", tree.labXp >= 0 ? String.valueOf(tree.labXp) : "", 6);
        // The predicate accepts at most six digits and nothing else, so parseInt in apply never
        // sees signs or letters and the value stays within 999999.
        fXp.method_1890(v -> v.matches("\\d{0,6}"));
        bCur = new UiButton(0, 0, 150, 20, null, class_2561.method_43471("gui.cyanotype.tree_currency.tip"),
                () -> {
                    var all = CurrencyDefs.all();
                    if (all.isEmpty()) { host.openPopup(new DefsPopup(host)); return; }
                    // Finds the current id's index and steps to the next one, falling back to ""
                    // (no currency) past the end. With ids [a, b]: "" gives at = -1 and picks a, a
                    // picks b, and b gives at = 1, where 2 >= 2 yields "". An id missing from the
                    // list also restarts at the first entry.
                    int at = -1;
                    for (int i = 0; i < all.size(); i++) if (all.get(i).id().equals(currency)) at = i;
                    currency = at + 1 >= all.size() ? "" : all.get(at + 1).id();
                })
                .label(() -> {
                    var d = CurrencyDefs.get(currency);
                    // Picks one of three label keys: set, carrying the currency's name; create
                    // when no definitions exist; or none. The name argument is empty whenever no
                    // definition matches.
                    return class_2561.method_43469(d != null ? "gui.cyanotype.tree_currency_set"
                            : CurrencyDefs.all().isEmpty() ? "gui.cyanotype.tree_currency_create"
                            : "gui.cyanotype.tree_currency_none", d == null ? "" : d.name());
                });
        // Cost and reward of zero or less show as empty. The seven-digit filter caps them at
        // 9999999, well inside int range.
        fCost = new UiField(font, "0", tree.curCost > 0 ? String.valueOf(tree.curCost) : "", 7);
        fCost.method_1890(v -> v.matches("\\d{0,7}"));
        fReward = new UiField(font, "0", tree.curReward > 0 ? String.valueOf(tree.curReward) : "", 7);
        fReward.method_1890(v -> v.matches("\\d{0,7}"));
        bApplyCur = new UiButton(0, 0, 200, 20, null, class_2561.method_43471("gui.cyanotype.tree_currency_apply.tip"),
                this::applyCurrency)
                .label(() -> class_2561.method_43471("gui.cyanotype.tree_currency_apply"));
        bImages = new UiButton(0, 0, 200, 20, null, class_2561.method_43471("gui.cyanotype.tree_images.tip"),
                () -> host.openPopup(new TreeImagesPopup(host, tree)))
                .label(() -> class_2561.method_43471("gui.cyanotype.tree_images_open"));
        scrolled.add(bImages);
        scrolled.add(bCur); scrolled.add(fCost); scrolled.add(fReward); scrolled.add(bApplyCur);
        scrolled.add(tFlex); scrolled.add(tDead); scrolled.add(fMsg);
        scrolled.add(bStyle); scrolled.add(fXp);
        fixed.add(bOk); fixed.add(bCancel);
    }

    @Override void layout() {
        // top subtracts the scroll amount, so every control lands at its content offset yy shifted
        // up by the scroll; the final yy becomes contentHeight.
        int px = cx(), pw = w - 24, top = cy() - scroll;
        int yy = 0;
        pb(bImages, px, top + yy, pw); yy += 28;
        tFlex.method_46421(px); tFlex.method_46419(top + yy); tFlex.method_25358(pw);
        tFlex.field_22764 = vis(top + yy, tFlex.method_25364()); yy += tFlex.method_25364() + 4;
        tDead.method_46421(px); tDead.method_46419(top + yy); tDead.method_25358(pw);
        tDead.field_22764 = vis(top + yy, tDead.method_25364()); yy += tDead.method_25364() + 10;
        int ly = top + yy;
        // Plain assignment restarts the draw chain on each layout, so repeated layouts do not
        // stack old text; later steps append with andThen. Each y is copied into its own local
        // because the lambdas need effectively final values while yy keeps changing.
        draws = g -> g.method_51439(font, class_2561.method_43471("gui.cyanotype.lock_message"), px, ly, UiFx.TEXT_SOFT, false);
        yy += 12; pf(fMsg, px, top + yy, pw); yy += 24;
        yy += 8;
        int sy = top + yy;
        // Labels sit at y + 6 so they line up with the 20-high button or field beside them.
        draws = draws.andThen(g -> g.method_51439(font, class_2561.method_43471("gui.cyanotype.line_style"), px, sy + 6, UiFx.TEXT_SOFT, false));
        pb(bStyle, px + pw - 124, top + yy, 124); yy += 28;
        int py0 = top + yy;
        // 70px is reserved for the preview, whose endpoints run from py + 6 to py + 62.
        draws = draws.andThen(g -> previewStyle(g, px, py0, pw)); yy += 70;
        int xy = top + yy;
        draws = draws.andThen(g -> g.method_51439(font, class_2561.method_43471("gui.cyanotype.tree_lab_xp"), px, xy + 6, UiFx.TEXT_SOFT, false));
        pf(fXp, px + pw - 90, top + yy, 90); yy += 24;
        int hy = top + yy;
        draws = draws.andThen(g -> g.method_51433(font, font.method_27523(class_2561.method_43471("gui.cyanotype.tree_lab_xp.hint").getString(), pw), px, hy, UiFx.DIM, false));
        yy += 14;
        // Currency
        yy += 8;
        int cy0 = top + yy;
        draws = draws.andThen(g -> g.method_51439(font, class_2561.method_43471("gui.cyanotype.tree_currency"), px, cy0 + 6, UiFx.TEXT_SOFT, false));
        pb(bCur, px + pw - 154, top + yy, 154); yy += 26;
        // The cost/reward row and the apply button appear only for a non-empty currency that still
        // has a definition; otherwise their 52px is left out of contentHeight.
        boolean on = !currency.isEmpty() && CurrencyDefs.get(currency) != null;
        fCost.field_22764 = on && vis(top + yy, 20); fReward.field_22764 = on; bApplyCur.field_22764 = on;
        if (on) {
            int ry = top + yy;
            draws = draws.andThen(g -> {
                g.method_51439(font, class_2561.method_43471("gui.cyanotype.tree_currency_cost"), px, ry + 6, UiFx.TEXT_SOFT, false);
                g.method_51439(font, class_2561.method_43471("gui.cyanotype.tree_currency_reward"), px + pw / 2, ry + 6, UiFx.TEXT_SOFT, false);
            });
            // Each field starts just after its label but at most pw/2 - 66 into its half, so the
            // 60-wide field stays inside that half. With pw = 376 the cap is 122, and a 40px label
            // puts fCost at px + 46.
            int lw0 = Math.max(font.method_27525(class_2561.method_43471("gui.cyanotype.tree_currency_cost")), 0);
            pf(fCost, px + Math.min(lw0 + 6, pw / 2 - 66), top + yy, 60);
            pf(fReward, px + pw / 2 + Math.min(font.method_27525(class_2561.method_43471("gui.cyanotype.tree_currency_reward")) + 6, pw / 2 - 66), top + yy, 60);
            yy += 26;
            pb(bApplyCur, px, top + yy, 220); yy += 26;
        }
        // hintTextH both queues the wrapped hint lines for drawing and returns the height they
        // take.
        yy += hintTextH("gui.cyanotype.tree_currency.hint", px, top + yy, pw);
        contentHeight = yy + 6;

        // The two 100-wide buttons sit 8px apart, centred: one at centre - 104 and one at centre +
        // 4, 30 above the bottom to match footerH.
        bOk.method_48229(x + w / 2 - 104, y + h - 30);
        bCancel.method_48229(x + w / 2 + 4, y + h - 30);
    }

    /**
     * Wraps the text once per layout and returns 10px per line plus 6; three lines give 36.
     */
    private int hintTextH(String key, int px, int hy, int pw) {
        var lines = font.method_1728(class_2561.method_43471(key), pw);
        draws = draws.andThen(g -> {
            int yy = hy;
            for (var l : lines) { g.method_51430(font, l, px, yy, UiFx.DIM, false); yy += 10; }
        });
        return lines.size() * 10 + 6;
    }

    /**
     * For every node, it first removes currency tasks and rewards whose trimmed first argument is
     * this currency id, so applying again replaces entries instead of duplicating them. A zero
     * cost or reward leaves only the removal. Only the currency fields are written to the tree;
     * the other edited settings are not applied here.
     */
    private void applyCurrency() {
        var d = CurrencyDefs.get(currency);
        // With an empty or undefined currency nothing changes and the popup stays open.
        if (d == null) return;
        int cost = fCost.method_1882().isEmpty() ? 0 : Integer.parseInt(fCost.method_1882());
        int rew = fReward.method_1882().isEmpty() ? 0 : Integer.parseInt(fReward.method_1882());
        // The undo snapshot is taken before any node changes, so one undo restores all of them.
        host.pushUndo();
        for (ResearchNode n : tree.nodes) {
            n.tasks.removeIf(t -> t.kind() == NodeTask.Kind.CURRENCY && t.arg(0).trim().equals(d.id()));
            n.rewards.removeIf(r -> r.kind == Reward.Kind.CURRENCY && r.arg(0).trim().equals(d.id()));
            if (cost > 0) {
                NodeTask t = new NodeTask("currency");
                // Task arguments are, in order, the currency id, the amount and "spend".
                t.args.add(d.id()); t.args.add(String.valueOf(cost)); t.args.add("spend");
                n.tasks.add(t);
            }
            if (rew > 0) n.rewards.add(new Reward(Reward.Kind.CURRENCY, d.id(), String.valueOf(rew)));
        }
        tree.currency = d.id(); tree.curCost = cost; tree.curReward = rew;
        tree.touch(); host.markDirty();
        close();
    }

    /**
     * Draws a sample link between two points 120px apart horizontally and 56px apart vertically.
     * Axis-aligned paths are filled as rectangles two pixels wider than each segment; other paths
     * are stroked with the colour forced opaque by OR-ing in 0xFF000000. Each endpoint gets a 9px
     * outline square with a 7px fill, gold at the start and CY4 at the end.
     */
    private void previewStyle(class_332 g, int px, int py, int pw) {
        int ax = px + pw / 2 - 60, ay = py + 6, bx = px + pw / 2 + 60, by = py + 62;
        double[][] pts = LineStyle.pathD(lineStyle, ax, ay, bx, by, 1);
        if (VecLine.axisAligned(pts)) {
            for (int i = 0; i + 1 < pts.length; i++) {
                int x0 = (int) pts[i][0], y0 = (int) pts[i][1], x1 = (int) pts[i + 1][0], y1 = (int) pts[i + 1][1];
                g.method_25294(Math.min(x0, x1), Math.min(y0, y1), Math.max(x0, x1) + 2, Math.max(y0, y1) + 2, UiFx.CY3);
            }
        } else VecLine.stroke(g, pts, null, 1.3f, UiFx.CY3 | 0xFF000000, 0.5f);
        g.method_25294(ax - 4, ay - 4, ax + 5, ay + 5, UiFx.OUT); g.method_25294(ax - 3, ay - 3, ax + 4, ay + 4, UiFx.GOLD);
        g.method_25294(bx - 4, by - 4, bx + 5, by + 5, UiFx.OUT); g.method_25294(bx - 3, by - 3, bx + 4, by + 4, UiFx.CY4);
    }

    /**
     * Starts as a no-op, so a render before the first layout draws nothing.
     */
    private Consumer<class_332> draws = g -> {};

    private void apply() {
        host.pushUndo();
        tree.flexible = flexible;
        tree.hideDead = hideDead;
        tree.lineStyle = lineStyle;
        // Empty numeric fields map to -1 for lab XP and to 0 for cost and reward; the lock message
        // is stored trimmed.
        tree.labXp = fXp.method_1882().isEmpty() ? -1 : Integer.parseInt(fXp.method_1882());
        tree.lockMessage = fMsg.method_1882().trim();
        tree.currency = currency == null ? "" : currency;
        tree.curCost = fCost.method_1882().isEmpty() ? 0 : Integer.parseInt(fCost.method_1882());
        tree.curReward = fReward.method_1882().isEmpty() ? 0 : Integer.parseInt(fReward.method_1882());
        tree.touch();
        host.markDirty();
        close();
    }

    /**
     * Enter confirms the same way as OK.
     */
    @Override void onEnter() { apply(); }

    @Override void renderContent(class_332 g, int mx, int my, float pt) {
        draws.accept(g);
    }
}
