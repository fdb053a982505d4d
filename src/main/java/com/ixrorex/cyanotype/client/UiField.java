package com.ixrorex.cyanotype.client;

import com.ixrorex.cyanotype.Cyanotype;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_342;

/** Themed text field: the EditBox logic drawn without its border, over the
 * Cyanotype field frame sprite. Text is inset 6px from the frame edges. */
class UiField extends class_342 {
    private static final class_2960 BG = Cyanotype.id("field");
    private static final class_2960 BG_FOCUS = Cyanotype.id("field_focus");
    private int px, py, pw;

    UiField(class_327 font, String hint, String value, int maxLen) {
        super(font, 0, 0, 10, 10, class_2561.method_43473());
        // The vanilla border is off because the frame sprite is drawn instead.
        method_1858(false);
        method_1880(maxLen);
        method_1852(value);
        method_47404(class_2561.method_43470(hint).method_27692(class_124.field_1063));
        method_1868(UiFx.LINE_WHITE);
    }

    /** Places the frame; content sits 6px inside it. */
    void place(int x, int y, int w) {
        px = x; py = y; pw = w;
        method_46421(x + 6);
        method_46419(y + 6);
        // Width is set only on a real change, so repeated layout passes leave the field alone
        // otherwise.
        if (method_25368() != w - 12) { method_25358(w - 12); method_1870(false); }
    }

    /** Only clicks on the active, visible frame count. */
    @Override protected boolean method_25361(double mx, double my) {
        // Needs both active and visible before a click is taken.
        return this.field_22763 && field_22764 && method_25405(mx, my);
    }

    @Override public boolean method_25405(double mx, double my) {
        // The hit area is the whole 20px frame, not the inset text box. A hidden field is never
        // hit.
        return field_22764 && mx >= px && mx < px + pw && my >= py && my < py + 20;
    }

    // Paints the frame, then super.method_48579 draws the text.
    @Override public void method_48579(class_332 g, int mx, int my, float pt) {
        if (!field_22764) return; // hidden: draw neither frame nor text
        if (method_25370()) UiFx.glow(g, px, py, pw, 20, UiFx.CY3 & 0xFFFFFF, 0.22, 2);
        g.method_52706(method_25370() ? BG_FOCUS : BG, px, py, pw, 20);
        super.method_48579(g, mx, my, pt);
    }
}
