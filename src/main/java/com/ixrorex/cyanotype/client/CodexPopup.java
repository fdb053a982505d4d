/*
 * Shows a popup listing every research tree as a grid of progress cards, with filter tabs, a sort
 * toggle and a text search under a banner that shows an overall rank and percentage. refresh
 * rebuilds the entries and tallies from ClientData, then filters and sorts them into shown. layout
 * positions the controls and sizes the scroll content from shown. renderTop draws the banner,
 * renderContent works out the hovered card and draws the visible cards, and renderFooter describes
 * whatever renderContent left in hoveredEntry. The filter, sort mode and query are static, so they
 * carry over to the next time the popup opens.
 */
package com.ixrorex.cyanotype.client;

import com.ixrorex.cyanotype.data.ItemCost;
import com.ixrorex.cyanotype.data.ResearchTree;
import com.ixrorex.cyanotype.registry.ModRegistry;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import net.minecraft.class_156;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_332;

class CodexPopup extends Popup {

    /**
     * Index into TAB_KEYS: 0 shows all trees, 1 discovered but not complete, 2 complete, 3
     * undiscovered.
     */
    private static int filter = 0;
    /**
     * 0 groups by state, 1 sorts by name, 2 by completion descending, 3 by fewest remaining nodes;
     * bSort cycles it modulo 4.
     */
    private static int sortMode = 0;
    private static String query = "";

    /**
     * Minimum card width; cols() fits as many cards of this width per row as it can.
     */
    private static final int MIN_CW = 176;
    private static final int CH = 62;
    private static final int GAP = 8;
    private static final int SEARCH_H = 20;

    private static final String[] TAB_KEYS = {"all", "progress", "done", "locked"};
    /**
     * Ascending percentage thresholds; the rank is the index of the last one reached, so 42% gives
     * rank 2 and only 100% gives rank 5.
     */
    private static final int[] RANK_AT = {0, 10, 30, 55, 80, 100};

    private static final int TABS_H = 16;

    /**
     * Per-tree snapshot rebuilt on every refresh; done and total are node counts taken from
     * ResearchTree.counts.
     */
    private static final class Entry {
        ResearchTree t;
        boolean disc, complete, fresh;
        int total, done;

        /**
         * A tree with no nodes reports 0 rather than dividing by zero.
         */
        double frac() {
            return total == 0 ? 0 : done / (double) total;
        }

        int pct() {
            // Floors, so 2 of 3 nodes shows 66, not 67.
            return total == 0 ? 0 : (int) Math.floor(100.0 * done / total);
        }
    }

    private final List<Entry> all = new ArrayList<>();
    private final List<Entry> shown = new ArrayList<>();
    /**
     * Ids shown as new during this popup's life; once added they stay marked through later
     * refreshes and are handed to CodexSeen on close.
     */
    private final Set<String> fresh = new HashSet<>();
    /**
     * Per tree id hover amount between 0 and 1, eased every frame in renderContent and read by
     * drawCard for the lift and tint.
     */
    private final Map<String, Float> hov = new HashMap<>();

    private final UiButton[] tabs = new UiButton[4];
    private UiButton bClose, bSort, bLog;
    private UiField search;

    /**
     * Open time, the base for the banner bar fill and the card cascade animations.
     */
    private final long openMs = class_156.method_658();
    private long lastMs = openMs;

    private int totalNodes, doneNodes;
    private int nDisc, nComplete, nProgress, nLocked;
    /**
     * Starts at -1, so no real count matches it before layout has run.
     */
    private int lastShownCount = -1;
    private boolean allDone;

    /**
     * Set by renderContent each frame and read by mouseClicked, onEnter's neighbour logic and
     * renderFooter.
     */
    private Entry hoveredEntry;
    /**
     * Hit box of the machine strip as x, y, width, height; stripTip is what hoverTooltip returns
     * for it.
     */
    private int[] stripHit;
    private List<class_2561> stripTip;

