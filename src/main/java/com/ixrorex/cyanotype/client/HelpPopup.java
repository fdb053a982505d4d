/*
 * Shows a scrollable help popup with three tabs: player and dev pages read from numbered language
 * keys, and a tutorial that is either an index of SECTIONS or one section's pages. lines builds
 * and caches the wrapped Line list for the current tab and section. layout sizes the content from
 * that list, and lineAt maps the mouse back to a row so mouseClicked and renderContent can follow
 * and highlight links. Tab buttons, go, step and link clicks change tab or section, reset scroll
 * and then call relayout.
 */
package com.ixrorex.cyanotype.client;

import com.ixrorex.cyanotype.registry.ModRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1074;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_5481;

/** Help & tutorial. Client-only.
 *  Page keys: gui.cyanotype.help2.{tab}.{n} for the player / dev tabs and
 *  gui.cyanotype.help2.sec.{section}.{n} for tutorial sections; a matching
 *  ".go" key links a line to a section. */
class HelpPopup extends Popup {
    private static final String[] TABS = {"player", "dev", "tutorial"};
    /** Tutorial section ids, in reading order. */
    static final String[] SECTIONS = {"start", "canvas", "nodeedit", "tasks", "rewards", "restrictions",
            "machine", "producer", "currencies", "treesettings", "images", "sockets", "difficulty",
            "teams", "prefs", "commands", "files", "player"};

    /**
     * Static, so a new popup reopens on the tab used last.
     */
    private static int lastTab = 0; // persists while the client runs
    private int tab;
    private String section; // current tutorial section (null = index)

    private UiButton bClose;
    private UiButton bBack;
    private UiButton bPrev;
    private UiButton bNext;
    private final UiButton[] bTab = new UiButton[TABS.length];
    /**
     * Wrapped lines per tab/section key, valid only for cacheW, the content width they were
     * wrapped at.
     */
    private final Map<String, List<Line>> cache = new HashMap<>();
    private int cacheW = -1;

    private record Line(class_5481 text, boolean heading, boolean dim, String go) {}

    HelpPopup(ResearchScreen host) {
        this(host, null);
    }

    /** A known {@code section} id opens the tutorial tab on that page;
     *  otherwise the last used tab is shown. */
    HelpPopup(ResearchScreen host, String section) {
        super(host, class_2561.method_43471("gui.cyanotype.help"));
        tab = lastTab;
        // Only ids listed in SECTIONS are accepted; anything else leaves the remembered tab.
        if (section != null && Arrays.asList(SECTIONS).contains(section)) {
            this.section = section;
            tab = 2;
        }
        // When ClientData.dev is false, a remembered dev tab falls back to the player tab.
        if (tab == 1 && !ClientData.dev) tab = 0;
    }

    @Override
    int prefW() { return 440; }

    @Override
    int prefH() { return 290; }

    @Override
    boolean expandable() { return true; }

    @Override
    int footerH() { return 30; }

    @Override
    int topInset() { return 24; }

    @Override
    void build() {
        bClose = new UiButton(0, 0, 100, 20, null, null, this::close)
                .label(() -> class_2561.method_43471("gui.cyanotype.close")).silent();
        fixed.add(bClose);
        for (int i = 0; i < TABS.length; i++) {
            int k = i;
            // Switching tab keeps the tutorial section, resets scroll and remembers the tab for
            // the next popup.
            bTab[i] = new UiButton(0, 0, 90, 18, null, null, () -> {
                tab = k;
                lastTab = k;
                scroll = 0;
                relayout();
            }).label(() -> class_2561.method_43471("gui.cyanotype.help_tab_" + TABS[k]))
                    .toggled(() -> tab == k);
            fixed.add(bTab[i]);
        }
        bBack = new UiButton(0, 0, 78, 18, null, null, () -> go(null))
                .label(() -> class_2561.method_43471("gui.cyanotype.help_index"));
        bPrev = new UiButton(0, 0, 18, 18, null, null, () -> step(-1)).label(() -> class_2561.method_43470("<"));
        bNext = new UiButton(0, 0, 18, 18, null, null, () -> step(1)).label(() -> class_2561.method_43470(">"));
        fixed.add(bBack);
        fixed.add(bPrev);
        fixed.add(bNext);
    }

    /**
     * Any navigation lands on the tutorial tab; null shows the index.
     */
    private void go(String sec) {
        section = sec;
        tab = 2;
        lastTab = 2;
        scroll = 0;
        relayout();
    }

    private void step(int d) {
        // From the index i is 0, so > opens the second section and < wraps to the last through
        // floorMod. An id missing from SECTIONS gives -1, so > opens the first section.
        int i = section == null ? 0 : Arrays.asList(SECTIONS).indexOf(section);
        go(SECTIONS[Math.floorMod(i + d, SECTIONS.length)]);
    }

    /** Wrap text to the content width; links get a trailing marker. */
    private void add(List<Line> out, String s, boolean head, boolean dim, String go) {
        class_2561 c = class_2561.method_43470(s);
        // Dim lines get no » marker even when they link.
        if (go != null && !dim) c = class_2561.method_43470(s)
                .method_10852(class_2561.method_43470(" »").method_27692(class_124.field_1075));
        // Every wrapped row carries the same go target, so a link is clickable across its whole
        // paragraph.
        for (class_5481 line : font.method_1728(c, cw() - 24)) {
            out.add(new Line(line, head, dim, go));
        }
    }

