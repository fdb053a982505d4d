/*
 * A clickable widget that draws a state-chosen background sprite, an optional fixed or per-frame
 * icon and an optional supplier-driven label, and runs its Runnable on click. Chained setters
 * configure it after construction and return the same instance. Each instance keeps frame-to-frame
 * state: the last frame time and a smoothed hover value drive the glow, and the previous hover
 * flag makes the hover sound fire once on entry.
 */
package com.ixrorex.cyanotype.client;

import com.ixrorex.cyanotype.Cyanotype;
import com.ixrorex.cyanotype.registry.ModRegistry;

import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import net.minecraft.class_1144;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_6382;
import net.minecraft.class_7919;

/** A themed icon/label/toggle button with a hover glow, click sound and a tooltip.
 * Backed by {@link Theme}/{@link UiFx}. */
class UiButton extends class_339 {
    static final class_2960 BTN = Cyanotype.id("button");
    static final class_2960 HOVER = Cyanotype.id("button_hover");
    static final class_2960 ACTIVE = Cyanotype.id("button_active");
    static final class_2960 DISABLED = Cyanotype.id("button_disabled");
    private final class_2960 icon;
    private final Runnable action;
    private BooleanSupplier toggled = () -> false;
    private Supplier<class_2561> label;
    boolean silent = false;
    private boolean wasHot;
    private Supplier<String> dynIcon;

    UiButton(int x, int y, int w, int h, String icon, class_2561 tip, Runnable action) {
        // A null tip becomes empty text, and a tooltip is attached only when the tip has non-empty
        // text.
        super(x, y, w, h, tip == null ? class_2561.method_43473() : tip);
        // The fixed icon is resolved once here; a dynIcon supplier, when set, takes precedence
        // each frame.
        this.icon = icon == null ? null : Cyanotype.id(icon);
        this.action = action;
        if (tip != null && !tip.getString().isEmpty()) method_47400(class_7919.method_47407(tip));
    }

    UiButton toggled(BooleanSupplier t) { this.toggled = t; return this; }
    UiButton label(Supplier<class_2561> l) { this.label = l; return this; }
    UiButton silent() { this.silent = true; return this; }
    private int iconSize = 16;
    UiButton iconSize(int s) { this.iconSize = s; return this; }
    /** Dynamic icon, re-read every frame. */
    UiButton dynIcon(Supplier<String> s) { this.dynIcon = s; return this; }
    private int[] clip;
    /** Clips the button to a region with a scissor. */
    UiButton clip(int x1, int y1, int x2, int y2) { this.clip = new int[]{x1, y1, x2, y2}; return this; }
    UiButton tooltip(class_2561 c) { method_47400(class_7919.method_47407(c)); return this; }

    /**
     * Ignores the passed manager; the only click sound this class plays is in method_25348, and
     * only when not silent.
     */
    @Override public void method_25354(class_1144 manager) {}

    /** Smoothed hover intensity (0..1) driving the hover glow. */
    private float hov;
    private long lastMs;

    @Override
    public void method_25348(double mx, double my) {
        // silent suppresses both this click sound and the hover sound.
        if (!silent) Sounds.play(ModRegistry.UI_CLICK);
        action.run();
    }