    CodexPopup(ResearchScreen host) {
        super(host, class_2561.method_43471("gui.cyanotype.codex"));
    }

    @Override String helpSection() { return "player"; }

    @Override int prefW() { return 600; }
    @Override int prefH() { return 440; }

    @Override boolean expandable() { return true; }

    @Override int footerH() { return 34; }
    @Override int extraTitleW() { return 20; }

    private int bannerH() {
        // Without a machine strip the banner is 54 high; otherwise the strip height at width w-36
        // (the same as bw-20 in renderTop) plus 6 is added.
        if (!MachineInfo.showAny(true)) return 54;
        return 54 + MachineInfo.stripH(font, w - 16 - 20, true) + 6;
    }

    /**
     * Stacks banner, tab row and search field, each followed by a 4px gap.
     */
    @Override int topInset() { return bannerH() + 4 + TABS_H + 4 + SEARCH_H + 4; }

    @Override
    void close() {
        // A copy of the set is passed, not the live set.
        CodexSeen.markAllSeen(new ArrayList<>(fresh));
        super.close();
    }

    private static String name(ResearchTree t) {
        return t.title.isEmpty() ? t.id : t.title;
    }

    /**
     * Rebuilds every entry and all counters from scratch, so it can be called every tick without
     * counts piling up.
     */
    private void refresh() {
        all.clear();
        nLocked = nProgress = nComplete = nDisc = 0;
        doneNodes = totalNodes = 0;
        for (ResearchTree t : ClientData.TREES.values()) {
            Entry e = new Entry();
            e.t = t;
            e.disc = ClientData.isDiscovered(t.id);
            // Book mode never marks trees as new; a tree stays fresh once added to the set, even
            // if CodexSeen no longer reports it.
            e.fresh = e.disc && !ClientData.bookMode && (CodexSeen.isNew(t.id) || fresh.contains(t.id));
            if (e.fresh) fresh.add(t.id);
            Set<String> d = ClientData.done(t.id);
            // counts returns done nodes at index 0 and total nodes at index 1.
            int[] cnt = t.counts(d);
            e.total = cnt[1];
            e.done = cnt[0];
            // Completion needs discovery, so an undiscovered tree counts as locked whatever its
            // nodes.
            e.complete = e.disc && t.isComplete(d);

            totalNodes += e.total;
            doneNodes += e.done;
            if (e.disc) nDisc++;
            // Each tree lands in exactly one of locked, complete or in progress, so the three
            // always sum to all.size().
            if (!e.disc) nLocked++;
            else if (e.complete) nComplete++;
            else nProgress++;

            all.add(e);
        }
        allDone = ClientData.allComplete();

        shown.clear();
        for (Entry e : all) {
            boolean ok = switch (filter) {
                case 1 -> e.disc && !e.complete;
                case 2 -> e.complete;
                case 3 -> !e.disc;
                default -> true;
            };
            String q = query.trim().toLowerCase(Locale.ROOT);
            if (ok && !q.isEmpty()) {
                // While a query is typed only discovered trees can match, so locked cards drop out
                // of the list.
                ok = e.disc && matches(e, q);
            }
            if (ok) shown.add(e);
        }
        Comparator<Entry> byName = Comparator.comparing(e -> name(e.t).toLowerCase(Locale.ROOT));
        switch (sortMode) {
            case 1 -> shown.sort(byName);
            // The frac is negated so higher completion sorts first; ties fall back to name.
            case 2 -> shown.sort(Comparator.comparingDouble((Entry e) -> -e.frac()).thenComparing(byName));
            case 3 -> shown.sort(Comparator.comparingInt((Entry e) -> e.total - e.done).thenComparing(byName));
            // Default order puts in-progress trees first (0), then complete (1), then locked (2),
            // each group by completion descending and then by name.
            default -> shown.sort(
                    Comparator.comparingInt((Entry e) -> !e.disc ? 2 : e.complete ? 1 : 0)
                            .thenComparingDouble(e -> -e.frac())
                            .thenComparing(byName));
        }
    }

