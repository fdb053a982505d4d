/*
 * Edits a list of rewards in place, with nested CHOICE and WHEEL options, inside a host popup.
 * build turns the list into a tree of Row widget groups and registers every widget with the
 * owner's scrolled set. layout then positions that tree for a given origin and width, and queues
 * draw closures. Buttons and pickers call beforeChange before they change anything and refresh
 * afterward. Typed text reaches the Reward objects only when sync runs, which the copy button also
 * does before it fills the static clipboard.
 */
package com.ixrorex.cyanotype.client;

import com.ixrorex.cyanotype.data.CurrencyDefs;
import com.ixrorex.cyanotype.data.ItemCost;
import com.ixrorex.cyanotype.data.Reward;
import com.ixrorex.cyanotype.registry.ModRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_5481;

/**
 * Panel-scoped editor for a reward list — flat or weighted. Owns the per-reward
 * widgets ({@link Row} tree, wheel nesting included) and draw work, and lays the
 * list out at an explicit {@code (x,y,w)} inside the host popup's content area.
 * The CHOICE/WHEEL nesting rules live here.
 */
final class RewardEditor {
    private final Popup owner;
    /**
     * Popups such as item, table, currency and kind pickers are opened through the host taken from
     * the owner.
     */
    private final ResearchScreen host;

    /** The list being edited, mutated in place. */
    private final List<Reward> list;
    /**
     * weights adds a weight field to top-level rows; allowChoice and allowTable control which
     * kinds the top-level add and paste actions accept.
     */
    private final boolean weights, allowChoice, allowTable;
    /** Called before any change so the host can snapshot its undo point. */
    private final Runnable beforeChange;
    /** Called after the reward list changes. */
    private final Runnable refresh;
    /** Accumulates draw-op lambdas in layout order. */
    private final List<Consumer<class_332>> draws;
    /**
     * Read once per top-level weighted row when it is built, as that weight field's hint; rows
     * nested under a WHEEL use the fixed hint "weight" instead.
     */
    private final Supplier<String> weightHint;

    /**
     * Widgets for one reward. ib exists only for ITEM, and extra only for TABLE, CURRENCY and
     * FUNCTION. weight exists for top-level rows when weights is on, and for children of a WHEEL.
     * kids and addOpt exist only for CHOICE and WHEEL. Any other widget stays null.
     */
    private final class Row {
        final Reward r;
        final Row parent;
        ItemButton ib;
        final List<UiField> f = new ArrayList<>();
        UiField weight;
        UiButton del, extra, addOpt;
        final List<Row> kids = new ArrayList<>();
        Row(Reward r, Row parent) { this.r = r; this.parent = parent; }
    }

    /**
     * One Row per top-level reward, in list order; nested rows hang off each Row's kids.
     */
    private final List<Row> rows = new ArrayList<>();
    private UiButton addBtn, copyBtn, pasteBtn;
    /** Session-local rewards clipboard (not the system clipboard). */
    private static final List<Reward> CLIP = new ArrayList<>();

    RewardEditor(Popup owner, List<Reward> list, boolean weights, boolean allowChoice,
                 boolean allowTable, Supplier<String> weightHint,
                 Runnable beforeChange, Runnable refresh, List<Consumer<class_332>> draws) {
        this.owner = owner;
        this.host = owner.host;
        this.list = list;
        this.weights = weights;
        this.allowChoice = allowChoice;
        this.allowTable = allowTable;
        this.weightHint = weightHint;
        this.beforeChange = beforeChange;
        this.refresh = refresh;
        this.draws = draws;
    }

    /** Number of text fields a kind carries. */
    private static int nFields(Reward.Kind k) {
        // FUNCTION gets one text field although it has a second argument; that argument is the
        // scope, set by the toggle button. Because sync writes args only up to the field count,
        // the toggled scope is never overwritten by text.
        return k == Reward.Kind.FUNCTION ? 1 : k.fields;
    }

