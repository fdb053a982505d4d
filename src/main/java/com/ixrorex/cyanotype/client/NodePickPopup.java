/*
 * Lists candidate nodes as rows and filters them by the search text. Rows are drawn 24px apart
 * inside the inherited scroll viewport. Each tick compares the normalized query with lastQuery
 * and, when they differ, calls relayout, which runs layout, then refilter, and recomputes
 * contentHeight. Clicks use the hovered index recorded during the last render. Single mode closes
 * the popup and passes the picked id to onPick. Multi mode toggles ids in an ordered set that Done
 * hands to onMulti. The tab buttons appear only if withOtherTrees filled cross before build ran.
 */
package com.ixrorex.cyanotype.client;

import com.ixrorex.cyanotype.data.CrossRef;
import com.ixrorex.cyanotype.data.ResearchNode;
import com.ixrorex.cyanotype.data.ResearchTree;
import com.ixrorex.cyanotype.registry.ModRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_332;

/**
 * Searchable node picker: a live filter box and a scrolling result list showing icon + name + id.
 * Two modes:
 *
 * - Single: filter + Cancel; picking a node closes the popup and calls the callback; pressing
 *   Enter while the filter matches exactly one node picks it.
 * - Multi: selection via per-row checkboxes, confirmed with a Done button.
 *
 * An optional second tab lists nodes of other trees as cross-tree refs.
 */
class NodePickPopup extends Popup {
    /**
     * id is what a pick returns: a node id, or a cross ref for rows from other trees. sub is the
     * dim second line, and it is also matched by the search.
     */
    private record Row(String id, String title, class_1799 icon,
                       String sub) {}

    private final List<Row> all;
    /**
     * Empty by default, so no tabs are shown and layout gives the search field the full width.
     */
    private List<Row> cross = List.of();
    private boolean crossMode;
    private UiButton bTabHere;
    private UiButton bTabCross;
    private final Consumer<String> onPick;
    private final boolean multi;
    /**
     * Keeps insertion order with no duplicates; preselected ids come first, then ids in the order
     * they were clicked.
     */
    private final LinkedHashSet<String> picked = new LinkedHashSet<>();
    private final Consumer<List<String>> onMulti;
    private UiButton bDone;
    private List<Row> filtered = new ArrayList<>();
    /**
     * null can never equal a trimmed query, so setting it to null forces the next refilter to
     * rebuild the list.
     */
    private String lastQuery;
    private UiField search;
    private UiButton bClose;
    /**
     * Index into filtered for the row under the cursor in the last frame, or -1 when there is
     * none.
     */
    private int hovered = -1;

    NodePickPopup(ResearchScreen host, List<ResearchNode> candidates, Consumer<String> onPick) {
        super(host, class_2561.method_43471("gui.cyanotype.pick_node"));
        this.all = rows(candidates);
        this.onPick = onPick;
        this.multi = false;
        this.onMulti = null;
    }

    NodePickPopup(ResearchScreen host, List<ResearchNode> candidates, Collection<String> preselected,
                  Consumer<List<String>> onMulti) {
        super(host, class_2561.method_43471("gui.cyanotype.pick_nodes"));
        this.all = rows(candidates);
        this.onPick = null;
        this.multi = true;
        this.onMulti = onMulti;
        // Preselected ids are kept even if no candidate row has them, so they still count in the
        // footer and are passed on by Done.
        picked.addAll(preselected);
    }

    private static List<Row> rows(List<ResearchNode> nodes) {
        List<Row> out = new ArrayList<>();
        for (ResearchNode n : nodes) {
            // An empty title falls back to the id so the first line is never blank; the id also
            // fills the second line.
            out.add(new Row(n.id, n.title.isEmpty() ? n.id : n.title, n.iconStack(), n.id));
        }
        return out;
    }