    private boolean matches(Entry e, String q) {
        // Matches the query as a substring of the lowercased title, id and input item name joined
        // with spaces.
        String hay = (name(e.t) + " " + e.t.id + " "
                + new ItemCost(e.t.input, 1).displayName().getString())
                .toLowerCase(Locale.ROOT);
        return hay.contains(q);
    }

    private double overall() {
        return totalNodes == 0 ? 0 : doneNodes / (double) totalNodes;
    }

    private int overallPct() {
        return totalNodes == 0 ? 0 : (int) Math.floor(100.0 * doneNodes / totalNodes);
    }

    private int rankIndex() {
        // With no nodes at all the percentage is 0, which gives rank 0.
        int pct = overallPct();
        int r = 0;
        // Keeps overwriting r because the thresholds ascend; 55% passes 0, 10, 30 and 55 and ends
        // at 3.
        for (int i = 0; i < RANK_AT.length; i++) if (pct >= RANK_AT[i]) r = i;
        return r;
    }

    private class_2561 tabLabel(int i) {
        // Each tab label carries the count for its filter; tab 0 shows the total number of trees.
        int n = switch (i) {
            case 1 -> nProgress;
            case 2 -> nComplete;
            case 3 -> nLocked;
            default -> all.size();
        };
        return class_2561.method_43469("gui.cyanotype.codex_tab_" + TAB_KEYS[i], n);
    }

    private class_2561 sortLabel(int mode) {
        return class_2561.method_43469("gui.cyanotype.codex_sort",
                class_2561.method_43471("gui.cyanotype.codex_sort_" + mode));
    }

    @Override
    void build() {
        // Runs first so the counts used by the tab labels are filled before layout measures them.
        refresh();

        bClose = new UiButton(0, 0, 90, 20, null, null, this::close)
                .label(() -> class_2561.method_43471("gui.cyanotype.close")).silent();
        fixed.add(bClose);

        for (int i = 0; i < tabs.length; i++) {
            final int idx = i;
            // Changing the filter resets scroll and relayouts, since the number of cards and so
            // the content height changes.
            tabs[i] = new UiButton(0, 0, 60, TABS_H, null, null, () -> {
                filter = idx;
                scroll = 0;
                refresh();
                relayout();
            }).label(() -> tabLabel(idx)).toggled(() -> filter == idx);
            fixed.add(tabs[i]);
        }

        bLog = new UiButton(0, 0, 16, 16, "icon_info", class_2561.method_43471("gui.cyanotype.activity"),
                () -> host.openPopup(new ActivityPopup(host)));
        fixed.add(bLog);

        bSort = new UiButton(0, 0, 100, TABS_H, null, null, () -> {
            // Only the order changes, not the count, so no relayout is needed.
            sortMode = (sortMode + 1) % 4;
            refresh();
        }).label(() -> sortLabel(sortMode));
        fixed.add(bSort);

        // Starts with the static query, so the search text survives reopening; input is capped at
        // 48 characters.
        search = new UiField(font, class_2561.method_43471("gui.cyanotype.codex_search_hint").getString(), query, 48);
        ((List) fixed).add(search);
    }

    private int cols() {
        // Counts cards of MIN_CW plus GAP across the width less 16px padding, adding one GAP
        // because the last card has none; a 600 wide area gives (584+8)/184 = 3, and never fewer
        // than 1.
        return Math.max(1, (cw() - 16 + GAP) / (MIN_CW + GAP));
    }

    private int cardW() {
        // split the row evenly across cols()
        int c = cols();
        // With 600 width and 3 columns: (584 - 2*8) / 3 = 189 per card.
        return (cw() - 16 - (c - 1) * GAP) / c;
    }

