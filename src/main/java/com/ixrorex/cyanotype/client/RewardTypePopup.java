/*
 * Shows a grid of reward kinds, filtered by the constructor flags, and hands the clicked kind to
 * onPick. The grid uses one column, or two once the content is at least 440 px wide; cellX and
 * cellY derive each card's position from its index and the scroll offset, and the same functions
 * drive both hit-testing and drawing. renderContent updates the hovered index and each card's
 * hover fade every frame, and mouseClicked uses that stored index rather than testing the click
 * coordinates.
 */
package com.ixrorex.cyanotype.client;

import com.ixrorex.cyanotype.data.Reward;
import com.ixrorex.cyanotype.registry.ModRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_5481;

/**
 * The reward-type card picker. A resizable grid of cards: icon slot, name,
 * short description, bracket hover. A tick sound plays as a card gains
 * hover; clicking a card closes the popup and hands the kind on.
 */
class RewardTypePopup extends Popup {

    private static final int CH = 42;
    private static final int GAP = 6;

    private final List<Reward.Kind> kinds = new ArrayList<>();
    private final Consumer<Reward.Kind> onPick;
    /**
     * One eased hover amount from 0 to 1 per card, sized to the filtered kinds list.
     */
    private final float[] hov;
    private int hovered = -1;
    private UiButton bClose;
    /**
     * Time of the previous frame, used to derive the fade step in renderContent.
     */
    private long lastMs = System.currentTimeMillis();

    RewardTypePopup(ResearchScreen host, boolean allowChoice, boolean allowTable,
            Consumer<Reward.Kind> onPick) {
        super(host, class_2561.method_43471("gui.cyanotype.add_reward"));
        // Choice/wheel need allowChoice, table needs allowTable, currency is hidden when tables are allowed
        for (Reward.Kind k : Reward.Kind.values())
            if ((k != Reward.Kind.CHOICE && k != Reward.Kind.WHEEL || allowChoice)
                    && (k != Reward.Kind.TABLE || allowTable)
                    && !(k == Reward.Kind.CURRENCY && allowTable))
                kinds.add(k);
        this.onPick = onPick;
        this.hov = new float[kinds.size()];
    }

    @Override int prefW() { return 520; }
    @Override String helpSection() { return "rewards"; }
    @Override int prefH() { return 380; }
    @Override boolean expandable() { return true; }
    @Override int footerH() { return 32; }

    @Override
    void build() {
        bClose = new UiButton(0, 0, 90, 20, null, null, this::close)
                .label(() -> class_2561.method_43471("gui.cyanotype.cancel")).silent();
        fixed.add(bClose);
    }

    private int cols() { return cw() >= 440 ? 2 : 1; }
    /**
     * With cw() = 500 there are two columns, each (500 - 16 - 6) / 2 = 239 px wide.
     */
    private int cellW() { return (cw() - 8 * 2 - (cols() - 1) * GAP) / cols(); }

    @Override
    void layout() {
        bClose.method_48229(x + w - 8 - 90, y + h - 28);
        // Ceiling division: 7 kinds in 2 columns give 4 rows.
        int rows = (kinds.size() + cols() - 1) / cols();
        contentHeight = 8 + rows * (CH + GAP) + 4;
    }

    private int cellX(int i) {
        return cx() + 8 + (i % cols()) * (cellW() + GAP);
    }

    private int cellY(int i) {
        return cy() + 6 - scroll + (i / cols()) * (CH + GAP);
    }

    @Override
    void renderContent(class_332 g, int mx, int my, float pt) {
        long now = System.currentTimeMillis();
        // Capped at 0.1 s so a long pause between frames cannot make the fade jump.
        float dt = Math.min(0.1f, (now - lastMs) / 1000f);
        lastMs = now;
        // Cards scrolled outside the visible content area can't gain hover.
        boolean inContent = mx >= cx() && mx < cx() + cw()
                && my >= cy() && my < cy() + ch();
        int nh = -1;
        for (int i = 0; i < kinds.size(); i++)
            if (inContent && mx >= cellX(i) && mx < cellX(i) + cellW()
                    && my >= cellY(i) && my < cellY(i) + CH)
                nh = i;
        // The tick plays only when hover moves onto a different card, and its pitch rises 0.04 per
        // index, so card 5 plays at 1.2.
        if (nh >= 0 && nh != hovered)
            Sounds.play(ModRegistry.CODEX_TICK, 1f + 0.04f * nh, 0.4f);
        hovered = nh;

        for (int i = 0; i < kinds.size(); i++) {
            // Moves hov toward its target by dt * 14 of the remaining distance, capped at all of
            // it; at 50 ms per frame that is 70% per frame.
            hov[i] += ((i == hovered ? 1f : 0f) - hov[i]) * Math.min(1f, dt * 14f);
            int x0 = cellX(i), y0 = cellY(i), cw2 = cellW();
            // Cards fully above or below the view are not drawn, but their fade was already
            // updated above.
            if (y0 + CH < cy() || y0 > cy() + ch()) continue;
            g.method_52706(ResearchScreen.spr("codex_card"), x0, y0, cw2, CH);
            if (hov[i] > 0.02f) {
                g.method_25294(x0 + 3, y0 + 3, x0 + cw2 - 3, y0 + CH - 3,
                        UiFx.withAlpha(UiFx.HOVER_TINT, 0.10 * hov[i]));
                UiFx.brackets(g, x0 - 2, y0 - 2, cw2 + 4, CH + 4, 6,
                        UiFx.withAlpha(0xFFFFFF, hov[i]));
            }
            Reward.Kind k = kinds.get(i);
            g.method_25294(x0 + 8, y0 + 11, x0 + 28, y0 + 31, UiFx.N0);
            g.method_49601(x0 + 8, y0 + 11, 20, 20, UiFx.N3);
            g.method_51427(RewardUi.kindIcon(k), x0 + 10, y0 + 13);
            g.method_51439(font, RewardUi.kindName(k), x0 + 36, y0 + 8, UiFx.CY4, false);
            List<class_5481> lines = font.method_1728(
                    RewardUi.kindDesc(k), cw2 - 44);
            // The description is wrapped to the card's text width and cut to at most two lines.
            for (int l = 0; l < Math.min(2, lines.size()); l++)
                g.method_51430(font, lines.get(l), x0 + 36, y0 + 19 + l * 10, UiFx.GRAY, false);
        }
    }

    @Override
    boolean mouseClicked(double mx, double my, int btn) {
        // hovered comes from the last rendered frame; the popup is closed before onPick runs.
        if (btn == 0 && hovered >= 0) {
            Reward.Kind k = kinds.get(hovered);
            Sounds.play(ModRegistry.UI_CLICK);
            host.closePopup();
            onPick.accept(k);
            return true;
        }
        return super.mouseClicked(mx, my, btn);
    }
}
