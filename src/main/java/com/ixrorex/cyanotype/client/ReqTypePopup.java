/*
 * Shows the task kinds other than currency as a grid of cards and lets the player pick one to add
 * as a requirement. Layout picks one or two columns from the content width and sets the scrollable
 * height from the row count. Each render finds the card under the pointer, plays a tick when it
 * changes and eases every card's hover glow toward its target. A left click reads the hovered
 * index that the last render stored, closes the popup, and only then passes the chosen kind to the
 * callback.
 */
package com.ixrorex.cyanotype.client;

import com.ixrorex.cyanotype.data.NodeTask;
import com.ixrorex.cyanotype.registry.ModRegistry;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_5481;

/** "Add requirement": pick which task type to add. */
class ReqTypePopup extends Popup {
    /**
     * CH is the card height and GAP the space between columns; rows step by CH + 6.
     */
    private static final int CH = 42, GAP = 6;

    private final Consumer<NodeTask.Kind> onPick;
    // Currency is excluded from this picker.
    private final NodeTask.Kind[] kinds = Arrays.stream(NodeTask.Kind.values())
            .filter(k -> k != NodeTask.Kind.CURRENCY).toArray(NodeTask.Kind[]::new);
    /**
     * Hover glow per card, from 0 to 1, eased a little each frame.
     */
    private final float[] hov = new float[kinds.length];

    /**
     * Card under the pointer at the last render, or -1 for none; mouseClicked depends on it.
     */
    private int hovered = -1;
    private UiButton bClose;
    private long lastMs = System.currentTimeMillis();

    ReqTypePopup(ResearchScreen host, Consumer<NodeTask.Kind> onPick) {
        super(host, class_2561.method_43471("gui.cyanotype.add_requirement"));
        this.onPick = onPick;
    }

    @Override int prefW() { return 520; }
    @Override int prefH() { return 360; }
    @Override String helpSection() { return "tasks"; }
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
     * Takes 8px of margin off each side and the gaps between columns, e.g. cw 500 with two columns
     * gives (500 - 16 - 6) / 2 = 239.
     */
    private int cellW() { return (cw() - 16 - (cols() - 1) * GAP) / cols(); }

    @Override
    void layout() {
        bClose.method_48229(x + w - 8 - 90, y + h - 28);
        // Ceiling division, so 5 kinds in 2 columns make 3 rows.
        int rows = (kinds.length + cols() - 1) / cols();
        this.contentHeight = 8 + rows * (CH + 6) + 4;
    }

    private int cellX(int i) { return cx() + 8 + (i % cols()) * (cellW() + GAP); }
    private int cellY(int i) { return cy() + 6 - scroll + (i / cols()) * (CH + 6); }

    @Override
    void renderContent(class_332 g, int mx, int my, float pt) {
        long now = System.currentTimeMillis();
        // Capped at 0.1 s so the glow does not jump after a stall.
        float dt = Math.min(0.1f, (now - lastMs) / 1000f);
        lastMs = now;

        // Only cards inside the visible viewport can be hovered, not ones scrolled under the clip.
        boolean inContent = mx >= cx() && mx < cx() + cw() && my >= cy() && my < cy() + ch();
        int nh = -1;
        for (int i = 0; i < kinds.length; i++)
            if (inContent && mx >= cellX(i) && mx < cellX(i) + cellW() && my >= cellY(i) && my < cellY(i) + CH) nh = i;
        // Plays only on entering a new card, with pitch rising 0.04 per index, so index 3 plays at
        // 1.12.
        if (nh >= 0 && nh != hovered)
            Sounds.play(ModRegistry.CODEX_TICK, 1f + nh * 0.04f, 0.4f);
        hovered = nh;

        for (int i = 0; i < kinds.length; i++) {
            // Moves 14 * dt of the remaining distance, e.g. 70% at dt 0.05; the cap at 1 stops
            // overshoot.
            hov[i] += ((i == hovered ? 1f : 0f) - hov[i]) * Math.min(1f, dt * 14f);
            int x0 = cellX(i), y0 = cellY(i), cw = cellW();
            // Skips cards entirely outside the viewport.
            if (y0 + CH < cy() || y0 > cy() + ch()) continue;
            g.method_52706(ResearchScreen.spr("codex_card"), x0, y0, cw, CH);
            if (hov[i] > 0.02f) {
                g.method_25294(x0 + 3, y0 + 3, x0 + cw - 3, y0 + CH - 3,
                        UiFx.withAlpha(UiFx.HOVER_TINT, 0.10d * hov[i]));
                UiFx.brackets(g, x0 - 2, y0 - 2, cw + 4, CH + 4, 6, UiFx.withAlpha(0xFFFFFF, hov[i]));
            }
            NodeTask.Kind k = kinds[i];
            g.method_25294(x0 + 8, y0 + 11, x0 + 28, y0 + 31, UiFx.N0);
            g.method_49601(x0 + 8, y0 + 11, 20, 20, UiFx.N3);
            g.method_51427(TaskUi.icon(k), x0 + 10, y0 + 13);
            g.method_51439(font, TaskUi.kindName(k), x0 + 36, y0 + 8, UiFx.CY4, false);
            // Wraps to the card width minus the 36px text inset and an 8px margin; at most two
            // lines are drawn.
            List<class_5481> lines = font.method_1728(TaskUi.kindDesc(k), cw - 44);
            for (int l = 0; l < Math.min(2, lines.size()); l++)
                g.method_51430(font, lines.get(l), x0 + 36, y0 + 19 + l * 10, UiFx.GRAY, false);
        }
    }

    @Override
    boolean mouseClicked(double mx, double my, int btn) {
        if (btn == 0 && hovered >= 0) {
            NodeTask.Kind k = kinds[hovered];
            Sounds.play(ModRegistry.UI_CLICK); host.closePopup(); onPick.accept(k);
            return true;
        }
        return super.mouseClicked(mx, my, btn);
    }
}