    @Override
    void layout() {
        bClose.method_48229(x + w - 8 - 90, y + h - 30);

        bLog.method_48229(x + w - 60, y + 7);
        int tx = x + 8;
        // The tab row sits 28px below the popup top plus the banner and a 4px gap.
        int ty = y + 28 + bannerH() + 4;
        for (int i = 0; i < tabs.length; i++) {
            int tw = font.method_27525(tabLabel(i)) + 14;
            tabs[i].method_48229(tx, ty);
            tabs[i].method_25358(tw);
            tx += tw + 3;
        }
        int sw = 0;
        // Sized to the widest of the four sort labels so the button keeps its width as the mode
        // cycles.
        for (int m = 0; m < 4; m++) sw = Math.max(sw, font.method_27525(sortLabel(m)));
        sw += 14;
        bSort.method_48229(x + w - 8 - sw, ty);
        bSort.method_25358(sw);

        search.place(x + 8, ty + TABS_H + 4, w - 16);

        // Rows are a ceiling division; 7 cards in 3 columns need 3 rows.
        int rows = (shown.size() + cols() - 1) / cols();
        contentHeight = 10 + rows * (CH + GAP) + 4;
        // Recorded so tick can tell when the list length changes and a relayout is due.
        lastShownCount = shown.size();
    }

    @Override
    boolean mouseClicked(double mx, double my, int btn) {
        // In book mode a left click on a discovered card opens that tree; other clicks fall
        // through to the default handling.
        if (btn == 0 && ClientData.bookMode && hoveredEntry != null && hoveredEntry.disc) {
            host.selectBookTree(hoveredEntry.t.id);
            return true;
        }
        return super.mouseClicked(mx, my, btn);
    }

    @Override
    void onEnter() {
        // Enter opens a tree only when the filter leaves exactly one card and it is discovered.
        if (shown.size() == 1 && ClientData.bookMode && shown.get(0).disc)
            host.selectBookTree(shown.get(0).t.id);
    }

    @Override
    void tick() {
        // Picks up search text changes here, resetting scroll so results start at the top.
        if (!search.method_1882().equals(query)) {
            query = search.method_1882();
            scroll = 0;
        }
        // Refreshes every tick so progress follows ClientData, but relayouts only when the card
        // count changes.
        refresh();
        if (shown.size() != lastShownCount) relayout();
    }

    @Override
    List<class_2561> hoverTooltip(int mx, int my) {
        return stripTip;
    }

