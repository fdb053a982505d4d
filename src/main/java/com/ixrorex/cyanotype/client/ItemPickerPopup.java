/*
 * Runs a searchable popup with Items, Tags and Mods tabs that returns a chosen id: a plain item
 * id, a `#tag` id, or a `namespace:*` wildcard. `build` fills the tag and mod lists and creates
 * the widgets. Each `layout` positions the widgets, calls `refilter` to narrow the active list to
 * the search text, and sizes the scroll area. `tick` polls the search text and triggers a new
 * layout when it changes. In the single-pick form, a click or Enter closes the popup and passes
 * one id to `onPick`. When built through `multi`, ctrl-clicks toggle ids in `picked`, and Done,
 * show-selected and manual-entry buttons appear.
 */
package com.ixrorex.cyanotype.client;

import com.ixrorex.cyanotype.platform.Platform;
import com.ixrorex.cyanotype.registry.ModRegistry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.class_124;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1935;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_6862;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

/** Searchable item / tag / mod browser. */
class ItemPickerPopup extends Popup {
    /* ---- shared item index, built once for the item tab ---- */
    private record Entry(String id, String search, class_1799 stack, int count) {}

    /**
     * Item index shared by every popup instance, sorted by id. It is built on the first call to
     * `items()` and kept for all later popups.
     */
    private static List<Entry> ITEMS;

    private final boolean allowTags;
    private final Consumer<String> onPick;
    /**
     * Null in the single-pick form. When set, it enables the multi-select buttons and ctrl-click
     * toggling.
     */
    private Consumer<List<String>> onMulti;
    private boolean blocksOnly;
    /**
     * Insertion-ordered, so Done hands ids back in the order they were first ticked.
     */
    private final LinkedHashSet<String> picked = new LinkedHashSet<>();
    private boolean showSel;
    private UiButton bDone;
    private UiButton bSel;

    private final List<Entry> tags = new ArrayList<>();
    private List<Entry> filtered = new ArrayList<>();
    private int mode; // 0 items, 1 tags, 2 mods
    private final List<Entry> mods = new ArrayList<>();
    /**
     * The query the current `filtered` list was built from. Setting it to null forces the next
     * `refilter` to rebuild even if the text is unchanged.
     */
    private String lastQuery = null;
    private UiField search;
    private UiButton bItems;
    private UiButton bTags;
    private UiButton bMods;
    private UiButton bClose;
    private UiButton bManual;
    /**
     * Index into `filtered` under the mouse, recomputed on every `renderContent` and read by the
     * footer tooltip and by clicks; -1 means none.
     */
    private int hovered = -1;

    ItemPickerPopup(ResearchScreen host, boolean allowTags, Consumer<String> onPick) {
        super(host, class_2561.method_43471("gui.cyanotype.pick_item"));
        this.allowTags = allowTags;
        this.onPick = onPick;
    }

    /** Multi-select factory. Done hands the whole set back; a single pick arrives as a one-element list. */
    static ItemPickerPopup multi(ResearchScreen host, boolean allowTags, boolean blocksOnly,
                                 Consumer<List<String>> onMulti) {
        // Plain clicks and Enter always go through `onPick`, so this wrapper routes them to
        // `onMulti` as a single-element list.
        ItemPickerPopup p = new ItemPickerPopup(host, allowTags, id -> onMulti.accept(List.of(id)));
        p.onMulti = onMulti;
        p.blocksOnly = blocksOnly;
        return p;
    }

    /**
     * Skips one fixed item constant. Each entry's search text is the display name, a space and the
     * id, lowercased: a display name "Oak Log" with id "minecraft:oak_log" gives "oak log
     * minecraft:oak_log".
     */
    private static List<Entry> items() {
        if (ITEMS == null) {
            ITEMS = new ArrayList<>();
            for (class_1792 it : class_7923.field_41178) {
                if (it == class_1802.field_8162) continue;
                class_1799 s = new class_1799(it);
                String id = class_7923.field_41178.method_10221(it).toString();
                ITEMS.add(new Entry(id, (s.method_7964().getString() + " " + id).toLowerCase(Locale.ROOT), s, 1));
            }
            ITEMS.sort((a, b) -> a.id.compareTo(b.id));
        }
        return ITEMS;
    }

    @Override int prefW() { return 560; }
    @Override int prefH() { return 420; }
    @Override boolean expandable() { return true; }
    @Override int footerH() { return 30; }
    @Override int topInset() { return 30; }

