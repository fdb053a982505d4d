/*
 * Shows a fixed list of text lines in a scrollable, expandable popup with one close button. Lines
 * are rewrapped to the current content width on every layout and render, so resizing rewraps them.
 */
package com.ixrorex.cyanotype.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_5481;

/** Scrollable text block, wrapped to the popup width. */
class TextPopup extends Popup {
    private final List<class_2561> lines;
    private UiButton bClose;

    TextPopup(ResearchScreen host, class_2561 title, List<class_2561> lines) {
        super(host, title);
        this.lines = lines;
    }

    @Override int prefW() { return 420; }
    @Override int prefH() { return 270; }
    @Override boolean expandable() { return true; }
    @Override int footerH() { return 30; }

    @Override void build() {
        bClose = new UiButton(0, 0, 100, 20, null, null, this::close)
            .label(() -> class_2561.method_43471("gui.cyanotype.close")).silent();
        fixed.add(bClose);
    }

    private List<class_5481> wrapped() {
        List<class_5481> out = new ArrayList<>();
        // An empty line becomes one blank line instead of being wrapped; other lines wrap at cw()
        // - 24.
        for (class_2561 c : lines) out.addAll(c.getString().isEmpty()
            ? List.of(class_5481.field_26385) : font.method_1728(c, cw() - 24));
        return out;
    }

    @Override void layout() {
        bClose.method_48229(x + w / 2 - 50, y + h - 30);
        // Each wrapped line takes 11 px plus 12 px of padding, so 10 lines give 122, matching the
        // 11 px step and 6 px top offset used in renderContent.
        contentHeight = wrapped().size() * 11 + 12;
    }

    @Override void renderContent(class_332 g, int mx, int my, float pt) {
        int yy = cy() + 6 - scroll;
        for (class_5481 l : wrapped()) {
            g.method_51430(font, l, cx() + 8, yy, UiFx.LINE_WHITE, false);
            yy += 11;
        }
    }
}