    @Override
    void renderTop(class_332 g, int mx, int my, float pt) {
        stripTip = null;
        long now = class_156.method_658();
        int bx = x + 8, by = y + 28, bw = w - 16;
        // Every tree complete switches the banner, cards and accents to the purple set.
        boolean gold = allDone;

        UiFx.nine(g, ResearchScreen.spr(gold ? "codex_banner_purple" : "codex_banner"), bx, by, bw, bannerH(), 32, 8, true);

        int ex = bx + 10, ey = by + 10;
        g.method_52706(ResearchScreen.spr(gold ? "codex_emblem_purple" : "codex_emblem"), ex, ey, 32, 32);

        int orbits = gold ? 3 : 1;
        for (int k = 0; k < orbits; k++) {
            // Sparkles orbit the emblem centre on a 21 by 19 ellipse, one radian every 900ms; when
            // gold three run 120 degrees apart.
            double ang = now / 900.0 + k * (Math.PI * 2 / 3);
            int sx = (int) (ex + 16 + Math.cos(ang) * 21);
            int sy = (int) (ey + 16 + Math.sin(ang) * 19);
            UiFx.sparkle(g, sx, sy, 1, UiFx.withAlpha(gold ? UiFx.SPARK_PU : UiFx.CY4,
                    0.55 + 0.45 * Math.sin(ang * 2)));
        }

        int r = rankIndex();
        g.method_51448().method_22903();
        g.method_51448().method_46416(bx + 50, by + 8, 0.0f);
        // The rank title is drawn at 1.25x inside a push/pop so the scale does not leak into later
        // drawing.
        g.method_51448().method_22905(1.25f, 1.25f, 1.0f);
        g.method_51439(font, class_2561.method_43471("gui.cyanotype.codex_rank." + r),
                0, 0, gold ? UiFx.PU_HI : UiFx.CY4, true);
        g.method_51448().method_22909();

        class_2561 sum = class_2561.method_43469("gui.cyanotype.codex_summary",
                nDisc, all.size(), nComplete, all.size());
        g.method_51433(font, font.method_27523(sum.getString(), bw - 50 - 70),
                bx + 50, by + 21, UiFx.GRAY, false);

        String pcts = overallPct() + "%";
        g.method_51448().method_22903();
        // Drawn at 2x, so the text width is doubled to right-align it 12px from the banner edge.
        g.method_51448().method_46416(bx + bw - 12 - font.method_1727(pcts) * 2, by + 8, 0.0f);
        g.method_51448().method_22905(2f, 2f, 1.0f);
        g.method_51433(font, pcts, 0, 0, gold ? UiFx.PU_HI : UiFx.WHITE, true);
        g.method_51448().method_22909();

        int barX = bx + 50, barY = by + 34, barW = bw - 50 - 12;
        // The bar eases from empty to the real fraction over 900ms, starting 200ms after opening.
        double shownFrac = overall() *
                UiFx.ease(UiFx.clamp01((now - openMs - 200L) / 900.0));

        UiFx.bar(g, barX, barY, barW, 9, shownFrac, gold ? 1 : 0, now, totalNodes > 0);

        // Marks only the inner thresholds, skipping 0 and 100; with barW 504, the 10% mark sits at
        // barX + 2 + 50.
        for (int i = 1; i < RANK_AT.length - 1; i++) {
            int tx = barX + 2 + (barW - 4) * RANK_AT[i] / 100;
            boolean passed = overallPct() >= RANK_AT[i];
            g.method_25294(tx, barY - 4, tx + 1, barY, passed ? (gold ? UiFx.PU3 : UiFx.CY3) : UiFx.N3);
        }

        stripHit = null;
        if (MachineInfo.showAny(true)) {
            MachineInfo.drawStrip(g, font, MachineInfo.be(host),
                    bx + 10, by + 52 - 4, bw - 20, now, true);
            // The strip is drawn at by+52-4, the same by+48 used for the hit box.
            stripHit = new int[]{bx + 10, by + 48, bw - 20, MachineInfo.stripH(font, bw - 20, true)};
            if (mx >= stripHit[0] && mx < stripHit[0] + stripHit[2] && my >= stripHit[1] && my < stripHit[1] + stripHit[3])
                stripTip = MachineInfo.tooltip(MachineInfo.be(host), true);
        }

        if (gold) {
            for (int k = 0; k < 4; k++) {
                // Four sparkles sweep the bar every 1.7s, staggered by 0.27 of a cycle, fading out
                // toward both ends.
                double p = ((now / 1700.0) + k * 0.27) % 1.0;
                int sx = barX + 4 + (int) (p * (barW - 8));
                UiFx.sparkle(g, sx, barY + 4 + (k % 2) * 2, 1, UiFx.withAlpha(0xFFFFFF, 1.0 - Math.abs(p - 0.5) * 2));
            }
        }
    }

    private int cardX(int i, int cols, int cw) {
        return cx() + 8 + (i % cols) * (cw + GAP);
    }

    private int cardY(int i, int cols) {
        // Scroll shifts every card up; each row is CH plus GAP tall.
        return cy() + 10 - scroll + (i / cols) * (CH + GAP);
    }

