/*
 * Shows one toggle per restriction flag. Each toggle reads and flips its own bit of a working
 * mask. The All and None buttons overwrite that mask, and OK closes the popup and reports it.
 * Layout stacks the toggles down a scrolled list, hides the rows outside the view and works out
 * the content height. The pattern text is drawn truncated above the list.
 */
package com.ixrorex.cyanotype.client;

import com.ixrorex.cyanotype.data.Restriction;

import java.util.function.IntConsumer;

import net.minecraft.class_2561;
import net.minecraft.class_332;

/**
 * Restriction selection as a toggle list.
 * Edits a local mask and reports it back via onDone only when the player confirms.
 */
class RestrictionPickPopup extends Popup {
    /**
     * Working copy; the toggles read it through lambdas, so changes from All or None show at once.
     */
    private int mask;
    private final String pattern;
    private final IntConsumer onDone;
    private final UiToggle[] toggles = new UiToggle[Restriction.ALL.length];
    private UiButton bOk, bAll, bNone;

    RestrictionPickPopup(ResearchScreen host, String pattern, int mask, IntConsumer onDone) {
        super(host, class_2561.method_43471("gui.cyanotype.restrict_title"));
        this.pattern = pattern;
        this.mask = mask;
        this.onDone = onDone;
    }

    @Override int prefW() { return 360; }
    @Override int prefH() { return 340; }
    @Override int topInset() { return 16; }
    @Override int footerH() { return 32; }
    @Override String helpSection() { return "restrictions"; }

    @Override
    void build() {
        for (int i = 0; i < Restriction.ALL.length; i++) {
            // Copied into finals so each lambda captures its own flag and key; ALL and KEYS are
            // read as parallel arrays.
            final int flag = Restriction.ALL[i];
            final String key = Restriction.KEYS[i];
            // The getter tests this toggle's bit and the action flips it with XOR.
            toggles[i] = new UiToggle(
                    class_2561.method_43471("restriction.cyanotype." + key),
                    class_2561.method_43471("restriction.cyanotype." + key + ".tip"),
                    () -> (mask & flag) != 0, () -> mask ^= flag);
            scrolled.add(toggles[i]);
        }
        // Sets bits 0 to 10 at once: every flag of Restriction.ALL.
        bAll = new UiButton(0, 0, 70, 20, null, null, () -> mask = 2047)
                .label(() -> class_2561.method_43471("gui.cyanotype.all")).silent();
        bNone = new UiButton(0, 0, 70, 20, null, null, () -> mask = 0)
                .label(() -> class_2561.method_43471("gui.cyanotype.none")).silent();
        bOk = new UiButton(0, 0, 90, 20, null, null, () -> {
            int m = (mask == 0) ? 1 : mask;   // an empty selection falls back to flag 1
            // The popup closes before the callback runs.
            host.closePopup();
            onDone.accept(m);
        }).label(() -> class_2561.method_43471("gui.cyanotype.ok")).silent();
        fixed.add(bAll); fixed.add(bNone); fixed.add(bOk);
    }

    @Override
    void layout() {
        bOk.method_48229(x + w - 8 - 90, y + h - 28);
        bAll.method_48229(x + 10, y + h - 28);
        bNone.method_48229(x + 84, y + h - 28);
        int yy = cy() + 4 - scroll;
        for (UiToggle t : toggles) {
            t.method_48229(cx() + 8, yy);
            t.method_25358(cw() - 24);
            // Rows scrolled out of view are hidden.
            t.field_22764 = vis(yy, t.method_25364());
            yy += t.method_25364() + 4;
        }
        // Adding scroll back makes the height the same at any scroll position, e.g. three 20px
        // toggles give 4 + 72 + 8 = 84.
        this.contentHeight = yy + scroll - cy() + 8;
    }

    @Override
    void renderTop(class_332 g, int mx, int my, float pt) {
        // Truncated to the popup width minus 32 and drawn in the top inset.
        g.method_51433(font, font.method_27523(pattern, w - 32), x + 14, y + 30, UiFx.PU_SOFT2, false);
    }
}