    @Override
    void build() {
        tags.clear();
        // In blocks-only mode the tags come from the second registry, and each tag's first member
        // is converted to its item form for the icon; if that stack tests empty, a fixed fallback
        // item is shown instead. Tags with no members are skipped in both branches, and the count
        // field holds the member count.
        if (allowTags && blocksOnly) {
            class_7923.field_41175.method_40273().forEach(key ->
                class_7923.field_41175.method_40266(key).ifPresent(set -> {
                    if (set.method_40247() == 0) return;
                    String id = "#" + key.comp_327();
                    class_1799 st = new class_1799(set.method_40240(0).comp_349().method_8389());
                    tags.add(new Entry(id, id.toLowerCase(Locale.ROOT),
                        st.method_7960() ? new class_1799(class_1802.field_8077) : st,
                        set.method_40247()));
                }));
            tags.sort((a, b) -> a.id.compareTo(b.id));
        } else if (allowTags) {
            class_7923.field_41178.method_40273().forEach(key ->
                class_7923.field_41178.method_40266(key).ifPresent(set -> {
                    if (set.method_40247() == 0) return;
                    String id = "#" + key.comp_327();
                    tags.add(new Entry(id, id.toLowerCase(Locale.ROOT),
                        new class_1799((class_1935) set.method_40240(0).comp_349()),
                        set.method_40247()));
                }));
            tags.sort((a, b) -> a.id.compareTo(b.id));
        }
        // Mod tab built straight from the item index, one grouping pass.
        mods.clear();
        // Groups the item index by namespace. The TreeMap keeps namespaces sorted, the `int[1]`
        // acts as a mutable counter, and the icon is the first item in id order. With minecraft:a,
        // minecraft:b and foo:x this yields "foo:*" (1) then "minecraft:*" (2).
        if (allowTags) {
            java.util.Map<String, int[]> cnt = new java.util.TreeMap<>();
            java.util.Map<String, class_1799> icon = new java.util.HashMap<>();
            for (Entry e : items()) {
                if (blocksOnly && !(e.stack.method_7909() instanceof class_1747)) continue;
                String ns = e.id.substring(0, e.id.indexOf(':'));
                cnt.computeIfAbsent(ns, k -> new int[1])[0]++;
                icon.putIfAbsent(ns, e.stack);
            }
            for (java.util.Map.Entry<String, int[]> en : cnt.entrySet()) {
                String ns = en.getKey(), name = ns;
                // If the mod-name lookup throws for any reason, the raw namespace is used as the
                // display name.
                try { name = Platform.modName(ns); } catch (Throwable ignored) {}
                mods.add(new Entry(ns + ":*", (name + " " + ns).toLowerCase(Locale.ROOT),
                    icon.get(ns), en.getValue()[0]));
            }
        }
        search = new UiField(this.font, class_2561.method_43471("gui.cyanotype.search_hint_items").getString(), "", 64);
        search.method_25365(true);
        fixed.add(search);
        // Each tab switch resets the scroll and clears `lastQuery`, so the next layout refilters
        // against the new source list with the same search text.
        bItems = new UiButton(0, 0, 70, 20, null, null, () -> { mode = 0; scroll = 0; lastQuery = null; })
            .toggled(() -> mode == 0).label(() -> class_2561.method_43471("gui.cyanotype.tab_items"));
        bTags = new UiButton(0, 0, 70, 20, null, null, () -> { mode = 1; scroll = 0; lastQuery = null; })
            .toggled(() -> mode == 1).label(() -> class_2561.method_43471("gui.cyanotype.tab_tags"));
        bMods = new UiButton(0, 0, 70, 20, null, null, () -> { mode = 2; scroll = 0; lastQuery = null; })
            .toggled(() -> mode == 2).label(() -> class_2561.method_43471("gui.cyanotype.tab_mods"));
        bClose = new UiButton(0, 0, 100, 20, null, null, this::close)
            .label(() -> class_2561.method_43471("gui.cyanotype.cancel")).silent();
        fixed.add(bClose);
        if (onMulti != null) {
            // Done hands the whole set back; does nothing while the set is empty.
            bDone = new UiButton(0, 0, 100, 20, null, null, () -> {
                    if (picked.isEmpty()) return;
                    List<String> out = new ArrayList<>(picked);
                    host.closePopup();
                    onMulti.accept(out);
                }).label(() -> class_2561.method_43469("gui.cyanotype.pick_done_n", picked.size())).silent();
            bSel = new UiButton(0, 0, 100, 20, null, class_2561.method_43471("gui.cyanotype.show_selected.tip"),
                    () -> { showSel = !showSel; scroll = 0; lastQuery = null; })
                .toggled(() -> showSel)
                .label(() -> class_2561.method_43469("gui.cyanotype.show_selected", picked.size()));
            bManual = new UiButton(0, 0, 100, 20, null, class_2561.method_43471("gui.cyanotype.pick_manual.tip"),
                    () -> { host.closePopup(); onMulti.accept(List.of("")); }) // "" = manual-entry sentinel
                .label(() -> class_2561.method_43471("gui.cyanotype.pick_manual")).silent();
            fixed.add(bDone);
            fixed.add(bSel);
            fixed.add(bManual);
        }
        // The tab buttons are always constructed, but only added to `fixed` here; `layout`
        // likewise positions them only when tags are allowed.
        if (allowTags) {
            fixed.add(bItems);
            fixed.add(bTags);
            fixed.add(bMods);
        }
        // Guarantees that the first layout after a (re)build runs a full filter.
        lastQuery = null;
    }