    /** Adds the nodes of all other trees as cross-tree refs in a second tab. {@code allowed}
     *  filters refs; rejected refs are silently left out. */
    NodePickPopup withOtherTrees(String thisTree, Predicate<String> allowed) {
        List<Row> out = new ArrayList<>();
        for (ResearchTree t : ClientData.TREES.values()) {
            if (t.id.equals(thisTree)) continue;
            String tt = t.title.isEmpty() ? t.id : t.title;
            for (ResearchNode n : t.nodes) {
                // The ref is what the allowed predicate tests and what the callbacks receive; the
                // row's second line joins the tree title and the node id.
                String ref = CrossRef.make(t.id, n.id);
                if (allowed != null && !allowed.test(ref)) continue;
                out.add(new Row(ref, n.title.isEmpty() ? n.id : n.title, n.iconStack(),
                    tt + "  ·  " + n.id));
            }
        }
        cross = out;
        return this;
    }

    @Override int prefW() { return 420; }
    @Override int prefH() { return 380; }
    @Override int footerH() { return 30; }
    @Override int topInset() { return 30; }

    @Override
    void build() {
        search = new UiField(font, class_2561.method_43471("gui.cyanotype.search_node_hint").getString(), "", 64);
        search.method_25365(true);
        fixed.add(search);
        bClose = new UiButton(0, 0, 100, 20, null, null, this::close)
            .label(() -> class_2561.method_43471("gui.cyanotype.cancel")).silent();
        fixed.add(bClose);
        // Switching tabs keeps the query text unchanged, so clearing lastQuery is what makes
        // refilter run again on the other list.
        bTabHere = new UiButton(0, 0, 100, 20, null, null, () -> { crossMode = false; scroll = 0; lastQuery = null; })
            .toggled(() -> !crossMode)
            .label(() -> class_2561.method_43471("gui.cyanotype.tab_this_tree"));
        bTabCross = new UiButton(0, 0, 100, 20, null,
                class_2561.method_43471("gui.cyanotype.tab_other_trees.tip"), () -> { crossMode = true; scroll = 0; lastQuery = null; })
            .toggled(() -> crossMode)
            .label(() -> class_2561.method_43471("gui.cyanotype.tab_other_trees"));
        if (!cross.isEmpty()) {
            fixed.add(bTabHere);
            fixed.add(bTabCross);
        }
        if (multi) {
            // picked is copied before the popup closes, and the callback runs last.
            bDone = new UiButton(0, 0, 100, 20, null, null, () -> {
                List<String> out = new ArrayList<>(picked);
                host.closePopup();
                onMulti.accept(out);
            }).label(() -> class_2561.method_43471("gui.cyanotype.pick_done")).silent();
            fixed.add(bDone);
        }
        lastQuery = null;  //force one initial fill once real bounds exist
    }

    @Override
    void layout() {
        // When tabs exist, the field loses 208px for the two 100px tabs and their gaps; for
        // example, w=420 gives a field width of 420-24-208=188.
        search.place(x + 12, y + 30, w - 24 - (cross.isEmpty() ? 0 : 208));
        if (!cross.isEmpty()) {
            bTabHere.method_48229(x + w - 12 - 204, y + 30);
            bTabCross.method_48229(x + w - 12 - 100, y + 30);
        }
        if (multi) {
            // Done and Cancel are each 100 wide with a 12px gap and centered together: Done starts
            // at centre-106 and Cancel at centre+6.
            bDone.method_48229(x + w / 2 - 106, y + h - 30);
            bClose.method_48229(x + w / 2 + 6, y + h - 30);
        } else {
            bClose.method_48229(x + w / 2 - 50, y + h - 30);
        }
        refilter();
        // 24px per row plus 6px padding; 10 matches give 246, which scrolls only if it exceeds
        // ch().
        contentHeight = filtered.size() * 24 + 6;
    }

    private void refilter() {
        // Uses the same trim and Locale.ROOT lowercasing as tick, so a query that has not changed
        // compares equal.
        String q = search.method_1882().trim().toLowerCase(Locale.ROOT);
        // Returning early keeps the scroll offset; a real change resets the scroll to the top.
        if (q.equals(lastQuery)) return;
        lastQuery = q;
        filtered = new ArrayList<>();
        for (Row n : (crossMode ? cross : all)) {
            // A row matches if the query appears anywhere in the title, second line and id joined
            // by spaces; "ore" matches the title "Iron Ore".
            if (q.isEmpty() || (n.title + " " + n.sub + " " + n.id)
                    .toLowerCase(Locale.ROOT).contains(q)) filtered.add(n);
        }
        scroll = 0;
    }

