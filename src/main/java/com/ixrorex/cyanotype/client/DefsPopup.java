/*
 * Edits the server's currency and source definitions through local copies. The constructor
 * snapshots CurrencyDefs and SourceDefs into mutable Cur and Src rows. build creates one text
 * field per editable value plus per-row buttons, and layout positions them and queues draw
 * callbacks for headings and the note. Adding or deleting a row closes this popup and opens a copy
 * holding the same row objects, so text already typed survives. Apply packs the rows into a
 * compound with "currencies" and "sources" lists, skipping rows whose cleaned id is empty, sends
 * it as SetDefs and closes.
 */
package com.ixrorex.cyanotype.client;

import com.ixrorex.cyanotype.data.CurrencyDefs;
import com.ixrorex.cyanotype.data.SourceDefs;
import com.ixrorex.cyanotype.network.Payloads;
import com.ixrorex.cyanotype.platform.Platform;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_5481;

/** Editor for the server's currency + source registry. */
class DefsPopup extends Popup {
    private static final class Cur { String name, icon; Cur(String n, String i) { name = n; icon = i; } }
    /**
     * Every value is kept as the text the player typed; buffer and ratio are parsed only in apply.
     * Buffer has no edit field, so it keeps its loaded or default value.
     */
    private static final class Src { String name, item, adapter, buffer, ratio; }

    private final List<Cur> curs = new ArrayList<>();
    private final List<Src> srcs = new ArrayList<>();
    /**
     * Fields are created as one per currency and then four per source (name, item, ratio,
     * adapter). layout reads them back by index in the same order, so build and layout must stay
     * in step.
     */
    private final List<UiField> fields = new ArrayList<>();

    private UiButton bClose, bApply, bAddCur, bAddSrc;
    private final List<UiButton> iconBtns = new ArrayList<>();
    private final List<UiButton> delBtns = new ArrayList<>();
    private final List<UiButton> delSrc = new ArrayList<>();

    /**
     * Drawing closures recorded by layout with positions already fixed, replayed by renderContent
     * and cleared at each layout.
     */
    private final List<Consumer<class_332>> draws
            = new ArrayList<>();

    DefsPopup(ResearchScreen host) {
        super(host, class_2561.method_43471("gui.cyanotype.defs_title"));
        for (CurrencyDefs.Def d : CurrencyDefs.all()) curs.add(new Cur(d.name(), d.icon()));
        for (SourceDefs.Def d : SourceDefs.all()) {
            Src s = new Src();
            s.name = d.name(); s.item = d.icon(); s.adapter = d.adapter();
            s.buffer = String.valueOf(d.buffer());
            s.ratio = trim(d.feRatio());
            srcs.add(s);
        }
    }

    private static String trim(double d) {
        // Whole numbers lose the ".0", so 2.0 becomes "2" while 2.5 stays "2.5".
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
    }

    @Override int prefW() { return 440; }
    @Override String helpSection() { return "currencies"; }
    @Override int prefH() { return 340; }
    @Override int footerH() { return 32; }

    // ---- rebuild: rows are added/removed, so reconstruct ----

    private void rebuild() {
        // Carry the in-progress text over to a fresh popup.
        host.closePopup();
        // Closing first lets the copy take this popup's place instead of stacking on it.
        host.openPopup(copy());
    }

    private DefsPopup copy() {
        DefsPopup p = new DefsPopup(host);
        p.curs.clear(); p.srcs.clear();
        // The copy reloads server defs in its constructor, but those rows are discarded. The copy
        // keeps the same Cur and Src objects the field listeners have been editing, so unsaved
        // text carries over.
        p.curs.addAll(curs); p.srcs.addAll(srcs);
        return p;
    }

    private UiField field(String hint, String value, int max,
                          Consumer<String> set) {
        UiField f = new UiField(font, hint, value, max);
        // Each keystroke is written straight back into the row object.
        f.method_1863(set);
        fields.add(f);
        ((List) scrolled).add(f);
        return f;
    }