    @Override
    public void method_48579(class_332 g, int mx, int my, float pt) {
        long now = class_156.method_658();
        // dt is capped at 0.1s, so the first frame, when lastMs is 0, or a long pause cannot
        // overshoot. hov moves min(1, dt*18) of the way toward its target: at 60 fps, dt ≈ 0.0167
        // covers about 30% per frame, while at the cap it jumps straight there.
        float dt = Math.min(0.1f, (now - lastMs) / 1000f);
        lastMs = now;
        boolean on = toggled.getAsBoolean();
        // hot needs field_22763 as well as method_25367, so a button with field_22763 false never
        // glows, plays the hover sound or shows the sheen.
        boolean hot = this.field_22763 && this.method_25367();
        hov += ((hot ? 1f : 0f) - hov) * Math.min(1f, dt * 18f);
        // one faint tick on hover-enter
        if (hot && !wasHot && !silent)
            Sounds.play(ModRegistry.UI_HOVER, 1f, 0.5f);
        wasHot = hot;
        g.method_51448().method_22903();
        g.method_51448().method_46416(0, 0, 60f);
        // Sprite priority: disabled, then toggled on, then hot, then normal.
        class_2960 s = !this.field_22763 ? DISABLED : on ? ACTIVE : hot ? HOVER : BTN;
        if (clip != null) g.method_44379(clip[0], clip[1], clip[2], clip[3]);
        int x = method_46426(), y = method_46427();
        // An active toggled button glows at full BTN_GLOW; otherwise the glow scales with hov and
        // is skipped below 0.03.
        if (this.field_22763 && on) UiFx.glow(g, x, y, field_22758, field_22759, Theme.BTN_GLOW_C, Theme.BTN_GLOW, 2);
        else if (hov > 0.03f) UiFx.glow(g, x, y, field_22758, field_22759, Theme.BTN_GLOW_C, Theme.BTN_GLOW * hov, 2);
        g.method_52706(s, x, y, field_22758, field_22759);
        // a pale sheen sweeps the face on hover
        if (hot && Theme.BTN_SHINE && field_22758 >= 18) {
            // The sweep repeats every BTN_SHINE_MS milliseconds, starting at x - 4 and advancing
            // by the elapsed part of the period times width + 10.
            int sx = x + 2
                    + (int) ((now % (long) Theme.BTN_SHINE_MS) / Theme.BTN_SHINE_MS * (field_22758 + 10)) - 6;
            // Four 1px columns fade left to right by 0.1875 of BTN_SHINE_ALPHA each, so k = 3
            // draws at 0.4375 of it; columns are drawn only strictly inside x + 1 .. x + width -
            // 2.
            for (int k = 0; k < 4; k++) {
                int px = sx + k;
                if (px > x + 1 && px < x + field_22758 - 2)
                    g.method_25294(px, y + 2, px + 1, y + field_22759 - 2,
                            UiFx.withAlpha(0xFFFFFF, Theme.BTN_SHINE_ALPHA - k * Theme.BTN_SHINE_ALPHA * 0.1875));
            }
        }
        // While the attack key is held over the button, icon and label step down-right 1px.
        class_2960 ic = dynIcon != null ? Cyanotype.id(dynIcon.get()) : icon;
        int off = hot && class_310.method_1551().field_1690.field_1904.method_1434() ? 1 : 0;
        if (ic != null) {
            // The icon of a button with field_22763 false is tinted to 45% alpha, and the tint is
            // reset right after so later draws are unaffected.
            if (!this.field_22763) g.method_51422(1, 1, 1, 0.45f);
            g.method_52706(ic, x + (field_22758 - iconSize) / 2 + off,
                    y + (field_22759 - iconSize) / 2 + off, iconSize, iconSize);
            g.method_51422(1, 1, 1, 1);
        }
        if (label != null) {
            class_327 f = class_310.method_1551().field_1772;
            class_2561 c = label.get();
            // Label colour follows the same priority as the sprite.
            int col = !this.field_22763 ? UiFx.DISABLED : on ? UiFx.ON_ACTIVE : hot ? UiFx.WHITE : UiFx.LINE_WHITE;
            // Text is centred horizontally by its measured width and vertically by assuming an 8px
            // glyph height.
            g.method_51439(f, c, x + (field_22758 - f.method_27525(c)) / 2 + off,
                    y + (field_22759 - 8) / 2 + off, col, false);
        }
        // The scissor is removed only when clip pushed one.
        if (clip != null) g.method_44380();
        g.method_51448().method_22909();
    }

    @Override
    protected void method_47399(class_6382 n) {
        this.method_37021(n);
    }
}