    /**
     * relayout also clamps the scroll offset to the new, possibly shorter, content.
     */
    @Override
    void tick() {
        //only rebuild the list when the query actually changed
        if (!search.method_1882().trim().toLowerCase(Locale.ROOT).equals(lastQuery)) relayout();
    }

    @Override
    void renderContent(class_332 g, int mx, int my, float pt) {
        // Reset every frame, so a click after the cursor leaves the rows picks nothing.
        hovered = -1;
        boolean inContent = mx >= cx() && mx < cx() + cw() && my >= cy() && my < cy() + ch();
        if (filtered.isEmpty()) {
            g.method_51439(font, class_2561.method_43471("gui.cyanotype.no_results"),
                cx() + 8, cy() + 8, UiFx.GRAY, false);
            return;
        }
        for (int i = 0; i < filtered.size(); i++) {
            // Rows start 3px below the viewport top, shifted up by scroll; with scroll 50, row 3
            // sits at cy()+3-50+72 = cy()+25.
            int ry = cy() + 3 - scroll + i * 24;
            // Skips rows fully outside the viewport; the clip trims rows that are partly outside.
            if (ry + 24 < cy() || ry > cy() + ch()) continue;
            Row n = filtered.get(i);
            // Requiring inContent stops rows scrolled under the header or footer from taking
            // hover.
            boolean hov = inContent && mx >= cx() + 4 && mx < cx() + cw() - 12 && my >= ry && my < ry + 22;
            if (hov) hovered = i;
            g.method_25294(cx() + 4, ry, cx() + cw() - 12, ry + 22,
                hov ? UiFx.ROW_HOVER : UiFx.ROW);
            g.method_51427(n.icon, cx() + 8, ry + 3);
            // The second line is cut 16px shorter so it clears the checkbox at the row's right
            // end.
            int tw = cw() - 12 - 32;
            g.method_51433(font, font.method_27523(n.title, tw), cx() + 30, ry + 3, UiFx.LINE_WHITE, false);
            g.method_51433(font, font.method_27523(n.sub, tw - 16), cx() + 30, ry + 12, UiFx.DIM, false);
            if (multi) {
                //selection checkbox at the row's right end
                int bx = cx() + cw() - 12 - 18, by = ry + 5;
                boolean on = picked.contains(n.id);
                g.method_25294(bx, by, bx + 12, by + 12, UiFx.VOID);
                g.method_49601(bx, by, 12, 12, on ? UiFx.CY4 : UiFx.EDGE);
                if (on) g.method_25294(bx + 3, by + 3, bx + 9, by + 9, UiFx.CY4);
            }
        }
    }

    @Override
    boolean mouseClicked(double mx, double my, int btn) {
        boolean r = super.mouseClicked(mx, my, btn);
        // super runs first so the fixed buttons still get the click. The bounds check guards
        // against filtered having shrunk since hovered was recorded.
        if (btn == 0 && hovered >= 0 && hovered < filtered.size()) {
            String id = filtered.get(hovered).id;
            Sounds.play(ModRegistry.UI_CLICK);
            if (multi) {
                // remove returns false when the id was absent, in which case it is added, so each
                // click toggles the id; the popup stays open.
                if (!picked.remove(id)) picked.add(id);
                return true;
            }
            // The popup closes before the callback runs, the same order as Done and onEnter.
            host.closePopup();
            onPick.accept(id);
        }
        return r;
    }

    /** Enter picks the single match. */
    @Override
    void onEnter() {
        // Enter does nothing in multi mode; picks need the checkboxes and Done.
        if (multi) return;
        // Zero matches or several matches leave Enter with no effect.
        if (filtered.size() == 1) {
            String id = filtered.get(0).id;
            host.closePopup();
            onPick.accept(id);
        }
    }

    @Override
    void renderFooter(class_332 g, int mx, int my, float pt) {
        if (multi) {
            // Counts every picked id, including preselected ones that are not in the current list.
            g.method_51439(font,
                class_2561.method_43469("gui.cyanotype.selected_count", picked.size()),
                x + 14, y + h - 24, UiFx.DIM, false);
        }
    }
}