    @Override
    void layout() {
        int tabsW = allowTags ? 222 : 0; // 70 + 70 + 70 + two 6px gaps
        int selW = onMulti != null ? 106 : 0; // show-selected button + gap
        search.place(x + 12, y + 30, w - 24 - tabsW - selW);
        if (allowTags) {
            // Buttons are placed from the right edge inward in 72 px steps, with a 12 px margin.
            bItems.method_48229(x + w - 12 - 216, y + 30);
            bTags.method_48229(x + w - 12 - 144, y + 30);
            bMods.method_48229(x + w - 12 - 72, y + 30);
        }
        if (onMulti != null) {
            // Sits immediately left of the tab group, with an extra 6 px gap when the tabs are
            // present.
            bSel.method_48229(x + w - 12 - tabsW - 100 - (allowTags ? 6 : 0), y + 30);
            bSel.method_25358(100);
        }
        if (onMulti != null) {
            // Done can never apply an empty set, so it greys out until one is picked.
            bDone.method_48229(x + w / 2 - 106, y + h - 30);
            bDone.field_22763 = !picked.isEmpty();
            bClose.method_48229(x + w / 2 + 6, y + h - 30);
            bManual.method_48229(x + w / 2 + 112, y + h - 30);
        } else {
            bClose.method_48229(x + w / 2 - 50, y + h - 30);
        }
        // List tabs use one 22 px row per entry. The item grid uses ceil(n / cols) rows: 50 items
        // at 10 columns give 5 rows, so a height of 5*22+6 = 116.
        refilter();
        contentHeight = mode != 0 ? filtered.size() * 22 + 6
            : (filtered.size() + cols() - 1) / cols() * 22 + 6;
    }

    private int cols() {
        // Cells are 22 px wide after 14 px of padding, with at least one column; a content width
        // of 300 gives (300-14)/22 = 13 columns.
        return Math.max(1, (cw() - 14) / 22);
    }

    private void refilter() {
        // Memoized on the trimmed, lowercased text, so repeated layouts with the same query and
        // tab cost nothing.
        String q = search.method_1882().trim().toLowerCase(Locale.ROOT);
        if (q.equals(lastQuery)) return;
        lastQuery = q;
        List<Entry> src = mode == 1 ? tags : mode == 2 ? mods : items();
        filtered = new ArrayList<>();
        Set<String> tagItems = null;
        String modQ = null;
        // In the item tab, "#text" filters to tag members. If some tag id without its '#' equals
        // the text exactly, only that tag is used; otherwise the members of every tag whose id
        // contains the text are merged. For example, "#logs" exactly matches no "minecraft:logs"
        // but is contained in both "#minecraft:logs" and "#minecraft:oak_logs". A bare "#" falls
        // through to the plain text search.
        if (mode == 0 && q.startsWith("#") && q.length() > 1) {
            // tag syntax in the item tab, live: filter straight to the members
            tagItems = new HashSet<>();
            String tq = q.substring(1);
            boolean exact = false;
            for (Entry t : tags) if (t.id.substring(1).equals(tq)) exact = true;
            for (Entry t : tags)
                if (exact ? t.id.substring(1).equals(tq) : t.id.contains(tq)) tagItems.addAll(tagMembers(t.id));
        } else if (mode == 0 && q.startsWith("@")) {
            // "@text" in the item tab keeps items whose namespace contains the text.
            modQ = q.substring(1);
        }
        // In the tag and mod tabs a leading '@' is dropped and the rest is matched as plain text.
        if (mode != 0 && q.startsWith("@")) q = q.substring(1);
        for (Entry e : src) {
            if (tagItems != null) {
                if ((blocksOnly && !(e.stack.method_7909() instanceof class_1747))
                    || (showSel && !picked.contains(e.id)) || !tagItems.contains(e.id)) continue;
                filtered.add(e);
                continue;
            }
            if (modQ != null) {
                if ((blocksOnly && !(e.stack.method_7909() instanceof class_1747))
                    || (showSel && !picked.contains(e.id))
                    || !e.id.substring(0, e.id.indexOf(':')).contains(modQ)) continue;
                filtered.add(e);
                continue;
            }
            // The blocks-only check applies only to the item tab here, because the tag and mod
            // lists were already built for that scope in `build`.
            if ((mode == 0 && blocksOnly && !(e.stack.method_7909() instanceof class_1747))
                || (showSel && !picked.contains(e.id))
                || (!q.isEmpty() && !e.search.contains(q))) continue;
            filtered.add(e);
        }
        // In show-selected mode, picked entries from other tabs that match the query are listed too.
        if (showSel) {
            for (String id : picked) {
                boolean has = false;
                for (Entry e : filtered) if (e.id.equals(id)) { has = true; break; }
                // The list to search for a picked id is chosen by its shape: a '#' prefix means
                // tags, a ":*" suffix means mods, and anything else means items.
                if (!has) for (Entry e : (id.startsWith("#") ? tags : id.endsWith(":*") ? mods : items()))
                    if (e.id.equals(id) && (q.isEmpty() || e.search.contains(q))) { filtered.add(e); break; }
            }
        }
        // Any change of results jumps back to the top so the scroll offset never points past the
        // new content.
        scroll = 0;
    }