    /** Field hint for column {@code i} of a kind. */
    private static String hint(Reward.Kind k, int i) {
        // Kinds with one field ignore i. Kinds with several fields index a per-column array, so i
        // must stay below nFields(k).
        return switch (k) {
            case ITEM -> i == 0 ? "minecraft:diamond" : "1";
            case XP_LEVELS -> "levels";
            case XP_POINTS -> "points";
            case MESSAGE -> "&aWell done, %player%!";
            case COMMAND -> "give %player% minecraft:apple 3";
            case ADVANCEMENT -> "minecraft:story/mine_diamond";
            case TOAST -> new String[]{"title", "text", "icon item"}[i];
            case TITLE -> new String[]{"title", "subtitle"}[i];
            case SOUND -> "minecraft:entity.player.levelup";
            case EFFECT -> new String[]{"minecraft:speed", "seconds", "level"}[i];
            case LOOT_TABLE -> "minecraft:chests/simple_dungeon";
            case STAGE -> "my_stage";
            case RECIPE -> "minecraft:diamond_pickaxe";
            case TABLE -> "table id";
            case FUNCTION -> "my_function";
            case CHOICE, WHEEL -> "";
            case CURRENCY -> i == 0 ? "currency id" : "amount";
            case OPEN_BARRIER -> i == 0 ? "gate id  (e.g. temple_door)" : "open | close";
            case SUMMON -> new String[]{"minecraft:zombie", "count", "SNBT (optional)"}[i];
            case ATTRIBUTE -> new String[]{"minecraft:generic.max_health", "amount", "add | mult_base | mult_total"}[i];
        };
    }

    /** Fields that should refuse non-numeric input. */
    private static boolean numeric(Reward.Kind k, int i) {
        // For example, EFFECT marks seconds and level (i 1 and 2) as numeric but not the effect
        // id; SUMMON marks only the count.
        return switch (k) {
            case XP_LEVELS, XP_POINTS -> true;
            case SUMMON -> i == 1;
            case EFFECT -> i >= 1;
            case CURRENCY -> i == 1;
            case ITEM -> i == 1; // count
            default -> false;
        };
    }

    /**
     * Every widget created here is added to owner.scrolled, which is how the host learns about it.
     */
    private UiField field(String hint, String value, int max) {
        UiField f = new UiField(owner.font, hint, value, max);
        owner.scrolled.add(f);
        return f;
    }

