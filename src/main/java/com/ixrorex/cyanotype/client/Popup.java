package com.ixrorex.cyanotype.client;

import com.ixrorex.cyanotype.Cyanotype;
import com.ixrorex.cyanotype.registry.ModRegistry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;

/**
 * Base class for the screen's modal windows over a dimmed workspace. Each popup owns its
 * widgets, its draggable resizable window chrome, and its own scroll region with a visible
 * scrollbar.
 *
 * Coordinates: everything positioned in {@link #layout()} is in absolute screen space;
 * inputs arrive absolute and are forwarded to widgets untouched.
 */
abstract class Popup {
    static final class_2960 PANEL = Cyanotype.id("popup");

    final ResearchScreen host;
    final class_2561 title;
    final class_327 font;
    //fixed: never scrolled or clipped (toolbars that must stay reachable)
    final List<class_339> fixed = new ArrayList<>();
    //scrolled: clipped to the content viewport
    final List<class_339> scrolled = new ArrayList<>();

    int x, y, w, h;
    boolean maximized;
    int scroll, contentHeight;

    private final long openMs = class_156.method_658();
    private UiButton closeBtn;
    private UiButton expandBtn;
    private UiButton shrinkBtn;
    private UiButton helpBtn;
    private int dragX, dragY;
    private boolean dragWin, dragBar;

    Popup(ResearchScreen host, class_2561 title) {
        this.host = host;
        this.title = title;
        this.font = host.font();
    }

    abstract int prefW();
    abstract int prefH();
    /** Create this popup's widgets into {@link #fixed} / {@link #scrolled}. */
    abstract void build();
    /** Place the widgets and set {@link #contentHeight}. */
    abstract void layout();

    /** Expandable popups carry an expand toggle and resize to the workspace when maximized. */
    boolean expandable() { return false; }

    /** Help section for this popup's context-help button; null = no button. */
    String helpSection() { return null; }

    /** Space the title-bar buttons (close, expand/shrink, help) occupy, for drag-exclusion. */
    private int titleBtnsW() { return (expandable() ? 46 : 28) + (helpSection() != null ? 18 : 0); }

    /** Extra right-side title-bar width some popups reserve; excluded from window drag. */
    int extraTitleW() { return 0; }

    /** Height of the popup's own button row at the bottom; content scrolls above it. */
    int footerH() { return 0; }

    /** Custom rendering inside the clipped content viewport. */
    void renderContent(class_332 g, int mx, int my, float pt) {}

    /** Custom rendering drawn before the content viewport clip is set. */
    void renderTop(class_332 g, int mx, int my, float pt) {}

    /** Custom tooltip drawn last (outside clipping); null = none. */
    List<class_2561> hoverTooltip(int mx, int my) { return null; }

    /** Called when Enter is pressed and no focused field consumed it. */
    void onEnter() {}

    /** Per-tick hook for live filters. */
    void tick() {}

    //content viewport in absolute coords (~8px side inset)
    int cx() { return x + 8; }
    /**
     * The 28px title bar sits above the content.
     */
    int cy() { return y + 28 + topInset(); }
    /** Per-popup space reserved between the title bar and the content viewport. */
    int topInset() { return 0; }
    int cw() { return w - 16; }
    /**
     * The viewport height is the window minus the title bar, the top inset, an 8px bottom margin
     * and the footer.
     */
    int ch() { return h - 28 - topInset() - 8 - footerH(); }

    final void init() {
        fixed.clear();
        scrolled.clear();
        closeBtn = new UiButton(0, 0, 16, 16, "icon_close", null, this::close).silent();
        fixed.add(closeBtn);
        if (expandable()) {
            expandBtn = new UiButton(0, 0, 16, 16, "icon_expand",
                class_2561.method_43471("gui.cyanotype.expand"), () -> setMax(true));
            shrinkBtn = new UiButton(0, 0, 16, 16, "icon_shrink",
                class_2561.method_43471("gui.cyanotype.shrink"), () -> setMax(false));
            fixed.add(expandBtn);
            fixed.add(shrinkBtn);
        }
        if (helpSection() != null) {
            helpBtn = new UiButton(0, 0, 16, 16, "icon_help",
                class_2561.method_43471("gui.cyanotype.help_here"),
                () -> host.openHelp(helpSection())).silent();
            fixed.add(helpBtn);
        }
        build();
    }

    final void setMax(boolean m) {
        maximized = m;
        relayout();
    }

