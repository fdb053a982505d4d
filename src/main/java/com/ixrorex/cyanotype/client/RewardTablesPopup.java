/*
 * Edits the client's reward tables as a working list of tables rebuilt from their own tags, and
 * sends the whole list to the server in one message when Save is pressed. build creates a name
 * field, mode button, delete button and RewardEditor for each table. layout positions them and
 * queues draw closures for headers, hints and dividers, which renderContent replays. Every button
 * that changes the list or a mode first calls sync to copy typed names and entry edits back into
 * the tables, then refresh asks the host to rebuild the popup so the widgets match the list again.
 */
package com.ixrorex.cyanotype.client;

import com.ixrorex.cyanotype.data.RewardTable;
import com.ixrorex.cyanotype.network.Chunked;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2561;
import net.minecraft.class_332;

/**
 * Reward Tables editor. Lists every table with its id, name, mode and its
 * entries via the same sub-entry editor rewards use. Tables are edited as
 * copies and saved together (replace-all).
 */
class RewardTablesPopup extends Popup {

    private final List<RewardTable> tables = new ArrayList<>();
    private final List<UiField> names = new ArrayList<>();
    private final List<UiButton> modeBtns = new ArrayList<>();
    private final List<UiButton> delBtns = new ArrayList<>();
    private final List<RewardEditor> editors = new ArrayList<>();
    private final List<Consumer<class_332>> draws = new ArrayList<>();
    private UiButton bNew, bSave, bCancel;

    RewardTablesPopup(ResearchScreen host) {
        super(host, class_2561.method_43471("gui.cyanotype.reward_tables"));
        // Round-tripping through toTag and fromTag gives the popup its own objects to change
        // instead of the ones held in ClientData.TABLES.
        for (RewardTable t : ClientData.TABLES.values())
            tables.add(RewardTable.fromTag(t.toTag()));
    }

    @Override int prefW() { return 560; }
    @Override String helpSection() { return "rewards"; }
    @Override int prefH() { return 420; }
    @Override boolean expandable() { return true; }
    @Override int footerH() { return 32; }

    @Override
    void build() {
        // build runs again on every refresh, so the lists are cleared first; index i in names,
        // modeBtns, delBtns and editors must stay paired with index i in tables, which layout and
        // sync rely on.
        names.clear(); modeBtns.clear(); delBtns.clear(); editors.clear();
        for (RewardTable t : tables) {
            UiField nm = new UiField(font, "name", t.name, 48);
            scrolled.add(nm); names.add(nm);
            UiButton mode = new UiButton(0, 0, 150, 20, null,
                    class_2561.method_43471("gui.cyanotype.table_mode.tip"),
                    () -> {
                // Without sync here, text typed since the last rebuild would be lost when refresh
                // recreates the widgets.
                sync();
                t.mode = t.mode.next();
                refresh();
            }).label(() -> class_2561.method_43471("gui.cyanotype.table_mode." + t.mode.id));
            modeBtns.add(mode); scrolled.add(mode);
            UiButton del = new UiButton(0, 0, 20, 20, null,
                    class_2561.method_43471("gui.cyanotype.remove"), () -> {
                sync();
                tables.remove(t);
                refresh();
            }).label(() -> class_2561.method_43470("\u00D7"));
            delBtns.add(del); scrolled.add(del);
            // The second argument is true for every mode except ALL; the unit label is read
            // lazily, giving "%" in EACH mode and "weight" otherwise.
            RewardEditor ed = new RewardEditor(this, t.entries,
                    t.mode != RewardTable.Mode.ALL, false, false,
                    () -> t.mode == RewardTable.Mode.EACH ? "%" : "weight",
                    this::sync, this::refresh, draws);
            ed.build();
            editors.add(ed);
        }
        bNew = new UiButton(0, 0, 150, 20, null, null, () -> {
            sync();
            // freeId scans only the current list, so an id freed by a delete earlier in this
            // session can be handed out again.
            RewardTable table = new RewardTable(freeId());
            table.name = "Table " + (tables.size() + 1);
            tables.add(table);
            refresh();
        }).label(() -> class_2561.method_43471("gui.cyanotype.new_table"));
        scrolled.add(bNew);
        bSave = new UiButton(0, 0, 100, 20, null, null, this::save)
                .label(() -> class_2561.method_43471("gui.cyanotype.save")).silent();
        bCancel = new UiButton(0, 0, 100, 20, null, null, this::close)
                .label(() -> class_2561.method_43471("gui.cyanotype.cancel")).silent();
        fixed.add(bSave); fixed.add(bCancel);
    }