    /** `#ns:path` expanded to the item ids of that tag's members in the active scope. */
    private Set<String> tagMembers(String hashId) {
        // Returns an empty set when the text after '#' does not parse as an id, or when no such
        // tag exists in the searched registry. In blocks-only mode the members come from the
        // second registry and are reported by their item form's id.
        Set<String> out = new HashSet<>();
        class_2960 rl = class_2960.method_12829(hashId.substring(1));
        if (rl == null) return out;
        if (blocksOnly) {
            class_7923.field_41175.method_40266(class_6862.method_40092(class_7924.field_41254, rl))
                .ifPresent(set -> set.forEach(h -> out.add(
                    class_7923.field_41178.method_10221(h.comp_349().method_8389()).toString())));
        } else {
            class_7923.field_41178.method_40266(class_6862.method_40092(class_7924.field_41197, rl))
                .ifPresent(set -> set.forEach(h -> out.add(
                    class_7923.field_41178.method_10221(h.comp_349()).toString())));
        }
        return out;
    }

    @Override void tick() {
        // Polls the search field every tick. A changed query triggers `relayout`, which reruns
        // `refilter` and recomputes the content height.
        String q = search.method_1882().trim().toLowerCase(Locale.ROOT);
        if (!q.equals(lastQuery)) relayout();
    }

    @Override void renderContent(class_332 g, int mx, int my, float pt) {
        hovered = -1;
        // Hover is only registered inside the visible content area, so rows scrolled under the
        // header or footer cannot be hovered or clicked.
        boolean inContent = mx >= cx() && mx < cx() + cw() && my >= cy() && my < cy() + ch();
        if (filtered.isEmpty()) {
            g.method_51439(this.font, class_2561.method_43471("gui.cyanotype.no_results"),
                cx() + 8, cy() + 8, UiFx.DIM, false);
            return;
        }
        if (mode != 0) {
            for (int i = 0; i < filtered.size(); i++) {
                int ry = cy() + 3 - scroll + i * 22;
                // Skips rows that lie entirely outside the visible area.
                if (ry + 22 < cy() || ry > cy() + ch()) continue;
                Entry e = filtered.get(i);
                boolean hov = inContent && mx >= cx() + 4 && mx < cx() + cw() - 12
                    && my >= ry && my < ry + 21;
                if (hov) hovered = i;
                // row background for tags and mods, brightened on hover
                g.method_25294(cx() + 4, ry, cx() + cw() - 12, ry + 21,
                    hov ? UiFx.ROW_HOVER : UiFx.ROW);
                if (picked.contains(e.id)) {
                    g.method_25294(cx() + 4, ry, cx() + cw() - 12, ry + 21, UiFx.withAlpha(UiFx.GREEN & 0xFFFFFF, 0.35));
                    g.method_49601(cx() + 4, ry, cw() - 16, 21, UiFx.GREEN);
                }
                g.method_51427(e.stack, cx() + 8, ry + 2);
                // Mod rows are prefixed with the mod's display name, e.g. "Foo  foo:*  (12)"; tag
                // rows show only the id and the member count.
                g.method_51433(this.font, (mode == 2 ? modName(e) + "  " : "") + e.id + "  (" + e.count + ")",
                    cx() + 30, ry + 7, UiFx.LINE_WHITE, false);
            }
            return;
        }
        int cols = cols();
        for (int i = 0; i < filtered.size(); i++) {
            // A flat index maps to a grid cell by row i / cols and column i % cols: with 10
            // columns, i = 23 sits at row 2, column 3.
            int ry = cy() + 3 - scroll + (i / cols) * 22;
            if (ry + 22 < cy() || ry > cy() + ch()) continue;
            int rx = cx() + 4 + (i % cols) * 22;
            boolean hov = inContent && mx >= rx && mx < rx + 21
                && my >= ry && my < ry + 21;
            if (hov) hovered = i;
            g.method_25294(rx, ry, rx + 21, ry + 21, hov ? UiFx.ROW_HOVER : UiFx.ROW);
            if (picked.contains(filtered.get(i).id)) { // checked slot, ctrl-multi mode
                g.method_25294(rx, ry, rx + 21, ry + 21, UiFx.withAlpha(UiFx.GREEN & 0xFFFFFF, 0.35));
                g.method_49601(rx, ry, 21, 21, UiFx.GREEN);
            }
            g.method_51427(filtered.get(i).stack, rx + 2, ry + 2);
        }
    }