    @Override
    void build() {
        fields.clear(); iconBtns.clear(); delBtns.clear(); delSrc.clear();
        for (Cur c : curs) {
            field(class_2561.method_43471("gui.cyanotype.defs_name").getString(),
                    c.name, 24, v -> c.name = v);
            UiButton ib = new UiButton(0, 0, 40, 20, null,
                    class_2561.method_43471("gui.cyanotype.defs_icon.tip"),
                    () -> {
                        int i = 0;
                        for (int k = 0; k < CurrencyDefs.ICONS.length; k++)
                            if (CurrencyDefs.ICONS[k].equals(c.icon)) i = k;
                        // Cycles the icon. The index of the current icon is found, or stays 0 if
                        // it is unknown, then advances with wrap-around. With four icons, index 3
                        // goes to 0.
                        c.icon = CurrencyDefs.ICONS[(i + 1) % CurrencyDefs.ICONS.length];
                    }).dynIcon(() -> "cur16_" + c.icon).iconSize(14);
            iconBtns.add(ib);
            scrolled.add(ib);
            UiButton db = new UiButton(0, 0, 20, 20, null, null, () -> {
                // Rows are removed and the popup is rebuilt, because the widget lists are made
                // from the rows only once in build.
                curs.remove(c); rebuild();
            }).label(() -> class_2561.method_43470("x"));
            delBtns.add(db);
            scrolled.add(db);
        }
        for (Src s : srcs) {
            field(class_2561.method_43471("gui.cyanotype.defs_name").getString(),
                    s.name, 24, v -> s.name = v);
            field("minecraft:redstone", s.item, 64, v -> s.item = v);
            field("FE/unit", s.ratio, 8, v -> s.ratio = v)
                    .method_1890(v -> v.matches("\\d{0,6}(\\.\\d{0,3})?"));
            field("adapter", s.adapter, 48, v -> s.adapter = v);
            UiButton db = new UiButton(0, 0, 20, 20, null, null, () -> {
                srcs.remove(s); rebuild();
            }).label(() -> class_2561.method_43470("x"));
            delSrc.add(db);
            scrolled.add(db);
        }
        bAddCur = new UiButton(0, 0, 150, 20, null, null, () -> {
            // At the MAX cap the click does nothing.
            if (curs.size() >= CurrencyDefs.MAX) return;
            // New currencies take icons by current count, so the third one gets ICONS[2 % length].
            curs.add(new Cur("Coins", CurrencyDefs.ICONS[curs.size() % CurrencyDefs.ICONS.length]));
            rebuild();
        }).label(() -> class_2561.method_43471("gui.cyanotype.defs_add_currency"));
        bAddSrc = new UiButton(0, 0, 150, 20, null, null, () -> {
            if (srcs.size() >= SourceDefs.MAX) return;
            Src s = new Src();
            s.name = "Power"; s.item = "minecraft:redstone";
            s.adapter = ""; s.buffer = "10000"; s.ratio = "0";
            srcs.add(s);
            rebuild();
        }).label(() -> class_2561.method_43471("gui.cyanotype.defs_add_source"));
        scrolled.add(bAddCur); scrolled.add(bAddSrc);

        bApply = new UiButton(0, 0, 90, 20, null, null, this::apply)
                .label(() -> class_2561.method_43471("gui.cyanotype.apply"));
        bClose = new UiButton(0, 0, 90, 20, null, null, this::close)
                .label(() -> class_2561.method_43471("gui.cyanotype.close")).silent();
        fixed.add(bApply); fixed.add(bClose);
    }

