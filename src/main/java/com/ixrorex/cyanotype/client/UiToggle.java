/*
 * A settings-list widget that shows a toggle switch with a label and a wrapped hint beneath it; it
 * reads its state from a supplier and changes it through a callback. Setting the width wraps the
 * hint and derives the height from the number of lines, so the width must be set before the hint
 * can show. A click runs the action and then plays the sound for the new state. Each frame the
 * knob eases toward the current state, timed by the wall clock.
 */
package com.ixrorex.cyanotype.client;

import com.ixrorex.cyanotype.registry.ModRegistry;

import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import net.minecraft.class_1144;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_5481;
import net.minecraft.class_6382;

// toggle: track + sliding knob
class UiToggle extends class_339 {
    private final BooleanSupplier state;
    private final Runnable action;
    private final class_2561 label;
    private final class_2561 hint;
    private List<class_5481> hintLines = List.of();

    UiToggle(class_2561 label, class_2561 hint, BooleanSupplier state, Runnable action) {
        super(0, 0, 100, 28, label);
        this.label = label;
        this.hint = hint;
        this.state = state;
        this.action = action;
    }

    /**
     * Label and hint joined and lowercased with Locale.ROOT, for case-insensitive matching.
     */
    String searchText() { return (label.getString() + " " + hint.getString()).toLowerCase(Locale.ROOT); }

    @Override
    public void method_25358(int w) {
        super.method_25358(w);
        class_327 f = class_310.method_1551().field_1772;
        // The hint wraps in the width left after the 36 px switch column, at least 40 px. It is
        // capped at 6 lines, and the height becomes 18 + 10 per line, counting at least one line;
        // 3 lines give 48.
        hintLines = f.method_1728(hint, Math.max(40, w - 36));
        if (hintLines.size() > 6) hintLines = hintLines.subList(0, 6);
        method_53533(18 + Math.max(1, hintLines.size()) * 10);
    }

    // no default click sound; onClick plays its own
    @Override public void method_25354(class_1144 m) {}

    @Override
    public void method_25348(double mx, double my) {
        action.run();
        // The state is read after the action runs, so the sound matches the new state.
        Sounds.play(state.getAsBoolean() ? ModRegistry.UI_TOGGLE_ON : ModRegistry.UI_TOGGLE_OFF);
    }

    private float k = -1f;
    private long lastMs;

    @Override
    public void method_48579(class_332 g, int mx, int my, float pt) {
        class_327 f = class_310.method_1551().field_1772;
        boolean on = state.getAsBoolean();
        long now = class_156.method_658();
        // dt is capped at 0.1 s, so a long gap between frames cannot make the knob jump.
        float dt = Math.min(0.1f, (now - lastMs) / 1000f);
        lastMs = now;
        // -1 marks the first frame, when the knob snaps straight to the current state.
        if (k < 0) k = on ? 1f : 0f;
        // Each frame k closes a dt*16 share of the gap to its target; at 60 fps that is about 0.27
        // per frame.
        k += ((on ? 1f : 0f) - k) * Math.min(1f, dt * 16f);
        boolean hot = method_25367();
        int x = method_46426(), y = method_46427();
        if (on) UiFx.glow(g, x, y + 1, 28, 14, UiFx.CY3 & 0xFFFFFF, 0.28, 2);
        g.method_25294(x - 1, y, x + 29, y + 16, UiFx.OUT);
        int tr = on ? UiFx.CY1 : UiFx.ROW_ALT;
        g.method_25294(x, y + 1, x + 28, y + 15, tr);
        // The knob slides 14 px between its off and on positions.
        int kx = x + 1 + Math.round(14f * k);
        // the lit run up to the knob
        if (k > 0.05f) g.method_25296(x + 1, y + 2, kx + 6, y + 14, UiFx.CY3, UiFx.CY_DIM);
        if (k < 0.95f) g.method_25294(x + 1, y + 2, x + 28 - 1, y + 3, UiFx.VOID);
        g.method_25294(kx - 1, y + 1, kx + 13, y + 15, UiFx.OUT);
        g.method_25296(kx, y + 2, kx + 12, y + 14,
            on ? UiFx.SPARK_HI : (hot ? UiFx.TG_HOT : UiFx.TG_OFF), on ? UiFx.CY4 : UiFx.EDGE_DIM);
        // a little lens-glass mark on the knob
        g.method_25294(kx + 3, y + 5, kx + 9, y + 11, on ? UiFx.CY3 : UiFx.TG_TRACK);
        g.method_25294(kx + 5, y + 7, kx + 7, y + 9, on ? UiFx.SPARK_HI : UiFx.TG_DOT);
        g.method_51439(f, label, x + 36, y + 2, on ? UiFx.CY4 : (hot ? UiFx.WHITE : UiFx.LINE_WHITE), false);
        int hy = y + 14;
        for (var l : hintLines) { g.method_51430(f, l, x + 36, hy, UiFx.DIM, false); hy += 10; }
    }

    @Override
    protected void method_47399(class_6382 out) {
        method_37021(out);
    }
}
