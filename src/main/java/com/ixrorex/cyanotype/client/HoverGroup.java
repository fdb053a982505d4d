package com.ixrorex.cyanotype.client;

import java.util.ArrayList;
import java.util.List;

/** A button that grows a row of extra buttons on hover. Extras rest behind
 *  the main button and slide out right (dir=+1) or left (dir=-1). */
final class HoverGroup {
    final UiButton main;
    final List<UiButton> extras = new ArrayList<>();
    final int dir;
    double t = 0;

    HoverGroup(UiButton main, int dir, UiButton... extras) {
        this.main = main;
        this.dir = dir;
        this.extras.addAll(List.of(extras));
    }

    /** Shared open/close curve: cubic ease-in-out. */
    static double ease(double t) {
        t = Math.max(0, Math.min(1, t));
        // Maps 0..1 to 0..1 and is symmetric around 0.5. For example, ease(0.25) = 0.0625.
        return t < 0.5 ? 4 * t * t * t : 1 - Math.pow(-2 * t + 2, 3) / 2;
    }

    /** Main button sits at (x,y); rest hidden behind it, slide out on hover
     *  (only while enabled). Extras clip vertically to clipY1..clipY2 and
     *  horizontally to the band they slide through. */
    void update(int x, int y, double dt, double mx, double my, boolean enabled, boolean show, int clipY1, int clipY2) {
        main.method_48229(x, y);
        int full = 22 * extras.size();
        int left = dir < 0 ? x - full : x;
        int right = dir < 0 ? x + 20 : x + 20 + full;
        // While closed, only the main button's 20 px cell opens the group. Once opening, the whole
        // band keeps it open.
        boolean over = enabled && my >= y && my < y + 20
                && (t > 0.01 ? (mx >= left && mx < right) : (mx >= x && mx < x + 20));
        // Opens or closes fully in 0.18 s, whatever the frame rate.
        t = Math.max(0, Math.min(1, t + (over ? 1 : -1) * dt / 0.18));
        double e = ease(t);
        for (int i = 0; i < extras.size(); i++) {
            UiButton b = extras.get(i);
            // Each extra sits 22 px further out, which is a 20 px button plus a 2 px gap.
            int fx = x + dir * 22 * (i + 1);
            b.method_48229((int) Math.round(x + (fx - x) * e), y);
            b.field_22764 = show && t > 0.001;
            // Extras become clickable only when the group is nearly open, so passing over a
            // half-hidden button does nothing.
            b.field_22763 = t >= 0.9;
            // The clip leaves out the main button's cell, so extras appear to slide out from
            // behind it.
            b.clip(dir < 0 ? left : x + 22, clipY1, dir < 0 ? x - 2 : right, clipY2);
        }
    }
}