    private void apply() {
        class_2487 root = new class_2487();
        class_2499 cl = new class_2499();
        for (Cur c : curs) {
            String id = CurrencyDefs.cleanId(c.name);
            // A row whose name cleans to an empty id is left out of the payload without any
            // message.
            if (id.isEmpty()) continue;
            class_2487 t = new class_2487();
            t.method_10582("id", id);
            t.method_10582("name", c.name.trim());
            t.method_10582("icon", c.icon);
            cl.add(t);
        }
        class_2499 sl = new class_2499();
        for (Src s : srcs) {
            String id = SourceDefs.cleanId(s.name);
            if (id.isEmpty()) continue;
            class_2487 t = new class_2487();
            t.method_10582("id", id);
            t.method_10582("name", s.name.trim());
            t.method_10582("icon", s.item.trim());
            // An empty buffer sends 10000, and larger values are clamped to fit an int, so
            // "3000000000" sends 2000000000. Text that fails to parse, including values past the
            // long range, also sends 10000.
            try { t.method_10569("buffer",
                    (int) Math.min(2_000_000_000L,
                            Long.parseLong(s.buffer.isEmpty() ? "10000" : s.buffer))); }
            catch (NumberFormatException e) { t.method_10569("buffer", 10000); }
            // An empty or unparsable ratio sends 0.
            try { t.method_10549("fe_ratio",
                    s.ratio.isEmpty() ? 0 : Double.parseDouble(s.ratio)); }
            catch (NumberFormatException e) { t.method_10549("fe_ratio", 0); }
            t.method_10582("adapter", s.adapter.trim());
            sl.add(t);
        }
        root.method_10566("currencies", cl);
        root.method_10566("sources", sl);
        Platform.sendToServer(new Payloads.SetDefs(root));
        close();
    }

    @Override
    void layout() {
        draws.clear();
        bClose.method_48229(x + w - 8 - 90, y + h - 28);
        bApply.method_48229(x + w - 8 - 190, y + h - 28);

        int px = cx() + 6, pw = cw() - 12;
        // Offsetting the start by scroll moves every scrolled widget and queued drawing together.
        int yy = cy() + 4 - scroll;
        int fi = 0;

        // currencies
        yy = head("gui.cyanotype.defs_currencies", px, yy, pw);
        for (int i = 0; i < curs.size(); i++) {
            Cur c = curs.get(i);
            // A currency row has the name field, a 44-wide icon button, and a delete button on the
            // right edge.
            pf(fields.get(fi++), px, yy, pw - 100);
            pb(iconBtns.get(i), px + pw - 96, yy, 44);
            pb(delBtns.get(i), px + pw - 20, yy, 20);
            yy += 24;
        }
        pb(bAddCur, px, yy, 160); yy += 30;

        // sources
        yy = head("gui.cyanotype.defs_sources", px, yy, pw);
        // Each source takes two lines: name, item and delete, then 22px down ratio and adapter,
        // then 28px to the next source.
        for (int i = 0; i < srcs.size(); i++) {
            pf(fields.get(fi++), px, yy, 120);
            pf(fields.get(fi++), px + 124, yy, pw - 124 - 24);
            pb(delSrc.get(i), px + pw - 20, yy, 20);
            yy += 22;
            pf(fields.get(fi++), px, yy, 90);          // fe ratio
            pf(fields.get(fi++), px + 94, yy, pw - 94); // adapter
            yy += 28;
        }
        pb(bAddSrc, px, yy, 160); yy += 28;

        // Copied into a local that does not change so the lambda can capture the final y.
        int ny = yy;
        List<class_5481> note = font.method_1728(
                class_2561.method_43471("gui.cyanotype.defs_note"), pw);
        draws.add(g -> {
            int t = ny;
            for (class_5481 l : note) {
                g.method_51430(font, l, px, t, UiFx.DIM, false);
                t += 10;
            }
        });

        // yy is in scrolled screen space, so subtracting the scrolled content top gives the height
        // from the top of the content. Ten pixels per note line and 12 of padding are then added.
        contentHeight = yy + note.size() * 10 + 12 - (cy() - scroll);
    }

    /**
     * Queues a red marker, the title, and a divider running from just past the title to the right
     * edge, and returns y moved down 18px.
     */
    private int head(String key, int px, int yy, int pw) {
        class_2561 c =
                class_2561.method_43471(key);
        draws.add(g -> {
            g.method_25294(px, yy + 1, px + 3, yy + 9, UiFx.RED);
            g.method_51439(font, c, px + 8, yy + 1, UiFx.CY4, false);
            g.method_25294(px + 14 + font.method_27525(c), yy + 5, px + pw, yy + 6,
                    UiFx.DIVIDER);
        });
        return yy + 18;
    }

    @Override
    void renderContent(class_332 g, int mx, int my, float pt) {
        for (var d : draws) d.accept(g);
    }
}