    @Override
    void renderContent(class_332 g, int mx, int my, float pt) {
        long now = class_156.method_658();
        // Frame time is capped at 0.1s so the hover easing does not jump after a stall.
        float dt = Math.min(0.1f, (now - lastMs) / 1000f);
        lastMs = now;

        if (shown.isEmpty()) {
            // Distinguishes having no trees at all from a filter or search that hides every tree.
            class_2561 msg = class_2561.method_43471(all.isEmpty() ? "gui.cyanotype.codex_no_trees" : "gui.cyanotype.codex_empty");
            g.method_27534(font, msg, cx() + cw() / 2, cy() + 30, UiFx.DIM);
            hoveredEntry = null;
            return; // clear stale hover so it doesn't leak into renderFooter
        }

        int cols = cols(), cardW = cardW();

        // Direct-index hover: one mouse position → one card.
        boolean inContent = mx >= cx() && mx < cx() + cw() && my >= cy() && my < cy() + ch();
        Entry newHover = null;
        for (int i = 0; i < shown.size(); i++) {
            int x0 = cardX(i, cols, cardW), y0 = cardY(i, cols);
            if (inContent && mx >= x0 && mx < x0 + cardW && my >= y0 && my < y0 + CH) {
                // Cards do not overlap, so at most one matches; the in-content check stops cards
                // scrolled past the viewport from being hovered.
                newHover = shown.get(i);
            }
        }

        if (newHover != null && (hoveredEntry == null || newHover.t != hoveredEntry.t)) {
            Sounds.play(ModRegistry.CODEX_TICK,
                    0.9f + 0.2f * new Random(newHover.t.id.hashCode()).nextFloat(), 0.45f);
        }
        hoveredEntry = newHover;

        for (Entry e : shown) {
            float cur = hov.getOrDefault(e.t.id, 0f);
            // Moves toward 1 for the hovered card and 0 for the others at 14 per second; at a 16ms
            // frame the value covers about 22% of the gap.
            cur += ((e == newHover ? 1f : 0f) - cur) * Math.min(1f, dt * 14f);
            hov.put(e.t.id, cur);
        }

        for (int i = 0; i < shown.size(); i++) {
            int y0 = cardY(i, cols);
            // Skips cards wholly outside the viewport, with slack for the slide-in offset and
            // hover lift.
            if (y0 + CH + 4 < cy() || y0 - 22 > cy() + ch()) continue;
            drawCard(g, shown.get(i), i, cardX(i, cols, cardW), y0, cardW, now);
        }
    }

    private static String glitch(String base, long now, int idx) {
        // Time is cut into 90ms slots; a slot is corrupted only when (slot + idx*7) mod 17 is 0,
        // so each card glitches about one slot in 17, staggered by index.
        long slot = now / 90L;
        // occasionally corrupt a few chars on this slot
        if (((slot + idx * 7L) % 17) != 0) return base;
        StringBuilder sb = new StringBuilder(base);
        // Seeding from slot and index keeps the same corruption for the whole slot instead of
        // changing every frame; 1 to 3 characters are replaced.
        Random r = new Random(slot * 31 + idx);
        String chars = "#%&@$!?/<>";
        int n = 1 + r.nextInt(3);
        for (int i = 0; i < n; i++) {
            sb.setCharAt(r.nextInt(sb.length()), chars.charAt(r.nextInt(chars.length())));
        }
        return sb.toString();
    }