    /**
     * Returns the lowest "table_N", counting from 1, that no table uses; with table_1 and table_3
     * present it returns table_2, and the loop ends because the list is finite.
     */
    private String freeId() {
        for (int i = 1;; i++) {
            String id = "table_" + i;
            boolean used = false;
            for (RewardTable t : tables) if (t.id.equals(id)) used = true;
            if (!used) return id;
        }
    }

    private void refresh() { host.rebuildPopup(this); }

    /**
     * Pairs fields with tables by index and stops at the shorter list; names are stored trimmed.
     */
    private void sync() {
        for (int i = 0; i < tables.size() && i < names.size(); i++)
            tables.get(i).name = names.get(i).method_1882().trim();
        for (RewardEditor e : editors) e.sync();
    }

    private void save() {
        // Unchanged tables are sent too, each serialized from its current state after sync.
        sync();
        class_2487 root = new class_2487();
        class_2499 list = new class_2499();
        for (RewardTable t : tables) list.add(t.toTag());
        root.method_10566("tables", list);
        Chunked.toServer(Chunked.K_SAVE_TABLES, root);
        close();
    }

    @Override
    void layout() {
        draws.clear();
        // x0 leaves an 8 px margin and w0 trims 24 px from the content width; yy starts offset by
        // scroll so every row moves with the scrollbar.
        int x0 = cx() + 8, w0 = cw() - 24;
        int yy = cy() + 4 - scroll;
        // Each table takes a 14 px header, a 28 px field row, a 14 px hint, the editor's reported
        // height and a 10 px gap whose divider sits 6 px above the next header.
        for (int i = 0; i < tables.size(); i++) {
            RewardTable t = tables.get(i);
            int hy = yy;
            draws.add(g -> {
                g.method_25294(x0, hy + 1, x0 + 3, hy + 9, UiFx.RED);
                g.method_51433(font, "id: " + t.id, x0 + 8, hy + 1, UiFx.DIM, false);
            });
            yy += 14;
            // The name field gets what the mode button, delete button and gaps leave; with w0 =
            // 500 it is 500 - 150 - 28 - 8 = 314 px wide.
            pf(names.get(i), x0, yy, w0 - 150 - 28 - 8);
            pb(modeBtns.get(i), x0 + w0 - 150 - 24, yy, 150);
            pb(delBtns.get(i), x0 + w0 - 20, yy, 20);
            yy += 28;
            class_2561 hint = class_2561.method_43471("gui.cyanotype.table_hint." + t.mode.id);
            int hy2 = yy;
            draws.add(g -> g.method_51433(font,
                    font.method_27523(hint.getString(), w0), x0, hy2, UiFx.GRAY, false));
            yy += 14;
            yy += editors.get(i).layout(x0, yy, w0);
            yy += 10;
            int ly = yy - 6;
            draws.add(g -> g.method_25294(x0, ly, x0 + w0, ly + 1, UiFx.DIVIDER));
        }
        pb(bNew, x0, yy, 150);
        yy += 28;
        // Measured from the unscrolled top, so contentHeight stays the same whatever the scroll
        // offset.
        contentHeight = (yy - (cy() - scroll)) + 8;
        // Save and Cancel are placed against the popup's bottom-right corner, outside the scrolled
        // area.
        bSave.method_48229(x + w - 214, y + h - 30);
        bCancel.method_48229(x + w - 108, y + h - 30);
    }

    @Override
    void renderContent(class_332 g, int mx, int my, float pt) {
        // The closures capture coordinates from the most recent layout pass.
        for (Consumer<class_332> d : draws) d.accept(g);
        if (tables.isEmpty())
            g.method_51439(font, class_2561.method_43471("gui.cyanotype.no_tables"),
                    cx() + 10, cy() + 40, UiFx.GRAY, false);
    }
}