    private List<Line> lines() {
        // Wrapping depends on the content width, so a width change discards every cached page.
        if (cacheW != cw()) {
            cache.clear();
            cacheW = cw();
        }
        // Keys look like "tutorial|canvas"; the index uses "tutorial|null", and the other tabs
        // ignore section.
        String key = TABS[tab] + "|" + (tab == 2 ? section : "");
        return cache.computeIfAbsent(key, k -> {
            List<Line> out = new ArrayList<>();
            if (tab == 2 && section == null) {
                // Tutorial index: intro, then a jump list of every section.
                add(out, class_1074.method_4662("gui.cyanotype.help2.tutorial.intro", new Object[0]), false, true, null);
                for (String id : SECTIONS) {
                    // An index heading and its description share the section id, so hovering
                    // either one highlights both.
                    out.add(new Line(class_5481.field_26385, false, false, null));
                    add(out, class_1074.method_4662("gui.cyanotype.help2.sec." + id, new Object[0]), true, false, id);
                    add(out, class_1074.method_4662("gui.cyanotype.help2.sec." + id + ".d", new Object[0]), false, true, id);
                }
            } else if (tab == 2) {
                out.add(new Line(class_5481.field_26385, false, false, null));
                add(out, class_1074.method_4662("gui.cyanotype.help2.sec." + section, new Object[0]), true, false, null);
                // Pages are read from .1 upward until a key is missing, so a gap in the numbering
                // ends the page.
                for (int n = 1; class_1074.method_4663("gui.cyanotype.help2.sec." + section + "." + n); n++) {
                    addLine(out, "gui.cyanotype.help2.sec." + section + "." + n);
                }
            } else {
                for (int n = 1; class_1074.method_4663("gui.cyanotype.help2." + TABS[tab] + "." + n); n++) {
                    addLine(out, "gui.cyanotype.help2." + TABS[tab] + "." + n);
                }
                if (tab == 1) {
                    // The dev tab also lists every tutorial section as a link.
                    out.add(new Line(class_5481.field_26385, false, false, null));
                    add(out, class_1074.method_4662("gui.cyanotype.help2.dev_all", new Object[0]), true, false, null);
                    for (String id : SECTIONS) {
                        add(out, class_1074.method_4662("gui.cyanotype.help2.sec." + id, new Object[0]), false, false, id);
                    }
                }
            }
            return out;
        });
    }

    /** Key → wrapped lines. A "{key}.go" entry names the section the line
     *  links to; a line starting with "# " is a heading after a blank line. */
    private void addLine(List<Line> out, String key) {
        String s = class_1074.method_4662(key, new Object[0]);
        String go = class_1074.method_4663(key + ".go")
                ? class_1074.method_4662(key + ".go", new Object[0]) : null;
        boolean head = s.startsWith("# ");
        // The blank spacer row goes in before the heading text.
        if (head) {
            s = s.substring(2);
            out.add(new Line(class_5481.field_26385, false, false, null));
        }
        add(out, s, head, false, go);
    }

    @Override
    void layout() {
        bClose.method_48229(x + w / 2 - 50, y + h - 30);
        int tx = x + 10;
        for (int i = 0; i < TABS.length; i++) {
            bTab[i].method_48229(tx, y + 30);
            // 90 px buttons with a 4 px gap.
            tx += 94;
        }
        boolean nav = tab == 2 && section != null;
        // Back, previous and next show only on a tutorial section page.
        bBack.field_22764 = bPrev.field_22764 = bNext.field_22764 = nav;
        int right = x + w - 12;
        bNext.method_48229(right - 18, y + 30);
        bPrev.method_48229(right - 40, y + 30);
        bBack.method_48229(right - 122, y + 30);
        // 6 px padding top and bottom plus 11 px per line, so 20 lines give 232.
        contentHeight = 6 + lines().size() * 11 + 6;
    }

    private int lineAt(double mx, double my) {
        // Nothing is hit outside the content area or within its rightmost 14 px.
        if (mx < cx() || mx >= cx() + cw() - 14 || my < cy() || my >= cy() + ch()) return -1;
        // Rows start 6 px below the content top, are shifted by scroll and sit 11 px apart.
        int i = (int) Math.floor((my - (cy() + 6 - scroll)) / 11);
        return i < 0 || i >= lines().size() ? -1 : i;
    }

    @Override
    boolean mouseClicked(double mx, double my, int btn) {
        if (btn == 0) {
            int i = lineAt(mx, my);
            // Only left clicks on linked rows navigate; every other click goes to the base popup.
            if (i >= 0 && lines().get(i).go() != null) {
                Sounds.play(ModRegistry.TOOL_SWITCH);
                go(lines().get(i).go());
                return true;
            }
        }
        return super.mouseClicked(mx, my, btn);
    }

    @Override
    void renderContent(class_332 graphics, int mx, int my, float pt) {
        int hov = lineAt(mx, my);
        String hovGo = hov >= 0 ? lines().get(hov).go() : null;
        int yy = cy() + 6 - scroll;
        for (Line l : lines()) {
            // Every row sharing the hovered row's target turns white together, so a wrapped link
            // lights up as one.
            boolean link = l.go() != null && l.go().equals(hovGo);
            // Hover takes precedence, then heading, then dim.
            int col = link ? UiFx.WHITE
                    : l.heading() ? UiFx.CY4 : l.dim() ? UiFx.DIM : UiFx.LINE_WHITE;
            graphics.method_51430(font, l.text(), cx() + 8, yy, col, false);
            yy += 11;
        }
    }
}