    private void drawCard(class_332 g, Entry e, int idx, int x0, int y0, int cw, long now) {
        // Each card starts later by its index times CODEX_CASCADE_MS, capped at index 12, then
        // eases in over 300ms; before that it is not drawn.
        long since = now - openMs - (long) (Math.min(idx, 12) * Theme.CODEX_CASCADE_MS);
        double in = UiFx.ease(UiFx.clamp01(since / 300.0));
        if (in <= 0.001) return;
        float h = hov.getOrDefault(e.t.id, 0f);
        int x = x0;
        // Slides up from 18px below its slot and rises 2px at full hover.
        int y = y0 + (int) Math.round((1 - in) * 18 - 2 * h);

        // undiscovered trees use the locked plate
        String plate = !e.disc ? "codex_card_locked"
                : e.complete ? (allDone ? "codex_card_purple" : "codex_card_done")
                : "codex_card";
        UiFx.nine(g, ResearchScreen.spr(plate), x, y, cw, CH, 32, 6, true);

        if (h > 0.01f) {
            g.method_25294(x + 3, y + 3, x + cw - 3, y + CH - 3,
                    UiFx.withAlpha(allDone ? UiFx.PU_TINT : UiFx.HOVER_TINT & 0xFFFFFF, 0.08 * h));
            UiFx.brackets(g, x - 2, y - 2, cw + 4, CH + 4, 6, UiFx.withAlpha(0xFFFFFF, h));
        }

        int accent = allDone ? UiFx.PU3 : UiFx.CY3;
        String st = e.complete ? (allDone ? "master" : "ready")
                : e.disc ? "available" : "locked";
        g.method_52706(ResearchScreen.spr("node_square_" + st), x + 9, y + 9, 24, 24);

        class_1799 stack = new ItemCost(e.t.input, 1).displayStack(class_156.method_658());
        g.method_51448().method_22903();
        g.method_51448().method_46416(x + 21, y + 21, 0.0f);
        g.method_51448().method_22905(0.8f, 0.8f, 1.0f);
        g.method_51427(stack, -8, -8);

        // undiscovered cards shade over the input item
        if (!e.disc) {
            // Moves forward in depth so the shade draws over the item rather than under it.
            g.method_51448().method_46416(0.0f, 0.0f, 200.0f);
            g.method_25294(-8, -8, 8, 8, Theme.MASK_SHADE);
        }
        g.method_51448().method_22909();

        // glitch the name on undiscovered trees
        String title = e.disc ? name(e.t) : glitch("???????", now, idx);
        g.method_51433(font, font.method_27523(title, cw - 42 - 30),
                x + 40, y + 10, e.disc ? UiFx.WHITE : UiFx.DIM, false);

        if (e.disc) {
            g.method_51439(font, class_2561.method_43469("gui.cyanotype.codex_nodes_short", e.done, e.total),
                    x + 40, y + 22, e.complete ? accent : UiFx.GRAY, false);

            String p = e.pct() + "%";
            g.method_51433(font, p, x + cw - 10 - font.method_1727(p), y + CH - 19 - 13,
                    e.complete ? accent : UiFx.GRAY, false);
        } else {
            g.method_51433(font, "-- / --", x + 40, y + 22, UiFx.DIM, false);
        }

        if (e.complete) {
            g.method_52706(ResearchScreen.spr(allDone ? "icon_check_purple" : "icon_check"),
                    x + cw - 24, y + 6, 16, 16);
        } else if (e.disc && e.fresh) {
            float al = 0.65f + 0.35f * (float) Math.sin(now / 260.0);
            g.method_51422(1, 1, 1, al);
            g.method_52706(ResearchScreen.spr("icon_spark"), x + cw - 24, y + 6, 16, 16);
            g.method_51422(1, 1, 1, 1);
        } else if (!e.disc) {
            g.method_51422(1, 1, 1, 0.55f);
            g.method_52706(ResearchScreen.spr("icon_lock"), x + cw - 24, y + 6, 16, 16);
            g.method_51422(1, 1, 1, 1);
        }

        // The bar sits 19px above the card bottom, inset 10px each side.
        int bx = x + 10, by = y + CH - 19, bw = cw - 20;
        if (e.disc) {
            double fill = e.frac()
                    * UiFx.ease(UiFx.clamp01((since - 150) / Theme.CODEX_FILL_MS));
            UiFx.bar(g, bx, by, bw, 9, fill, allDone ? 1 : 0, now, e.done > 0);
        } else {
            g.method_52706(ResearchScreen.spr("field"), bx, by, bw, 9);
            int solid = 3;
            int seg = solid + 5;
            // Locked cards show 3px dashes every 8px, shifting one pixel each 90ms and clipped to
            // 3px inside each end.
            int phase = (int) ((now / 90) % seg);
            for (int sx = bx + solid - phase; sx < bx + bw - solid; sx += seg) {
                int fx0 = Math.max(sx, bx + solid), fx1 = Math.min(sx + solid, bx + bw - solid);
                if (fx1 > fx0) g.method_25294(fx0, by + 3, fx1, by + 6, UiFx.N1);
            }
        }

        if (e.complete) {
            // A shine sweeps complete cards during the first 45% of a 3.2s cycle, offset 400ms per
            // card; its four columns fade from alpha 42 to 24.
            double ph = ((now + idx * 400L) % 3200L) / 3200.0;
            if (ph < 0.45) {
                int sx = x + 4 + (int) (ph / 0.45 * (cw - 12));
                for (int k = 0; k < 4; k++)
                    g.method_25294(sx + k, y + 4, sx + k + 1, y + CH - 4, ((42 - k * 6) << 24) | 0xFFFFFF);
            }
            boolean sp = Theme.CODEX_SPARKLES;
            int n = sp ? 3 : 0;
            for (int k = 0; k < n; k++) {
                double p = ((now / 1500.0) + k * 0.37 + idx * 0.11) % 1.0;
                // Spreads sparkles by k and index modulo the text area width less 90, never below
                // 10.
                int sx = x + 44 + ((k * 53 + idx * 17) % Math.max(10, cw - 90));
                int sy = y + CH - 10 - (int) (p * 40);
                UiFx.sparkle(g, sx, sy, 1,
                        UiFx.withAlpha(allDone ? UiFx.SPARK_PU : UiFx.SPARK_CY & 0xFFFFFF, 1.0 - p));
            }
        }
    }

