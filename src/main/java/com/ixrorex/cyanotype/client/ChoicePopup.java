/*
 * Lets the player pick one option for each CHOICE reward of a node and sends the picks to the
 * server. The constructor collects the choices and fills picks with -1. Each frame renderContent
 * draws the option cards and rebuilds the hit rectangles. mouseClicked tests clicks against those
 * rectangles and sets the pick. confirm needs every choice picked; it sends ChooseRewards, closes
 * the popup and asks the host for the next pending choice. Closing without confirming calls
 * host.cancelChoices instead.
 */
package com.ixrorex.cyanotype.client;

import com.ixrorex.cyanotype.data.ResearchNode;
import com.ixrorex.cyanotype.data.ResearchTree;
import com.ixrorex.cyanotype.data.Reward;
import com.ixrorex.cyanotype.network.Payloads;
import com.ixrorex.cyanotype.platform.Platform;
import com.ixrorex.cyanotype.registry.ModRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_5481;

/** Reward-choice panel: pick one option per choice reward (icon + label), then confirm. */
class ChoicePopup extends Popup {
    private final ResearchTree tree;
    private final ResearchNode node;
    private final List<Reward> choices = new ArrayList<>();
    /**
     * picks[i] is the chosen child index for choices.get(i), or -1 while unpicked.
     */
    private final int[] picks;
    private UiButton bOk;
    private UiButton bCancel;
    /**
     * Rebuilt on every render, so clicks are tested against where cards were last drawn at the
     * current scroll.
     */
    private final List<int[]> hit = new ArrayList<>(); // {choiceIdx, childIdx, x, y, w, h}
    /**
     * Set before the popup is closed, so close() skips cancelChoices after a confirmed pick.
     */
    private boolean done;

    ChoicePopup(ResearchScreen host, ResearchTree tree, ResearchNode node) {
        super(host, class_2561.method_43471("gui.cyanotype.choose_reward"));
        this.tree = tree;
        this.node = node;
        // CHOICE rewards with no children are left out, so they never need a pick and never block
        // confirming.
        for (Reward r : node.rewards) if (r.kind == Reward.Kind.CHOICE && !r.children.isEmpty()) choices.add(r);
        this.picks = new int[choices.size()];
        Arrays.fill(picks, -1);
    }

    @Override int prefW() { return 420; }

    @Override
    int prefH() {
        // Header 36 + footer + 14, plus per choice 16 for its heading, 34 per option and an 8 gap;
        // e.g. one choice with 3 options gives 84 + 126 = 210.
        int h = 36 + footerH() + 14;
        for (Reward r : choices) h += 16 + r.children.size() * 34 + 8;
        // Capped at 420; any further options are reached by scrolling.
        return Math.min(h, 420);
    }

    @Override int footerH() { return 34; }

    @Override
    void build() {
        bOk = new UiButton(0, 0, 110, 20, null, null, this::confirm)
                .label(() -> class_2561.method_43471("gui.cyanotype.confirm_choice")).silent();
        bCancel = new UiButton(0, 0, 90, 20, null, null, this::close)
                .label(() -> class_2561.method_43471("gui.cyanotype.cancel")).silent();
        fixed.add(bOk); fixed.add(bCancel);
    }

    @Override
    void layout() {
        bOk.method_48229(x + w - 8 - 110, y + h - 30);
        bCancel.method_48229(x + 14, y + h - 30);
        // Same per-choice sum as prefH, starting from a 4 px top pad, so the scroll range covers
        // every card.
        int c = 4;
        for (Reward r : choices) c += 16 + r.children.size() * 34 + 8;
        contentHeight = c;
    }

    /** True once every choice has a pick. */
    private boolean complete() {
        for (int p : picks) if (p < 0) return false;
        return true;
    }