    /**
     * Builds a Row and its widgets for one reward, recursing into CHOICE and WHEEL children.
     * parent is null for top-level rewards and decides which list a delete removes from.
     */
    private Row makeRow(Reward r, Row parent) {
        Row row = new Row(r, parent);
        Reward.Kind k = r.kind;
        if (k == Reward.Kind.ITEM) {
            // The icon shows a barrier stack while the item id is empty. Clicking snapshots undo
            // when the picker opens; the chosen id is written straight into args[0], not into the
            // text field.
            row.ib = new ItemButton(
                    () -> new ItemCost(
                            r.arg(0).isEmpty() ? "minecraft:barrier" : r.arg(0), 1)
                            .displayStack(class_156.method_658()),
                    class_2561.method_43471("gui.cyanotype.pick_item"), () -> {
                        beforeChange.run();
                        host.openPopup(new ItemPickerPopup(host, false, id -> {
                            r.args[0] = id;
                            refresh.run();
                        }));
                    });
            owner.scrolled.add(row.ib);
        }
        for (int i = 0; i < nFields(k); i++) {
            // Length limits are 1024 characters for COMMAND, 256 for MESSAGE and 128 for every
            // other kind.
            UiField f = field(hint(k, i), r.arg(i),
                    k == Reward.Kind.COMMAND ? 1024 : k == Reward.Kind.MESSAGE ? 256 : 128);
            // CURRENCY amounts accept an optional leading minus sign, so "-250" passes; other
            // numeric fields allow only up to six digits, so "-1" is refused.
            if (numeric(k, i)) f.method_1890(k == Reward.Kind.CURRENCY
                    ? v -> v.matches("-?\\d{0,6}") : v -> v.matches("\\d{0,6}"));
            row.f.add(f);
        }
        if (k == Reward.Kind.TABLE) {
            row.extra = new UiButton(0, 0, 90, 20, null,
                    class_2561.method_43471("gui.cyanotype.pick_table"), () -> {
                        beforeChange.run();
                        // Offers every id known in ClientData.TABLES, in the order its key set
                        // yields them, with a display name for each from RewardUi.
                        List<String> ids = new ArrayList<>(ClientData.TABLES.keySet());
                        List<String> names = new ArrayList<>();
                        for (String id : ids) names.add(RewardUi.tableName(id));
                        host.openPopup(new ListPickPopup(host,
                                class_2561.method_43471("gui.cyanotype.pick_table"),
                                ids, names, tableId -> {
                                    r.args[0] = tableId;
                                    refresh.run();
                                }));
                    }).label(() -> class_2561.method_43471("gui.cyanotype.pick_table"));
            owner.scrolled.add(row.extra);
        } else if (k == Reward.Kind.CURRENCY) {
            row.extra = new UiButton(0, 0, 70, 20, null,
                    class_2561.method_43471("gui.cyanotype.pick_currency"), () -> {
                        beforeChange.run();
                        List<String> ids = new ArrayList<>();
                        List<String> names = new ArrayList<>();
                        for (CurrencyDefs.Def d : CurrencyDefs.all()) {
                            ids.add(d.id());
                            names.add(d.name());
                        }
                        host.openPopup(new ListPickPopup(host,
                                class_2561.method_43471("gui.cyanotype.pick_currency"),
                                ids, names, id -> {
                                    r.args[0] = id;
                                    refresh.run();
                                }));
                    }).label(() -> class_2561.method_43471("gui.cyanotype.pick"));
            owner.scrolled.add(row.extra);
        } else if (k == Reward.Kind.FUNCTION) {
            // Toggles the function's scope between player and world.
            row.extra = new UiButton(0, 0, 120, 20, null,
                    class_2561.method_43471("gui.cyanotype.function_scope.tip"), () -> {
                        beforeChange.run();
                        // Any value other than "world", including an empty one, counts as player,
                        // so the first click on an unset scope gives "world".
                        r.args[1] = "world".equals(r.arg(1)) ? "player" : "world";
                    }).label(() -> class_2561.method_43471("gui.cyanotype.function_scope."
                            + ("world".equals(r.arg(1)) ? "world" : "player")));
            owner.scrolled.add(row.extra);
        }
        row.del = new UiButton(0, 0, 20, 20, null,
                class_2561.method_43471("gui.cyanotype.remove"), () -> {
                    beforeChange.run();
                    (parent == null ? list : parent.r.children).remove(r);
                    refresh.run();
                }).label(() -> class_2561.method_43470("×"));
        owner.scrolled.add(row.del);
        // A weight field is added for top-level rows of a weighted list, and for any option
        // directly under a WHEEL, whatever the list-level flag says.
        if ((weights && parent == null) || (parent != null && parent.r.kind == Reward.Kind.WHEEL)) {
            row.weight = field(parent != null ? "weight" : weightHint.get(),
                    fmt(r.weight), 8);
            // Accepts up to five integer digits and up to two decimals, such as "12345.67"; no
            // sign can be typed, and the max of 8 matches that longest form.
            row.weight.method_1890(v -> v.matches("\\d{0,5}(\\.\\d{0,2})?"));
        }
        if (k == Reward.Kind.CHOICE || k == Reward.Kind.WHEEL) {
            // Child rows are built before addOpt, so children are registered with owner.scrolled
            // ahead of their parent's add-option button.
            for (Reward c : r.children) row.kids.add(makeRow(c, row));
            row.addOpt = new UiButton(0, 0, 150, 20, null, null, () -> {
                beforeChange.run();
                // A CHOICE's own options tree mustn't hold another CHOICE.
                host.openPopup(new RewardTypePopup(host, false, allowTable,
                        kind -> create(kind, r.children)));
            }).label(() -> class_2561.method_43471("gui.cyanotype.add_option"));
            owner.scrolled.add(row.addOpt);
        }
        return row;
    }