    @Override
    void renderFooter(class_332 g, int mx, int my, float pt) {
        int fx = x + 14;
        int fy = y + h - 31;
        // Leaves room on the right for the 90px close button.
        int maxW = Math.max(60, w - 14 - 90 - 24);

        String l1, l2;
        int c1 = UiFx.CY4;
        Entry e = hoveredEntry;
        if (e == null) {
            l1 = class_2561.method_43471(ClientData.bookMode
                    ? "gui.cyanotype.codex_book_hint" : "gui.cyanotype.codex_hover_hint").getString();
            int r = rankIndex();
            // With nothing hovered, shows the next rank and its threshold, or the maximum rank
            // message once the last rank is reached.
            l2 = r >= RANK_AT.length - 1
                    ? class_2561.method_43471("gui.cyanotype.codex_rank_max").getString()
                    : class_2561.method_43469("gui.cyanotype.codex_rank_next",
                    class_2561.method_43471("gui.cyanotype.codex_rank." + (r + 1)),
                    RANK_AT[r + 1]).getString();
            c1 = UiFx.GRAY;
        } else if (!e.disc) {
            l1 = "???????"; // no real name for undiscovered trees
            l2 = class_2561.method_43471("gui.cyanotype.undiscovered_hint").getString();
            c1 = UiFx.DIM;
        } else {
            l1 = name(e.t);
            l2 = class_2561.method_43469("gui.cyanotype.codex_detail", e.done, e.total, e.pct(), e.total - e.done).getString()
                    + "  -  " + class_2561.method_43471("gui.cyanotype.input_item").getString()
                    + ": " + new ItemCost(e.t.input, 1).displayName().getString();
            // In book mode the name also carries a click-to-open hint.
            if (ClientData.bookMode) l1 += "  (" + class_2561.method_43471("gui.cyanotype.codex_click_open").getString() + ")";
        }
        g.method_51433(font, font.method_27523(l1, maxW), fx, fy, c1, false);
        g.method_51433(font, font.method_27523(l2, maxW), fx, fy + 11, UiFx.GRAY, false);
    }
}