    private String modName(Entry e) {
        String ns = e.id.substring(0, e.id.indexOf(':'));
        // Falls back to the raw namespace if the name lookup throws.
        try { return Platform.modName(ns); } catch (Throwable t) { return ns; }
    }

    @Override void renderFooter(class_332 g, int mx, int my, float pt) {
        if (onMulti != null) {
            g.method_51439(this.font, class_2561.method_43471("gui.cyanotype.ctrl_hint"),
                x + 14, y + h - 24, UiFx.DIM, false);
        }
        // Bounds-checked because `hovered` comes from the previous render and `filtered` may have
        // shrunk since then.
        if (hovered >= 0 && hovered < filtered.size()) {
            Entry e = filtered.get(hovered);
            List<class_2561> l = new ArrayList<>();
            l.add(mode != 0 ? class_2561.method_43470(mode == 2 ? modName(e) : e.id)
                .method_27692(class_124.field_1075) : e.stack.method_7964().method_27661().method_27692(class_124.field_1075));
            l.add(class_2561.method_43470(mode != 0
                ? (mode == 2 ? e.id + " - " : "") + e.count + " items"
                : e.id).method_27692(class_124.field_1063));
            g.method_51434(this.font, l, mx, my);
        }
    }

    @Override boolean mouseClicked(double mx, double my, int btn) {
        // The base class handles the fixed widgets first, and its result is returned if no entry
        // was clicked.
        boolean r = super.mouseClicked(mx, my, btn);
        if (btn == 0 && hovered >= 0 && hovered < filtered.size()) {
            String id = filtered.get(hovered).id;
            Sounds.play(ModRegistry.UI_CLICK);
            // Ctrl-click toggles the id: if `remove` finds nothing, the id is added. In
            // show-selected mode `lastQuery` is cleared so that an unticked entry drops out of the
            // list immediately.
            if (onMulti != null && class_437.method_25441()) {
                if (!picked.remove(id)) picked.add(id);
                if (showSel) lastQuery = null;
                relayout();
                return true;
            } else {
                // The popup is closed before the callback runs. In multi mode only the clicked id
                // is returned, and `picked` is not included.
                host.closePopup();
                onPick.accept(id);
            }
        }
        return r;
    }

    @Override void onEnter() {
        // A single remaining result is picked outright, whatever was typed.
        if (!filtered.isEmpty() && filtered.size() == 1) {
            String id = filtered.get(0).id;
            host.closePopup();
            onPick.accept(id);
            return;
        }
        String q = search.method_1882().trim();
        // "@foo" with no colon becomes the wildcard "foo:*", even when it matches no namespace.
        if (q.startsWith("@") && q.length() > 1 && q.indexOf(':') < 0) {
            host.closePopup();
            onPick.accept(q.substring(1) + ":*");
            return;
        }
        // no match: a wildcard or anything that parses as an id is taken as typed
        if (filtered.isEmpty() && !q.isEmpty() && (q.endsWith("*")
            || class_2960.method_12829(q.startsWith("#") ? q.substring(1) : q) != null)) {
            host.closePopup();
            onPick.accept(q);
        }
    }
}