    /**
     * Rebuilds the Row tree from the list and creates the shared add, copy and paste buttons. It
     * clears rows but not widgets already in owner.scrolled.
     */
    void build() {
        rows.clear();
        for (Reward r : list) rows.add(makeRow(r, null));
        addBtn = new UiButton(0, 0, 170, 20, null,
                class_2561.method_43471("gui.cyanotype.add_reward"), () -> {
                    beforeChange.run();
                    host.openPopup(new RewardTypePopup(host, allowChoice, allowTable, kind -> create(kind, list)));
                }).label(() -> class_2561.method_43471("gui.cyanotype.add_reward"));
        owner.scrolled.add(addBtn);
        copyBtn = new UiButton(0, 0, 56, 20, null,
                class_2561.method_43471("gui.cyanotype.copy_rewards.tip"), () -> {
                    // Syncs first so the clipboard holds text typed since the last sync, not stale
                    // argument values.
                    sync();
                    CLIP.clear();
                    // CLIP is static, so rewards copied from one editor can be pasted into any
                    // other editor in the same session.
                    for (Reward r : list) CLIP.add(r.copy());
                    Sounds.play(ModRegistry.NODE_SELECT, 1.2f, 0.6f);
                }).label(() -> class_2561.method_43471("gui.cyanotype.copy"));
        pasteBtn = new UiButton(0, 0, 56, 20, null,
                class_2561.method_43471("gui.cyanotype.paste_rewards.tip"), () -> {
                    if (CLIP.isEmpty()) return;
                    beforeChange.run();
                    // Pasted rewards are appended after the existing ones; a clipboard holding
                    // only disallowed kinds still runs beforeChange and refresh but adds nothing.
                    for (Reward r : CLIP) {
                        // Disallowed kinds (nesting rules) are dropped, not pasted.
                        if (r.kind == Reward.Kind.TABLE && !allowTable) continue;
                        if ((r.kind == Reward.Kind.CHOICE || r.kind == Reward.Kind.WHEEL)
                                && !allowChoice) continue;
                        list.add(r.copy());
                    }
                    refresh.run();
                }).label(() -> class_2561.method_43471("gui.cyanotype.paste"));
        owner.scrolled.add(copyBtn);
        owner.scrolled.add(pasteBtn);
    }

    /**
     * Appends a new reward of kind k to target, which is the top-level list or a CHOICE or WHEEL's
     * children. Callers run beforeChange before opening the kind picker, so this does not.
     */
    private void create(Reward.Kind k, List<Reward> target) {
        // ITEM skips the blank reward. It opens a multi-select picker and adds one ITEM per chosen
        // id with count "1", so choosing three ids adds three rewards.
        if (k == Reward.Kind.ITEM) {
            host.openPopup(ItemPickerPopup.multi(host, false, false, ids -> {
                for (String id : ids) target.add(new Reward(Reward.Kind.ITEM, id, "1"));
                refresh.run();
            }));
            return;
        }
        Reward r = new Reward(k);
        switch (k) {
            case XP_LEVELS -> r.args[0] = "1";
            case XP_POINTS -> r.args[0] = "50";
            case MESSAGE -> r.args[0] = "&aWell done, %player%!";
            case ADVANCEMENT -> r.args[0] = "minecraft:story/mine_diamond";
            case TOAST -> {
                r.args[0] = "Research complete";
                r.args[2] = "minecraft:book";
            }
            case TITLE -> r.args[0] = "Research complete";
            case SOUND -> r.args[0] = "minecraft:entity.player.levelup";
            case EFFECT -> {
                r.args[0] = "minecraft:speed";
                r.args[1] = "60";
                r.args[2] = "0";
            }
            case LOOT_TABLE -> r.args[0] = "minecraft:chests/simple_dungeon";
            case STAGE -> r.args[0] = "my_stage";
            case FUNCTION -> {
                r.args[0] = "my_function";
                r.args[1] = "player";
            }
            case CURRENCY -> {
                List<CurrencyDefs.Def> all = CurrencyDefs.all();
                // With no currencies defined the id is left empty for the user to pick.
                r.args[0] = all.isEmpty() ? "" : all.get(0).id();
                r.args[1] = "10";
            }
            case OPEN_BARRIER -> {
                r.args[0] = "gate_1";
                r.args[1] = "open";
            }
            case SUMMON -> { r.args[0] = "minecraft:zombie"; r.args[1] = "1"; }
            case ATTRIBUTE -> {
                r.args[0] = "minecraft:generic.max_health";
                r.args[1] = "2";
                r.args[2] = "add";
            }
            default -> {}
        }
        target.add(r);
        refresh.run();
    }