    final void relayout() {
        int sw = host.field_22789, sh = host.field_22790;
        if (maximized) {
            int m = 6;
            x = m;
            y = m;
            w = sw - 2 * m;
            h = sh - 2 * m;
        } else {
            // Leaves at least 8px of margin on each side on small screens.
            w = Math.min(prefW(), sw - 16);
            h = Math.min(prefH(), sh - 16);
            int cx0 = (sw - w) / 2, cy0 = (sh - h) / 2;
            // The drag offset is applied from the centred position and then clamped so the window
            // stays on screen. The inner max(0, …) handles a window wider than the screen.
            x = Math.max(0, Math.min(Math.max(0, sw - w), cx0 + dragX));
            y = Math.max(0, Math.min(Math.max(0, sh - h), cy0 + dragY));
            dragX = x - cx0;
            dragY = y - cy0; //keep remembered offset honest after clamping
        }
        closeBtn.method_48229(x + w - 24, y + 7);
        if (expandBtn != null) {
            expandBtn.method_48229(x + w - 42, y + 7);
            shrinkBtn.method_48229(x + w - 42, y + 7);
            expandBtn.field_22764 = !maximized;
            shrinkBtn.field_22764 = maximized;
        }
        if (helpBtn != null) {
            helpBtn.method_48229(x + w - (expandable() ? 42 : 24) - 18
                - (extraTitleW() > 0 ? 18 : 0), y + 7); //one gap left of the title-bar run
        }
        layout();
        //a resize can leave the scroll offset past the new content end: clamp, and
        //re-place widgets the clamp moved
        if (clampScroll()) layout();
    }

    /** Clamps the scroll offset to [0, content extent]. Returns true when it moved. */
    private boolean clampScroll() {
        // Content shorter than the viewport gives max 0, so the offset is pinned to 0.
        int max = Math.max(0, contentHeight - ch());
        int n = Math.max(0, Math.min(scroll, max));
        boolean changed = n != scroll;
        scroll = n;
        return changed;
    }

    //--- scrolling: whether a widget row lies within the viewport ---

    boolean vis(int wy, int hh) {
        return wy + hh > cy() && wy < cy() + ch();
    }

    void close() {
        Sounds.play(ModRegistry.POPUP_CLOSE);
        host.closePopup();
    }

    //--- rendering ---

    private void dragTo(double my) {
        // The thumb is sized by the ratio of viewport to content, with a minimum of 16px. For
        // example, ch 200 and content 800 give a 50px thumb.
        int bh = Math.max(16, ch() * ch() / Math.max(1, contentHeight));
        int max = Math.max(0, contentHeight - ch());
        // The thumb is centred on the cursor, and the usable track is the viewport minus the
        // thumb. max(1, …) avoids dividing by zero when the thumb fills the track.
        double f = (my - cy() - bh / 2.0) / Math.max(1, ch() - bh);
        scroll = (int) Math.round(Math.max(0, Math.min(1, f)) * max);
        relayout();
    }

    final void render(class_332 g, int mx, int my, float pt) {
        long now = class_156.method_658();
        //entrance: eased scale-in
        double t = UiFx.clamp01((now - openMs) / Theme.POPUP_POP_MS);
        // Cubic ease-out: fast at first and settling as t reaches 1.
        double e = 1 - Math.pow(1 - t, 3);
        g.method_25294(0, 0, host.field_22789, host.field_22790, UiFx.withAlpha(Theme.POPUP_BACKDROP, Theme.POPUP_DIM * e));
        g.method_51741(() -> UiFx.vignette(g, 0, 0, host.field_22789, host.field_22790,
            Math.max(24, host.field_22790 / 5), Theme.POPUP_VIGNETTE_C, Theme.POPUP_VIGNETTE * e));

        g.method_51448().method_22903();
        // The scale is applied around the window centre, so it grows in place. It is skipped once
        // the entrance is done.
        if (t < 1) {
            float sc = (float) (Theme.POPUP_SCALE_FROM + (1 - Theme.POPUP_SCALE_FROM) * e);
            float pcx = x + w / 2f, pcy = y + h / 2f;
            g.method_51448().method_46416(pcx, pcy, 0);
            g.method_51448().method_22905(sc, sc, 1);
            g.method_51448().method_46416(-pcx, -pcy, 0);
        }
        g.method_51741(() -> UiFx.glow(g, x, y, w, h, Theme.POPUP_GLOW_C, Theme.POPUP_GLOW * e, 4));
        UiFx.nine(g, PANEL, x, y, w, h, 32, 8, true);
        UiFx.header(g, font, x, y, w, title.getString(), now, UiFx.RED);
        renderTop(g, mx, my, pt); //before viewport clipping

        g.method_44379(cx(), cy(), cx() + cw(), cy() + ch()); //viewport clip
        renderContent(g, mx, my, pt);
        for (class_339 wd : scrolled) {
            if (wd.field_22764) wd.method_25394(g, mx, my, pt);
        }
        g.method_44380();

        if (contentHeight > ch()) {
            int bh = Math.max(16, ch() * ch() / contentHeight);
            int by = cy() + (ch() - bh) * scroll / Math.max(1, contentHeight - ch());
            boolean hot = dragBar || (mx >= x + w - 14 && mx < x + w - 2 && my >= cy() && my < cy() + ch());
            UiFx.scrollbar(g, x + w - 9, cy(), ch(), by, bh, hot);
        }

        renderFooter(g, mx, my, pt); //below the scrolled viewport
        for (class_339 wd : fixed) {
            if (wd.field_22764) wd.method_25394(g, mx, my, pt);
        }

        if (t < 1 && Theme.POPUP_SCAN) {
            int sy = y + (int) (h * t);
            g.method_25294(x + 4, sy, x + w - 4, sy + 1, UiFx.withAlpha(Theme.POPUP_SCAN_C, 0.55 * (1 - t)));
        }
        List<class_2561> tip = hoverTooltip(mx, my);
        if (tip != null && !tip.isEmpty()) g.method_51434(font, tip, mx, my);
        g.method_51448().method_22909();
    }

