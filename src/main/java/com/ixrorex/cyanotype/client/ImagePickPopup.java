/*
 * Lists image names from either the server's uploaded images (tab 0) or game textures (tab 1),
 * filtered by a search box. Clicking a row hands its name to the caller's consumer and closes the
 * popup. list() keeps a filtered copy and rebuilds it only when the source list, query or tab
 * changes. layout and renderContent both size the scroll area from that copy. rowAt turns mouse
 * positions into row indices for hover and clicks, and the chosen tab is kept in a static field
 * for the next popup.
 */
package com.ixrorex.cyanotype.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.class_2561;
import net.minecraft.class_332;

/** tab: 0 uploaded images, 1 game textures. */
class ImagePickPopup extends Popup {

    /**
     * Row height in pixels, shared by sizing, hit testing and drawing.
     */
    private static final int ROW = 34;
    private static int lastTab = 0;

    private final Consumer<String> pick;
    private int tab = lastTab;
    private String query = "";

    private UiField fSearch;
    private UiButton bUp;
    private UiButton bGame;
    private UiButton bClose;

    private List<String> shown = List.of();
    /**
     * The source list is compared by identity, so a newly supplied list object forces a rebuild
     * even with the same query.
     */
    private List<String> shownFrom;
    private String shownQuery = "";
    /**
     * -1 never equals a real tab, so the first list() call always builds.
     */
    private int shownTab = -1;

    ImagePickPopup(ResearchScreen host, Consumer<String> pick) {
        super(host, class_2561.method_43471("gui.cyanotype.img_browse"));
        this.pick = pick;
        // TreeImg.requestList runs once per popup, at construction.
        TreeImg.requestList();
    }

    @Override int prefW() { return 440; }
    @Override int prefH() { return 340; }
    @Override boolean expandable() { return true; }
    @Override int footerH() { return 30; }
    @Override int topInset() { return 44; }
    @Override String helpSection() { return "images"; }

    @Override
    void build() {
        bUp = new UiButton(0, 0, 130, 18, null, null, () -> setTab(0))
                .label(() -> class_2561.method_43471("gui.cyanotype.img_tab_uploaded"))
                .toggled(() -> tab == 0);
        bGame = new UiButton(0, 0, 130, 18, null, null, () -> setTab(1))
                .label(() -> class_2561.method_43471("gui.cyanotype.img_tab_game"))
                .toggled(() -> tab == 1);
        fSearch = new UiField(font, class_2561.method_43471("gui.cyanotype.img_search").getString(), query, 60);
        // The text is trimmed before comparing, so typing a trailing space neither refilters nor
        // resets the scroll.
        fSearch.method_1863(v -> { if (!v.trim().equals(query)) { query = v.trim(); scroll = 0; } });
        bClose = new UiButton(0, 0, 100, 20, null, null, this::close)
                .label(() -> class_2561.method_43471("gui.cyanotype.close")).silent();
        fixed.add(bUp);
        fixed.add(bGame);
        fixed.add(fSearch);
        fixed.add(bClose);
    }

    private void setTab(int t) {
        tab = t;
        lastTab = t;
        scroll = 0;
        // relayout recomputes contentHeight for the new tab's list.
        relayout();
    }

    private List<String> list() {
        List<String> src = tab == 0 ? TreeImg.serverNames() : TreeImg.gameNames();
        if (src != shownFrom || !query.equals(shownQuery) || tab != shownTab) {
            // Only the query is lowercased, not the names, so a query of "Stone" matches
            // "game:stone_bricks" but no uppercase text in a name.
            String q = query.toLowerCase(Locale.ROOT);
            List<String> out = new ArrayList<>();
            for (String n : src) {
                if (!q.isEmpty() && !n.contains(q)) continue;
                out.add(n);
                if (out.size() >= 3000) break; // cap the listed entries
            }
            shown = out;
            shownFrom = src;
            shownQuery = query;
            shownTab = tab;
        }
        return shown;
    }