    private static String fmt(double w) {
        // Whole weights print without decimals, so 3.0 becomes "3"; others print with two decimals
        // under the root locale, so 2.5 becomes "2.50" with a dot whatever the user's locale.
        return w == Math.rint(w) ? String.valueOf((long) w) : String.format(Locale.ROOT, "%.2f", w);
    }

    /** Copy widget values back into the reward tree. */
    void sync() {
        for (Row r : rows) sync(r);
    }

    /**
     * Copies field text into args by column index, then recurses into kids so nested options are
     * written too.
     */
    private void sync(Row row) {
        for (int i = 0; i < row.f.size(); i++) row.r.args[i] = row.f.get(i).method_1882();
        if (row.weight != null) {
            try {
                // A text that does not parse, such as "" or ".", becomes a weight of 100; "12."
                // parses as 12.0. The max with 0 keeps any parsed value from going negative.
                row.r.weight = Math.max(0, Double.parseDouble(row.weight.method_1882()));
            } catch (NumberFormatException e) {
                row.r.weight = 100;
            }
        }
        for (Row k : row.kids) sync(k);
    }

    /** Place a popup widget at an absolute position, visibility-gated. */
    private void pt(class_339 wd, int px, int py, int pw) {
        // Visibility is recomputed from the new y and the widget's height on each placement, so
        // scrolling needs a fresh layout.
        wd.method_48229(px, py);
        wd.method_25358(pw);
        wd.field_22764 = owner.vis(py, wd.method_25364());
    }