    void renderFooter(class_332 g, int mx, int my, float pt) {}

    //--- input ---

    boolean mouseClicked(double mx, double my, int btn) {
        //drag: title bar (non-maximized) or scrollbar
        if (btn == 0 && !maximized && mx >= x && mx < x + w - titleBtnsW() - extraTitleW() && my >= y && my < y + 26) {
            dragWin = true;
            return true;
        }
        if (btn == 0 && contentHeight > ch() && mx >= x + w - 14 && mx < x + w - 2
                && my >= cy() && my < cy() + ch()) {
            dragBar = true;
            dragTo(my);
            return true;
        }
        //edit boxes get focus only when hit, and their click routed directly; scrolled
        //widgets only receive clicks inside the viewport
        boolean inContent = mx >= cx() && mx < cx() + cw() && my >= cy() && my < cy() + ch();
        // A copy is iterated because a button action can call init, which clears these lists.
        for (class_339 wd : new ArrayList<>(fixed)) wd.method_25402(mx, my, btn); //fixed widgets always get the click
        for (class_339 wd : new ArrayList<>(scrolled)) {
            // Every scrolled field updates its focus, so clicking elsewhere unfocuses it. Only a
            // field that is shown and was hit gains focus.
            if (wd instanceof class_342 f) {
                boolean hit = inContent && f.field_22764 && f.method_25405(mx, my);
                f.method_25365(hit);
                if (hit) f.method_25402(mx, my, btn);
            } else if (inContent) {
                wd.method_25402(mx, my, btn);
            }
        }
        for (class_339 wd : new ArrayList<>(fixed)) { //fixed-region fields
            if (wd instanceof class_342 f) {
                boolean hit = f.field_22764 && f.method_25405(mx, my);
                f.method_25365(hit);
                if (hit) f.method_25402(mx, my, btn);
            }
        }
        return true; //popup is modal: swallow everything
    }

    boolean mouseReleased(double mx, double my, int btn) {
        dragBar = false;
        dragWin = false;
        for (class_339 wd : fixed) wd.method_25406(mx, my, btn);
        for (class_339 wd : scrolled) wd.method_25406(mx, my, btn);
        return true;
    }

    boolean mouseDragged(double mx, double my, int btn, double dx, double dy) {
        if (dragBar) {
            dragTo(my);
            return true;
        }
        if (dragWin) {
            dragX += (int) Math.round(dx);
            dragY += (int) Math.round(dy);
            relayout();
            return true;
        }
        for (class_339 wd : scrolled) wd.method_25403(mx, my, btn, dx, dy);
        return true;
    }

    boolean mouseScrolled(double mx, double my, double sx, double sy) {
        //relayout clamps the offset to the content extent
        scroll -= (int) (sy * 20);
        relayout();
        return true;
    }

    private class_342 focused() {
        // Scrolled fields count as focused only while shown, so a field scrolled out of view stops
        // taking keys.
        for (class_339 wd : scrolled) if (wd instanceof class_342 f && f.method_25370() && f.field_22764) return f;
        for (class_339 wd : fixed) if (wd instanceof class_342 f && f.method_25370()) return f;
        return null;
    }

    boolean keyPressed(int key, int scan, int mods) {
        // GLFW key codes: 256 is Escape, and 257 and 335 are Enter and numpad Enter.
        if (key == 256) { //esc
            close();
            return true;
        }
        //scrolled fields only answer while shown
        class_342 f = focused();
        // A focused field that handles the key keeps Enter from reaching onEnter.
        if (f != null && f.method_25404(key, scan, mods)) return true;
        if (key == 257 || key == 335) { //enter / numpad enter
            onEnter();
            return true;
        }
        return true; //modal: swallow
    }

    boolean charTyped(char c, int mods) {
        class_342 f = focused();
        return f != null && f.method_25400(c, mods);
    }

    //--- helpers for subclasses ---

    /** Place a scrolled-content field and sync its visibility to the viewport. */
    final void pf(UiField f, int fx, int fy, int fw) {
        f.place(fx, fy, fw);
        // The visible flag decides whether the widget is drawn. Hidden fields never gain focus
        // from a click and never count as focused.
        f.field_22764 = vis(fy, 20);
    }

    /** Place a scrolled-content button and sync its visibility to the viewport, like {@link #pf}. */
    final void pb(UiButton b, int bx, int by, int bw) {
        b.method_48229(bx, by);
        b.method_25358(bw);
        b.field_22764 = vis(by, 20);
    }
}