    private void confirm() {
        // With any choice still unpicked, only the error sound plays and nothing is sent.
        if (!complete()) { Sounds.play(ModRegistry.UI_ERROR); return; }
        List<Integer> l = new ArrayList<>();
        // Picks go in choice order, i.e. the order of the node's CHOICE rewards.
        for (int p : picks) l.add(p);
        done = true;
        Platform.sendToServer(new Payloads.ChooseRewards(tree.id, node.id, l));
        Sounds.play(ModRegistry.CHOICE_PICK);
        host.closePopup();
        // Open the next pending choice, if any.
        host.nextChoice();
    }

    /** Closing without confirming cancels the pending choices. */
    @Override
    void close() {
        if (!done) host.cancelChoices();
        super.close();
    }

    @Override void onEnter() { confirm(); }

    @Override
    void renderContent(class_332 g, int mx, int my, float pt) {
        // Recomputed every frame because clicks change picks; OK stays inactive until every choice
        // has a pick.
        bOk.field_22763 = complete();
        hit.clear();
        int yy = cy() + 4 - scroll;
        int left = cx() + 8;
        int cw = cw() - 24;
        class_2561 nm = class_2561.method_43470(node.title.isEmpty() ? node.id : node.title);
        for (int ci = 0; ci < choices.size(); ci++) {
            Reward r = choices.get(ci);
            g.method_51439(font, class_2561.method_43469(
                    "gui.cyanotype.choice_n", ci + 1, choices.size())
                    .method_27693("  ").method_10852(nm), left, yy + 3, UiFx.CY4, false);
            yy += 16;
            for (int oi = 0; oi < r.children.size(); oi++) {
                Reward o = r.children.get(oi);
                boolean sel = picks[ci] == oi;
                // Hover only counts inside the clipped content area.
                boolean hov = mx >= left && mx < left + cw && my >= yy && my < yy + 30
                        && my >= cy() && my < cy() + ch();
                g.method_52706(ResearchScreen.spr("codex_card"), left, yy, cw, 30);
                if (sel) {
                    g.method_25294(left + 3, yy + 3, left + cw - 3, yy + 30 - 3,
                            UiFx.withAlpha(UiFx.HOVER_TINT, 0.16));
                    UiFx.brackets(g, left - 2, yy - 2, cw + 4, 34, 6,
                            UiFx.withAlpha(0xFFFFFF, 1.0));
                } else if (hov) {
                    g.method_25294(left + 3, yy + 3, left + cw - 3, yy + 30 - 3,
                            UiFx.withAlpha(UiFx.HOVER_TINT, 0.07));
                }
                g.method_25294(left + 6, yy + 5, left + 26, yy + 25, UiFx.N0);
                g.method_49601(left + 6, yy + 5, 20, 20, sel ? UiFx.CY3 : UiFx.N3);
                RewardUi.drawIcon(g, o, left + 8, yy + 7);
                List<class_5481> lines = font.method_1728(RewardUi.label(o), cw - 40);
                g.method_51430(font, lines.isEmpty() ? class_5481.field_26385 : lines.get(0),
                        left + 34, yy + 11, sel ? UiFx.CY4 : UiFx.WHITE, false);
                // Screen coordinates with scroll already applied, matching what mouseClicked
                // receives.
                hit.add(new int[]{ci, oi, left, yy, cw, 30});
                yy += 34;
            }
            yy += 8;
        }
    }

    @Override
    boolean mouseClicked(double mx, double my, int btn) {
        // Clicks outside the clipped content area never select a card, even if a scrolled-away
        // card lies under them.
        if (btn == 0 && my >= cy() && my < cy() + ch()) {
            for (int[] h : hit) {
                if (mx >= h[2] && mx < h[2] + h[4] && my >= h[3] && my < h[3] + h[5]) {
                    // A later click on another option of the same choice replaces the earlier
                    // pick.
                    picks[h[0]] = h[1];
                    Sounds.play(ModRegistry.UI_CLICK);
                    return true;
                }
            }
        }
        // Clicks that hit no card are passed on to the base popup handling.
        return super.mouseClicked(mx, my, btn);
    }
}