    /** Lay out one reward row at (x,y) of width w; returns its height. */
    private int place(Row row, int x, int y, int w) {
        Reward r = row.r;
        Reward.Kind k = r.kind;
        draws.add(g -> {
            g.method_51427(RewardUi.kindIcon(k), x, y - 1);
            g.method_51439(owner.font, RewardUi.kindName(k), x + 20, y + 4, UiFx.CY4, false);
        });
        owner.pb(row.del, x + w - 20, y - 2, 20);
        // The weight field sits 6 pixels left of the delete button, at x+w-86.
        if (row.weight != null) owner.pf(row.weight, x + w - 20 - 6 - 60, y - 2, 60);
        int fy = y + 20;
        List<UiField> f = row.f;
        switch (k) {
            case ITEM -> {
                pt(row.ib, x, fy, 20);
                owner.pf(f.get(0), x + 24, fy, w - 24 - 56);
                owner.pf(f.get(1), x + w - 52, fy, 52);
            }
            case XP_LEVELS, XP_POINTS -> {
                owner.pf(f.get(0), x, fy, 80);
                class_2561 unit = class_2561.method_43471(k == Reward.Kind.XP_LEVELS
                        ? "gui.cyanotype.unit_levels" : "gui.cyanotype.unit_points");
                draws.add(g -> g.method_51439(owner.font, unit, x + 88, fy + 6, UiFx.GRAY, false));
            }
            case TOAST -> {
                // Three fields with two 4-pixel gaps split the width 30/40/30. With w = 208: a =
                // 60, c = 80, b = 60, ending exactly at x+208.
                int a = (w - 8) * 3 / 10, c = (w - 8) * 4 / 10, b = w - 8 - a - c;
                owner.pf(f.get(0), x, fy, a);
                owner.pf(f.get(1), x + a + 4, fy, c);
                owner.pf(f.get(2), x + a + c + 8, fy, b);
            }
            case TITLE -> {
                int a = (w - 4) / 2, b = w - 4 - a;
                owner.pf(f.get(0), x, fy, a);
                owner.pf(f.get(1), x + a + 4, fy, b);
            }
            case EFFECT -> {
                owner.pf(f.get(0), x, fy, w - 124);
                owner.pf(f.get(1), x + w - 120, fy, 56);
                owner.pf(f.get(2), x + w - 60, fy, 56);
            }
            case TABLE -> {
                owner.pf(f.get(0), x, fy, w - 94);
                pt(row.extra, x + w - 90, fy, 90);
            }
            case FUNCTION -> {
                owner.pf(f.get(0), x, fy, w - 124);
                pt(row.extra, x + w - 120, fy, 120);
            }
            case CHOICE, WHEEL -> { /* children lay out below */ }
            case CURRENCY -> {
                // With w = 300 the id field spans x to x+162, the pick button x+170 to x+236, and
                // the amount x+244 to x+300.
                owner.pf(f.get(0), x, fy, w - 74 - 64);
                pt(row.extra, x + w - 70 - 60, fy, 66);
                owner.pf(f.get(1), x + w - 56, fy, 56);
            }
            case OPEN_BARRIER -> {
                owner.pf(f.get(0), x, fy, w - 64);
                owner.pf(f.get(1), x + w - 60, fy, 60);
            }
            case SUMMON, ATTRIBUTE -> {
                // Split 50/20/30 of w-8. With w = 208: a = 100, b = 40, c = 60.
                int a = (w - 8) * 5 / 10, b = (w - 8) * 2 / 10, c = w - 8 - a - b;
                owner.pf(f.get(0), x, fy, a);
                owner.pf(f.get(1), x + a + 4, fy, b);
                owner.pf(f.get(2), x + a + b + 8, fy, c);
            }
            // Every remaining kind has a single full-width text field.
            default -> owner.pf(f.get(0), x, fy, w);
        }
        if (k == Reward.Kind.TABLE) {
            List<class_2561> lines = RewardUi.tableLines(r.arg(0), true);
            int py = fy + 24;
            for (int i = 0; i < lines.size(); i++) {
                // Each description line is wrapped to w-8 pixels. The first source line, and all
                // of its wrapped pieces, uses the accent colour; later lines are gray, each piece
                // 10 pixels tall.
                List<class_5481> ws = owner.font.method_1728(lines.get(i), w - 8);
                int col = i == 0 ? UiFx.CY4 : UiFx.GRAY;
                for (class_5481 l : ws) {
                    int ty = py;
                    draws.add(g -> g.method_51430(owner.font, l, x + 4, ty, col, false));
                    py += 10;
                }
            }
            // Height covers the header, input line, gap and text plus 8 padding. Two wrapped lines
            // give py = y+64, so the height is 72.
            return py - y + 8;
        }
        if (k == Reward.Kind.CHOICE || k == Reward.Kind.WHEEL) {
            // Children start 22 pixels below the header, indented 16 and 16 narrower, with the
            // add-option button under the last one. An empty CHOICE measures 22 + 28 = 50.
            int h = 22;
            for (Row kid : row.kids) h += place(kid, x + 16, y + h, w - 16);
            pt(row.addOpt, x + 16, y + h, 150);
            return h + 28;
        }
        // Every single-line kind takes a fixed 46 pixels: a 20-pixel header, a 20-pixel input line
        // and spacing.
        return 46;
    }

    /** Lay out the whole list at (x,y) of width w; returns the block height. */
    int layout(int x, int y, int w) {
        int yy = y;
        // Rows stack with no extra gap; each row's returned height already includes its spacing.
        for (Row r : rows) yy += place(r, x, yy, w);
        owner.pb(addBtn, x, yy, 170);
        pt(copyBtn, x + 176, yy, 56);
        pt(pasteBtn, x + 236, yy, 56);
        // Re-checked on each layout, so the paste button becomes usable once anything is copied,
        // even from another editor.
        pasteBtn.field_22763 = !CLIP.isEmpty();
        // The block ends 26 pixels below the button line's top, so an empty list measures 26.
        return yy + 26 - y;
    }
}
