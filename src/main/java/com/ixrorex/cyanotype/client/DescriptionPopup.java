/*
 * Opens a resizable multiline editor seeded from a string whose literal backslash-n sequences
 * become line breaks, with a wrapped preview from Fmt.parse beneath it. Vertical space splits into
 * a hint band, the edit box, and a preview area down to the footer. hintH and boxH compute those
 * heights, and both layout and renderContent use them so the preview starts just under the box.
 * Keys, typed characters, drags, releases and scrolls are routed to the box. OK or ctrl+enter
 * passes the box text to the callback and closes, while Escape or cancel closes without it.
 */
package com.ixrorex.cyanotype.client;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_5481;
import net.minecraft.class_7529;

/** Big multiline editor for descriptions: literal "\n" sequences become real line breaks;
 *  a formatted preview is rendered live below. */
class DescriptionPopup extends Popup {
    private final String initial;
    private final Consumer<String> done;
    private class_7529 box;
    private UiButton bOk, bCancel;

    DescriptionPopup(ResearchScreen host, String text, Consumer<String> done) {
        super(host, class_2561.method_43471("gui.cyanotype.desc_editor"));
        // Only the input is converted; apply hands back real newline characters.
        this.initial = text.replace("\\n", "\n");
        this.done = done;
    }

    @Override int prefW() { return 560; }
    @Override int prefH() { return 380; }
    @Override boolean expandable() { return true; }
    @Override int footerH() { return 30; }

    @Override
    void build() {
        box = new class_7529(font,
                0, 0, 100, 100,
                class_2561.method_43471("gui.cyanotype.desc_placeholder"),
                class_2561.method_43473());
        box.method_44402(4000);
        box.method_44400(initial);
        box.method_25365(true);
        ((List) fixed).add(box);

        bOk = new UiButton(0, 0, 100, 20, null, null, this::apply)
                .label(() -> class_2561.method_43471("gui.cyanotype.ok")).silent();
        bCancel = new UiButton(0, 0, 100, 20, null, null, this::close)
                .label(() -> class_2561.method_43471("gui.cyanotype.cancel")).silent();
        fixed.add(bOk); fixed.add(bCancel);
    }

    private int hintH() {  // codes reminder band
        // Wrapped hint lines at 10px each plus 6 padding, so three lines give 36.
        return font.method_1728(class_2561
                        .method_43471("gui.cyanotype.desc_codes"),
                cw() - 16).size() * 10 + 6;
    }

    private int boxH() {  // top, below the codes hint
        // The box gets three fifths of the height left after the hint and 40px, but at least 60.
        // With ch 300 and a hint of 36, (300-36-40)*3/5 = 134.
        return Math.max(60, (ch() - hintH() - 40) * 3 / 5);
    }

    @Override
    void layout() {
        int bx = cx() + 4, bw = cw() - 8;
        box.method_48229(bx, cy() + hintH() + 2);
        box.method_55445(bw, boxH());
        bOk.method_48229(x + w / 2 - 104, y + h - 30);
        bCancel.method_48229(x + w / 2 + 4, y + h - 30);
        contentHeight = 0;
    }

    private void apply() { done.accept(box.method_44405()); close(); }

    @Override
    void renderContent(class_332 g, int mx, int my, float pt) {
        // codes reminder above the box, wrapped to the band
        int yy = cy() + 2;
        for (class_5481 l : font.method_1728(
                class_2561.method_43471("gui.cyanotype.desc_codes"), cw() - 16)) {
            g.method_51430(font, l, cx() + 6, yy, UiFx.DIM, false);
            yy += 10;
        }

        // Uses the same hint and box heights as layout, so the preview label sits 8px below the
        // box.
        int py = cy() + hintH() + 2 + boxH() + 8;
        g.method_51439(font, class_2561.method_43471("gui.cyanotype.desc_preview"),
                cx() + 6, py, UiFx.TEXT_SOFT, false); py += 12;
        int bottom = y + h - footerH() - 4;
        g.method_25294(cx() + 4, py - 2, cx() + cw() - 4, bottom, UiFx.N0);
        g.method_44379(cx() + 4, py - 2, cx() + cw() - 4, bottom);
        List<class_5481> ls =
                font.method_1728(Fmt.parse(box.method_44405()), cw() - 24);
        for (class_5481 l : ls) {
            g.method_51430(font, l, cx() + 10, py + 2, UiFx.TEXT_SOFT, false);
            // Preview lines step 11px, one more than the 10px hint lines.
            py += 11;
        }
        g.method_44380();
    }

    @Override
    boolean keyPressed(int key, int scan, int mods) {
        // 256 closes. Enter or keypad Enter (257, 335) applies only when the control modifier bit
        // is set.
        if (key == 256) { close(); return true; }
        if ((key == 257 || key == 335) && (mods & 2) != 0) {  // ctrl+enter applies
            apply(); return true;
        }
        box.method_25404(key, scan, mods);
        // Every other key goes to the box and is reported as handled, so no key reaches anything
        // behind the popup.
        return true;
    }

    @Override
    boolean charTyped(char c, int mods) { return box.method_25400(c, mods); }

    @Override
    boolean mouseClicked(double mx, double my, int btn) {
        boolean r = super.mouseClicked(mx, my, btn);
        boolean in = mx >= box.method_46426() && mx < box.method_46426() + box.method_25368()
                && my >= box.method_46427() && my < box.method_46427() + box.method_25364();
        // The box keeps focus on a click inside it, or when it was already focused and the click's
        // x lies within the popup's width. The y position is not checked for that case.
        box.method_25365(in || (box.method_25370() && !(mx < x || mx > x + w)));
        return r;
    }

    @Override
    boolean mouseDragged(double mx, double my, int btn, double dx, double dy) {
        if (box.method_25370()) {
            // Drags reach the box only while it is focused; otherwise they go to the base popup.
            if (box.method_25403(mx, my, btn, dx, dy)) return true;
        }
        return super.mouseDragged(mx, my, btn, dx, dy);
    }

    @Override
    boolean mouseReleased(double mx, double my, int btn) {
        box.method_25406(mx, my, btn);
        return super.mouseReleased(mx, my, btn);
    }

    @Override
    boolean mouseScrolled(double mx, double my, double sx, double sy) {
        if (mx >= box.method_46426() && mx < box.method_46426() + box.method_25368()
                && my >= box.method_46427() && my < box.method_46427() + box.method_25364()) {
            return box.method_25401(mx, my, sx, sy);
        }
        // Scrolls outside the box are consumed with no effect.
        return true;
    }
}