    @Override
    void layout() {
        bUp.method_48229(x + 8, y + 28);
        bGame.method_48229(x + 142, y + 28);
        fSearch.place(x + 8, y + 28 + 21, w - 16);
        fSearch.field_22764 = true;
        bClose.method_48229(x + w / 2 - 50, y + h - 30);
        contentHeight = list().size() * ROW + 8;
    }

    private int rowAt(double mx, double my) {
        // The rightmost 14 pixels of the content area never count as a row.
        if (mx < cx() || mx >= cx() + cw() - 14 || my < cy() || my >= cy() + ch()) return -1;
        // Rows start 4 pixels below the content top, shifted by scroll; a mouse 70 pixels below
        // that start gives floor(70 / 34) = row 2.
        int i = (int) Math.floor((my - (cy() + 4 - scroll)) / ROW);
        return i < 0 || i >= list().size() ? -1 : i;
    }

    @Override
    boolean mouseClicked(double mx, double my, int btn) {
        if (btn == 0) {
            int i = rowAt(mx, my);
            if (i >= 0) {
                pick.accept(list().get(i));
                close();
                return true;
            }
        }
        return super.mouseClicked(mx, my, btn);
    }

    @Override
    void renderContent(class_332 g, int mx, int my, float pt) {
        List<String> l = list();
        // Resynced every frame because the source list can change between layouts.
        if (l.size() * ROW + 8 != contentHeight) contentHeight = l.size() * ROW + 8;
        if (l.isEmpty()) {
            g.method_51439(font, class_2561.method_43471(tab == 0
                    ? "gui.cyanotype.img_none_uploaded" : "gui.cyanotype.img_none_found"),
                    cx() + 8, cy() + 8, UiFx.DIM, false);
            return;
        }
        int hov = rowAt(mx, my);
        // Only rows near the visible window are visited; the row test below skips any that are
        // still fully outside.
        int first = Math.max(0, (scroll - 4) / ROW);
        int last = Math.min(l.size() - 1, (scroll + ch()) / ROW + 1);
        for (int i = first; i <= last; i++) {
            int ry = cy() + 4 - scroll + i * ROW;
            if (ry + ROW < cy() || ry > cy() + ch()) continue;
            if (i == hov) g.method_25294(cx(), ry, cx() + cw() - 14, ry + ROW - 2, 0x3030C8E8);
            String n = l.get(i);
            g.method_25294(cx() + 2, ry + 2, cx() + 32, ry + 32, 0xFF05080F);
            TreeImg.Tex tx = TreeImg.get(n);
            if (tx != null) {
                // Fits the texture inside a 28-pixel box: 64x32 gives k = 0.4375, drawn 28x14 and
                // centered 7 pixels down.
                double k = Math.min(28.0 / tx.w(), 28.0 / tx.h());
                int dw = Math.max(1, (int) Math.round(tx.w() * k));
                int dh = Math.max(1, (int) Math.round(tx.h() * k));
                g.method_25293(tx.rl(), cx() + 3 + (28 - dw) / 2, ry + 3 + (28 - dh) / 2, dw, dh, 0.0F, 0.0F, tx.w(), tx.h(), tx.w(), tx.h());
            }
            // The "game:" prefix is hidden only in the label; the picked value keeps it.
            String shownName = n.startsWith("game:") ? n.substring(5) : n;
            int tw = cw() - 14 - 40;
            g.method_51433(font, font.method_27523(shownName, tw), cx() + 38, ry + 5,
                    i == hov ? UiFx.WHITE : UiFx.LINE_WHITE, false);
            if (tx != null) {
                g.method_51433(font, tx.w() + " x " + tx.h(), cx() + 38, ry + 17, UiFx.DIM, false);
            }
        }
    }

    @Override
    void onEnter() {
        // Enter has no action in this popup
    }
}
