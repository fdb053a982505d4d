/*
 * Edits one ResearchNode through a tabbed popup without touching the node until OK is pressed. The
 * constructor copies the node into editable state: text fields become strings, costs, XP and tasks
 * become a flat Req list, and link lists are copied. The first currency task and the first
 * positive currency reward for each defined currency are pulled into per-currency rows. build()
 * creates the widgets for every tab from that state, and layout() positions only the current tab's
 * widgets while queuing its text and shapes into draws. Any action that changes a list first calls
 * sync() to save the typed text into state, then calls refresh() to rebuild. apply() converts the
 * state back onto the node, with an undo point pushed first.
 */
package com.ixrorex.cyanotype.client;

import com.ixrorex.cyanotype.Cyanotype;
import com.ixrorex.cyanotype.data.CrossRef;
import com.ixrorex.cyanotype.data.CurrencyDefs;
import com.ixrorex.cyanotype.data.DifficultyState;
import com.ixrorex.cyanotype.data.ItemCost;
import com.ixrorex.cyanotype.data.NodeShape;
import com.ixrorex.cyanotype.data.NodeTask;
import com.ixrorex.cyanotype.data.ResearchNode;
import com.ixrorex.cyanotype.data.ResearchTree;
import com.ixrorex.cyanotype.data.Restriction;
import com.ixrorex.cyanotype.data.Reward;
import com.ixrorex.cyanotype.data.SourceDefs;
import com.ixrorex.cyanotype.registry.ModRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.class_156;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_5481;
import net.minecraft.class_746;
import net.minecraft.class_7923;

/**
 * Keeps all editing state in its own fields, and the widgets are rebuilt from that state whenever
 * rows are added or removed, so the state fields, not the widgets, are the source of truth between
 * rebuilds.
 */
class NodeEditPopup extends Popup {

    /**
     * Side length in pixels of the square icon preview; blkAppearance also uses it to shift the
     * title and description fields right of the preview.
     */
    private static final int PREVIEW = 76;

    private final ResearchNode node;
    /**
     * desc holds line breaks as the two characters backslash and n so it fits a single-line field;
     * apply turns them back into real newlines.
     */
    private String title, desc, icon;
    private boolean autoComplete, rewardToBuffer, hidden, any, mystery, personal, excludeRest, optional;
    private boolean hideText, hideLock, hideIn, hideOut, repeatable;
    /**
     * Numeric settings are kept as text so partial input survives a rebuild; they are parsed only
     * in apply, where a blank labXpText means no override.
     */
    private String repeatSecs = "60";
    private String labXpText = "";
    private UiField fRepeat, fLabXp;
    private UiToggle tRepeat, tAuto, tBuffer;

    /**
     * revealMode cycles through 0 to 4; modes 2 and 3 use revealList and mode 4 uses revealTasks.
     * parentsNeeded of 0 is shown as automatic.
     */
    private int revealMode, parentsNeeded;
    private int maxChildren;
    private int revealTasks;
    private float scale = 1f;
    private String lockMsg = "";
    private UiField fLockMsg;
    private UiToggle tOptional, tHideText, tHideLock, tHideIn, tHideOut;
    private UiToggle tWorldOnce;
    /**
     * One toggle per low bit of diffMask, so tDiff[d] controls bit 1 << d.
     */
    private final UiToggle[] tDiff = new UiToggle[4];
    /**
     * Bit set over the four difficulty toggles; the toggle handlers never let it reach zero.
     */
    private int diffMask = 0xF;
    private boolean worldOnce;
    private UiButton bDescBig, bSizeMinus, bSizePlus, bMaxMinus, bMaxPlus, bTasksMinus, bTasksPlus;
    private NodeShape shape;

    // requirements are edited as a flat task list
    private static final class Req {
        /**
         * The requirement kind decides how many entries f has and how each entry is laid out and
         * validated.
         */
        final NodeTask.Kind kind;
        /**
         * Raw text per field; ITEM rows hold item and count, XP rows hold levels, and other kinds
         * hold their task args in order.
         */
        final String[] f;
        Req(NodeTask.Kind kind, String[] f) { this.kind = kind; this.f = f; }
    }

    /**
     * Flat list built from node.costs, node.xpLevels and node.tasks; apply splits it back into
     * those three places by kind.
     */
    private final List<Req> reqs = new ArrayList<>();
    /**
     * Copies of the node's rewards, minus those folded into currency rows, so edits stay local
     * until apply.
     */
    private final List<Reward> rewards = new ArrayList<>();

    // One row per currency: cost becomes a currency task, reward a currency Reward
    private static final class CurRow {
        final CurrencyDefs.Def def;
        /**
         * Text amounts where "0" means none; the constructor also relies on "0" to tell whether
         * this row has already taken a task or reward.
         */
        String cost = "0", reward = "0";
        /**
         * When true the currency task is written with "keep" as its third argument, otherwise with
         * "spend".
         */
        boolean keep;
        UiField fCost, fReward;
        UiButton bMode;
        CurRow(CurrencyDefs.Def d) { def = d; }
    }

    /**
     * One row per CurrencyDefs.all() entry, in that order, fixed when the popup is constructed.
     */
    private final List<CurRow> curRows = new ArrayList<>();
    private UiButton bCurCreate;
    private RewardEditor rewardEd;

    /**
     * grants and lockList are edited in place through StrRow index captures, while parents,
     * excludes and reveal nodes are removed by value through ParRow closures.
     */
    private final List<String> grants = new ArrayList<>(), lockList = new ArrayList<>(),
            parentList = new ArrayList<>(), excludeList = new ArrayList<>(), revealList = new ArrayList<>();
    // Per-lock restriction mask, parallel to lockList
    private final List<Integer> lockMasks = new ArrayList<>();

    // Widgets
    private UiField fTitle, fDesc, fIcon;
    /**
     * Widget references are reassigned on each build, so a handler must not hold on to one across
     * refresh().
     */
    private UiButton bSearchIcon, bHand, bReqAdd, bOk, bCancel, bLockAdd, bLockMod, bGrantAdd, bTables, bParentAdd,
            bExcAdd, bRevMode, bRevAdd, bNeedMinus, bNeedPlus;
    /**
     * Indexed by NodeShape ordinal, one button per shape.
     */
    private final UiButton[] bShape = new UiButton[NodeShape.values().length];
    private UiToggle tHidden, tAny, tMystery, tPersonal, tRest;

    /**
     * fields.get(i) edits req.f[i], and cyc has one entry per field index, null where the field
     * has no fixed choices.
     */
    private static final class ReqRow {
        /**
         * Holds the same Req object as the reqs list, so writes through this row change the list
         * entry.
         */
        Req req;
        ItemButton ib;
        final List<UiField> fields = new ArrayList<>();
        final List<UiButton> cyc = new ArrayList<>();
        UiButton del, here, browse;
    }
    /**
     * ib and flags are only created for lock rows; grant rows have just the id field and delete
     * button.
     */
    private static final class StrRow { ItemButton ib; UiField id; UiButton del, flags; }
    /**
     * id is either a local node id or a cross-tree reference; placePar resolves both for display.
     */
    private static final class ParRow { String id; UiButton del; }

    /**
     * These row lists are cleared at the start of build and refilled from the state lists.
     */
    private final List<ParRow> parRows = new ArrayList<>(), excRows = new ArrayList<>(), revRows = new ArrayList<>();
    private final List<ReqRow> reqRows = new ArrayList<>();
    private final List<StrRow> lockRows = new ArrayList<>(), grantRows = new ArrayList<>();

    // Deferred draws collected during layout
    private final List<Consumer<class_332>> draws = new ArrayList<>();

    /**
     * Copies every node setting into editable state; nothing here writes back to the node.
     */
    NodeEditPopup(ResearchScreen host, ResearchNode n) {
        super(host, class_2561.method_43471("gui.cyanotype.edit_node"));
        this.node = n;
        this.title = n.title;
        // Escapes real newlines so a multi-line description survives the single-line field; apply
        // reverses this.
        this.desc = n.description.replace("\n", "\\n");
        this.icon = n.icon;
        this.shape = n.shape;
        this.hidden = n.hidden;
        this.any = n.anyParent;
        this.mystery = n.mystery;
        this.personal = n.personal;
        this.excludeRest = n.excludeRest;
        this.revealMode = n.revealMode;
        this.parentsNeeded = n.parentsNeeded;
        this.diffMask = n.difficulties;
        this.worldOnce = n.worldOnce;
        this.optional = n.optional;
        this.hideText = n.hideText;
        this.hideLock = n.hideLock;
        this.hideIn = n.hideInLines;
        this.hideOut = n.hideOutLines;
        this.autoComplete = n.autoComplete;
        this.rewardToBuffer = n.rewardToBuffer;
        this.repeatable = n.repeatable;
        this.repeatSecs = String.valueOf(n.repeatSeconds);
        // A negative labXp on the node means no override and shows as an empty field.
        this.labXpText = n.labXp >= 0 ? String.valueOf(n.labXp) : "";
        this.maxChildren = n.maxChildren;
        this.revealTasks = n.revealTasks;
        this.scale = n.scaleOrOne();
        this.lockMsg = n.lockMessage == null ? "" : n.lockMessage;
        excludeList.addAll(n.excludes);
        revealList.addAll(n.revealNodes);
        // Item costs become ITEM rows of item id and count text.
        for (ItemCost c : n.costs)
            reqs.add(new Req(NodeTask.Kind.ITEM, new String[]{c.item, String.valueOf(c.count)}));
        // XP is shown as a requirement row only when the node actually requires levels.
        if (n.xpLevels > 0)
            reqs.add(new Req(NodeTask.Kind.XP, new String[]{String.valueOf(n.xpLevels)}));
        // Currency rows must exist before the task loop, which folds currency tasks into them.
        for (CurrencyDefs.Def d : CurrencyDefs.all()) curRows.add(new CurRow(d));
        for (NodeTask t : n.tasks) {
            NodeTask.Kind k = t.kind();
            // Tasks whose kind() is null produce no row, and apply rebuilds node.tasks from the
            // rows only.
            if (k == null) continue;
            if (k == NodeTask.Kind.CURRENCY) {
                CurRow cr = curRow(t.arg(0));
                // Only the first task for a currency fills its row while the cost text is still
                // "0"; for example tasks "gold 5" and then "gold 3" put 5 in the row and make
                // "gold 3" an ordinary CURRENCY row.
                if (cr != null && cr.cost.equals("0")) {
                    // Negative costs are floored to 0, and the third argument decides keep versus
                    // spend, matched without regard to case.
                    cr.cost = String.valueOf(Math.max(0, t.argInt(1, 0)));
                    cr.keep = "keep".equalsIgnoreCase(t.arg(2).trim());
                    continue;
                }
            }
            // One slot per field the kind declares, read from the task args by index.
            String[] f = new String[k.fields];
            for (int i = 0; i < f.length; i++) f[i] = t.arg(i);
            reqs.add(new Req(k, f));
        }
        grants.addAll(n.grantStages);
        lockList.addAll(n.locks);
        // Reads a mask for each lock index so lockMasks lines up with lockList from the start.
        for (int i = 0; i < n.locks.size(); i++) lockMasks.add(n.lockMask(i));
        parentList.addAll(n.parents);
        for (Reward r : n.rewards) {
            // Only a CURRENCY reward with a positive amount whose currency has a row is a
            // candidate for folding; the first one per currency fills the row and every other
            // reward is kept as a copy.
            CurRow cr = r.kind == Reward.Kind.CURRENCY && r.argInt(1, 0) > 0 ? curRow(r.arg(0)) : null;
            if (cr != null && cr.reward.equals("0"))
                cr.reward = String.valueOf(r.argInt(1, 0));
            else rewards.add(r.copy());
        }
    }

    /**
     * Compares the trimmed id against each defined currency id and returns null when none match.
     */
    private CurRow curRow(String id) {
        for (CurRow c : curRows) if (c.def.id().equals(id.trim())) return c;
        return null;
    }

    // ---- geometry -------------------------------------------------------------------------

    @Override int prefW() { return 700; }
    /**
     * Tabs 3, 4 and 5 have their own help sections; tabs 0 to 2 share the general node editor
     * help.
     */
    @Override String helpSection() { return tab == 3 ? "tasks" : tab == 4 ? "rewards" : tab == 5 ? "restrictions" : "nodeedit"; }
    @Override int prefH() { return 440; }
    @Override boolean expandable() { return true; }
    @Override int footerH() { return 32; }

    // ---- widget helpers -------------------------------------------------------------------

    /** Editable field added to the scrolled area. */
    private UiField field(String hint, String value, int max) {
        // Every field goes into the scrolled list, so layout can move it and reset its field_22764
        // flag along with the rest of the tab content.
        UiField f = new UiField(font, hint, value, max);
        scrolled.add(f);
        return f;
    }

    /**
     * Restricts input to at most max digits; for example max 8 gives the pattern of zero to eight
     * digits, so an empty field is still accepted.
     */
    private UiField numField(String hint, String value, int max) {
        UiField f = field(hint, value, max);
        int limit = max;
        f.method_1890(s -> s.matches("\\d{0,6}".replace("6", String.valueOf(limit))));
        return f;
    }

    /**
     * Prefers the stack the host reports as carried and falls back to a stack from the client
     * player when the carried one reports method_7960.
     */
    private class_1799 held() {
        class_1799 c = host.carried();
        return c.method_7960() ? class_310.method_1551().field_1724.method_6047() : c;
    }

    /**
     * Returns the registry id text of the stack's item, as looked up in class_7923.field_41178.
     */
    private static String idOf(class_1799 s) {
        return class_7923.field_41178.method_10221(s.method_7909()).toString();
    }

    @Override
    void build() {
        reqRows.clear();
        lockRows.clear();
        grantRows.clear();
        parRows.clear();
        excRows.clear();
        revRows.clear();

        fTitle = field("title", title, 128);
        fDesc = field("description", desc, 3000);
        fIcon = field("minecraft:stone", icon, 96);
        bSearchIcon = new UiButton(0, 0, 24, 20, "icon_search",
                class_2561.method_43471("gui.cyanotype.search_items"), () -> {
            // Saves the typed text before the picker opens, because the picker's callback calls
            // refresh() and the rebuild would otherwise restore the old field values.
            sync();
            host.openPopup(new ItemPickerPopup(host, false, id -> {
                icon = id;
                refresh();
            }));
        });
        bHand = new UiButton(0, 0, 24, 20, "icon_inv",
                class_2561.method_43471("gui.cyanotype.use_held"), () -> {
            sync();
            class_1799 s = held();
            // The icon is replaced only when a non-empty stack was found; the popup is rebuilt
            // either way so the field shows the current icon.
            if (!s.method_7960()) icon = idOf(s);
            refresh();
        });
        scrolled.add(bSearchIcon);
        scrolled.add(bHand);

        for (NodeShape s : NodeShape.values()) {
            // Each shape button shows its own sprite and stays highlighted while it is the
            // selected shape; clicking just sets shape, and the preview reads shape on the next
            // draw.
            UiButton b = new UiButton(0, 0, 30, 28, "node_" + s.id + "_available",
                    class_2561.method_43471("gui.cyanotype.shape_" + s.id), () -> shape = s)
                    .toggled(() -> shape == s).iconSize(22);
            bShape[s.ordinal()] = b;
            scrolled.add(b);
        }

        tHidden = new UiToggle(class_2561.method_43471("gui.cyanotype.hidden"),
                class_2561.method_43471("gui.cyanotype.hidden.hint"), () -> hidden, () -> hidden = !hidden);
        tAny = new UiToggle(class_2561.method_43471("gui.cyanotype.any_parent"),
                class_2561.method_43471("gui.cyanotype.any_parent.hint"), () -> any, () -> any = !any);
        tMystery = new UiToggle(class_2561.method_43471("gui.cyanotype.mystery"),
                class_2561.method_43471("gui.cyanotype.mystery.hint"), () -> mystery, () -> mystery = !mystery);
        tRest = new UiToggle(class_2561.method_43471("gui.cyanotype.exclude_rest"),
                class_2561.method_43471("gui.cyanotype.exclude_rest.hint"), () -> excludeRest,
                () -> excludeRest = !excludeRest);
        tPersonal = new UiToggle(class_2561.method_43471("gui.cyanotype.personal"),
                class_2561.method_43471("gui.cyanotype.personal.hint"), () -> personal, () -> personal = !personal);
        scrolled.add(tHidden);
        scrolled.add(tAny);
        scrolled.add(tMystery);
        scrolled.add(tPersonal);
        scrolled.add(tRest);
        tOptional = new UiToggle(class_2561.method_43471("gui.cyanotype.optional"),
                class_2561.method_43471("gui.cyanotype.optional.hint"), () -> optional, () -> optional = !optional);
        tHideText = new UiToggle(class_2561.method_43471("gui.cyanotype.hide_text"),
                class_2561.method_43471("gui.cyanotype.hide_text.hint"), () -> hideText, () -> hideText = !hideText);
        tHideLock = new UiToggle(class_2561.method_43471("gui.cyanotype.hide_lock"),
                class_2561.method_43471("gui.cyanotype.hide_lock.hint"), () -> hideLock, () -> hideLock = !hideLock);
        tHideIn = new UiToggle(class_2561.method_43471("gui.cyanotype.hide_in_lines"),
                class_2561.method_43471("gui.cyanotype.hide_in_lines.hint"), () -> hideIn, () -> hideIn = !hideIn);
        tHideOut = new UiToggle(class_2561.method_43471("gui.cyanotype.hide_out_lines"),
                class_2561.method_43471("gui.cyanotype.hide_out_lines.hint"), () -> hideOut, () -> hideOut = !hideOut);
        scrolled.add(tOptional);
        scrolled.add(tHideText);
        scrolled.add(tHideLock);
        scrolled.add(tHideIn);
        scrolled.add(tHideOut);
        // Builds four difficulty toggles, each bound to its own bit captured in the lambda.
        for (int d = 0; d < 4; d++) {
            int bit = 1 << d;
            tDiff[d] = new UiToggle(class_2561.method_43471("gui.cyanotype.diff." + d),
                    class_2561.method_43471("gui.cyanotype.diff.hint"),
                    () -> (diffMask & bit) != 0,
                    () -> {
                        // Flips this toggle's bit; for example mask 0b0001 with bit 0 flipped
                        // gives 0, which resets to 0xF so all four difficulties are selected
                        // again.
                        int m = diffMask ^ bit;
                        diffMask = (m & 0xF) == 0 ? 0xF : m; // never empty
                    });
            scrolled.add(tDiff[d]);
        }
        this.tWorldOnce = new UiToggle(class_2561.method_43471("gui.cyanotype.world_once"),
                class_2561.method_43471("gui.cyanotype.world_once.hint"),
                () -> worldOnce,
                () -> worldOnce = !worldOnce);
        scrolled.add(tWorldOnce);
        // Repeatable triggers a rebuild because blkRules shows the repeat interval field only
        // while the flag is set.
        tRepeat = new UiToggle(class_2561.method_43471("gui.cyanotype.repeatable"),
                class_2561.method_43471("gui.cyanotype.repeatable.hint"), () -> repeatable, () -> {
            sync();
            repeatable = !repeatable;
            refresh();
        });
        scrolled.add(tRepeat);
        tAuto = new UiToggle(class_2561.method_43471("gui.cyanotype.auto_complete"),
                class_2561.method_43471("gui.cyanotype.auto_complete.hint"),
                () -> autoComplete, () -> autoComplete = !autoComplete);
        tBuffer = new UiToggle(class_2561.method_43471("gui.cyanotype.reward_buffer"),
                class_2561.method_43471("gui.cyanotype.reward_buffer.hint"),
                () -> rewardToBuffer, () -> rewardToBuffer = !rewardToBuffer);
        scrolled.add(tAuto);
        scrolled.add(tBuffer);
        // Repeat seconds accept up to 8 digits, lab XP up to 6, and both are parsed and clamped in
        // apply.
        fRepeat = numField("seconds", repeatSecs, 8);
        fLabXp = numField("default", labXpText, 6);

        bDescBig = new UiButton(0, 0, 20, 20, "icon_expand",
                class_2561.method_43471("gui.cyanotype.desc_expand"), () -> {
            sync();
            // The expanded editor receives the escaped text and its result is escaped again so the
            // single-line field keeps its backslash and n form.
            host.openPopup(new DescriptionPopup(host, desc, t -> { desc = t.replace("\n", "\\n"); refresh(); }));
        }).silent();
        scrolled.add(bDescBig);
        fLockMsg = field("Lock message (optional)", lockMsg, 200);
        // Node size steps by 0.25 between 0.5 and 3; for example 1.0 becomes 1.25, and 0.5 stays
        // 0.5 when pressing minus.
        bSizeMinus = new UiButton(0, 0, 20, 20, null, null,
                () -> { sync(); scale = Math.max(0.5f, scale - 0.25f); }).label(() -> class_2561.method_43470("-"));
        bSizePlus = new UiButton(0, 0, 20, 20, null, null,
                () -> { sync(); scale = Math.min(3f, scale + 0.25f); }).label(() -> class_2561.method_43470("+"));
        // Max children steps between 0 and 32, and 0 is labelled as off in blkDeps.
        bMaxMinus = new UiButton(0, 0, 20, 20, null, null,
                () -> { sync(); maxChildren = Math.max(0, maxChildren - 1); }).label(() -> class_2561.method_43470("-"));
        bMaxPlus = new UiButton(0, 0, 20, 20, null, null,
                () -> { sync(); maxChildren = Math.min(32, maxChildren + 1); }).label(() -> class_2561.method_43470("+"));
        // Reveal task count steps between 1 and 32 and is only shown while revealMode is 4.
        bTasksMinus = new UiButton(0, 0, 20, 20, null, null,
                () -> { sync(); revealTasks = Math.max(1, revealTasks - 1); }).label(() -> class_2561.method_43470("-"));
        bTasksPlus = new UiButton(0, 0, 20, 20, null, null,
                () -> { sync(); revealTasks = Math.min(32, revealTasks + 1); }).label(() -> class_2561.method_43470("+"));
        scrolled.add(bSizeMinus);
        scrolled.add(bSizePlus);
        scrolled.add(bMaxMinus);
        scrolled.add(bMaxPlus);
        scrolled.add(bTasksMinus);
        scrolled.add(bTasksPlus);

        // One requirement row per Req, in list order, which is also the display order.
        for (Req r : reqs) reqRows.add(reqRow(r));
        bReqAdd = new UiButton(0, 0, 170, 20, null,
                class_2561.method_43471("gui.cyanotype.add_requirement"),
                () -> { sync(); host.openPopup(new ReqTypePopup(host, this::addReq)); })
                .label(() -> class_2561.method_43471("gui.cyanotype.add_requirement"));
        scrolled.add(bReqAdd);

        // Locks & stages
        while (lockMasks.size() < lockList.size()) lockMasks.add(1);
        for (int i = 0; i < lockList.size(); i++) lockRows.add(strRow(lockList, i, true));
        bLockAdd = new UiButton(0, 0, 100, 20, null,
                class_2561.method_43471("gui.cyanotype.pick_item"), () -> {
            sync();
            // Each picked id becomes its own lock with the default mask 1, keeping both lists the
            // same length.
            host.openPopup(ItemPickerPopup.multi(host, true, false, ids -> {
                for (String id : ids) {
                    lockList.add(id);
                    lockMasks.add(1);
                }
                refresh();
            }));
        }).label(() -> class_2561.method_43471("gui.cyanotype.add_item"));
        bLockMod = new UiButton(0, 0, 130, 20, null,
                class_2561.method_43471("gui.cyanotype.add_lock_mod.tip"), () -> {
            sync();
            // Adds a mod-wide wildcard entry for the user to edit; its item button shows a barrier
            // because the id ends in "*".
            lockList.add("modid:*");
            lockMasks.add(1);
            refresh();
        }).label(() -> class_2561.method_43471("gui.cyanotype.add_lock_mod"));
        scrolled.add(bLockAdd);
        scrolled.add(bLockMod);
        // Parent delete handlers remove by value, so duplicate entries would be removed one at a
        // time.
        for (String p : parentList) {
            ParRow pr = new ParRow();
            pr.id = p;
            pr.del = new UiButton(0, 0, 20, 20, "icon_close",
                    class_2561.method_43471("gui.cyanotype.remove"), () -> {
                sync();
                parentList.remove(p);
                refresh();
            });
            scrolled.add(pr.del);
            parRows.add(pr);
        }
        bNeedMinus = new UiButton(0, 0, 20, 20, null, null,
                () -> { sync(); parentsNeeded = Math.max(0, parentsNeeded - 1); })
                .label(() -> class_2561.method_43470("-"));
        // The upper bound is the number of parents, but never below 1; with 3 parents the value
        // stops at 3, and apply clamps it again to the final parent count.
        bNeedPlus = new UiButton(0, 0, 20, 20, null, null,
                () -> { sync(); parentsNeeded = Math.min(Math.max(1, parentList.size()), parentsNeeded + 1); })
                .label(() -> class_2561.method_43470("+"));
        scrolled.add(bNeedMinus);
        scrolled.add(bNeedPlus);

        // Exclusions & reveal
        listRows(excRows, excludeList);
        listRows(revRows, revealList);
        bExcAdd = new UiButton(0, 0, 170, 20, null,
                class_2561.method_43471("gui.cyanotype.add_excludes.tip"), () -> {
            sync();
            // The current exclusions are handed over as the starting selection, and the picked set
            // replaces the whole list, so unticking a node removes it.
            host.openPopup(new NodePickPopup(host, otherNodes(), excludeList, ids -> {
                excludeList.clear();
                excludeList.addAll(ids);
                refresh();
            }).withOtherTrees(thisTreeId(), null));
        }).label(() -> class_2561.method_43471("gui.cyanotype.add_excludes"));
        scrolled.add(bExcAdd);
        bRevMode = new UiButton(0, 0, 220, 20, null,
                class_2561.method_43471("gui.cyanotype.reveal.tip"), () -> {
            sync();
            // Cycles 0, 1, 2, 3, 4 and back to 0; entering mode 4 guarantees at least one reveal
            // task.
            revealMode = (revealMode + 1) % 5;
            if (revealMode == 4 && revealTasks < 1) revealTasks = 1;
            refresh();
        }).label(() -> class_2561.method_43471("gui.cyanotype.reveal_" + revealMode));
        scrolled.add(bRevMode);
        bRevAdd = new UiButton(0, 0, 170, 20, null,
                class_2561.method_43471("gui.cyanotype.add_reveal.tip"), () -> {
            sync();
            host.openPopup(new NodePickPopup(host, otherNodes(), revealList, ids -> {
                revealList.clear();
                revealList.addAll(ids);
                refresh();
            }).withOtherTrees(thisTreeId(), null));
        }).label(() -> class_2561.method_43471("gui.cyanotype.add_reveal"));
        scrolled.add(bRevAdd);

        bParentAdd = new UiButton(0, 0, 150, 20, null,
                class_2561.method_43471("gui.cyanotype.add_parent.tip"), () -> {
            sync();
            // Anything that would close a cycle here or over the link web is not offered
            List<ResearchNode> cand = new ArrayList<>();
            if (host.activeTree() != null)
                for (ResearchNode o : host.activeTree().nodes)
                    if (o != node && !parentList.contains(o.id) && !host.reaches(o, node)) cand.add(o);
            // Reference to the edited node, used so a node in another tree is not offered when
            // CrossRef.dependsOn reports it already depends on this node.
            String me = CrossRef.make(thisTreeId(), node.id);
            host.openPopup(new NodePickPopup(host, cand, id -> {
                parentList.add(id);
                refresh();
            }).withOtherTrees(thisTreeId(), ref -> !parentList.contains(ref)
                    && !CrossRef.dependsOn(ClientData.CROSS, ref, me)));
        }).label(() -> class_2561.method_43471("gui.cyanotype.add_parent"));
        scrolled.add(bParentAdd);

        // Grant rows are plain text rows without item button or mask.
        for (int i = 0; i < grants.size(); i++) grantRows.add(strRow(grants, i, false));
        // Adds an empty stage for the user to fill; blank stages are dropped in apply.
        bGrantAdd = new UiButton(0, 0, 130, 20, null, null,
                () -> { sync(); grants.add(""); refresh(); })
                .label(() -> class_2561.method_43471("gui.cyanotype.add_stage"));
        scrolled.add(bGrantAdd);

        // The reward editor edits the shared rewards list in place, uses this popup's sync and
        // refresh, and queues its own drawing into the same draws list.
        rewardEd = new RewardEditor(this, rewards, false, true, true, () -> "",
                this::sync, this::refresh, draws);
        rewardEd.build();
        for (CurRow cr : curRows) {
            // Cost and reward accept up to 7 digits; a parsed value of 0 or less writes no task or
            // reward.
            cr.fCost = numField("0", cr.cost, 7);
            cr.fReward = numField("0", cr.reward, 7);
            // Toggling keep needs no rebuild because the button label is read from cr.keep on
            // every draw.
            cr.bMode = new UiButton(0, 0, 80, 20, null,
                    class_2561.method_43471("gui.cyanotype.cur_mode.tip"), () -> {
                sync();
                cr.keep = !cr.keep;
            }).label(() -> class_2561.method_43471(cr.keep
                    ? "gui.cyanotype.cur_keep" : "gui.cyanotype.cur_spend"));
            scrolled.add(cr.bMode);
        }
        bCurCreate = new UiButton(0, 0, 190, 20, null,
                class_2561.method_43471("gui.cyanotype.cur_create.tip"), () -> { sync(); host.openPopup(new DefsPopup(host)); })
                .label(() -> class_2561.method_43471("gui.cyanotype.cur_create"));
        scrolled.add(bCurCreate);
        bTables = new UiButton(0, 0, 170, 20, null,
                class_2561.method_43471("gui.cyanotype.reward_tables.tip"),
                () -> { sync(); host.openPopup(new RewardTablesPopup(host)); })
                .label(() -> class_2561.method_43471("gui.cyanotype.reward_tables"));
        scrolled.add(bTables);

        // OK runs apply, which closes the popup itself; Cancel only closes, and since all edits
        // live in copies the node is left unchanged.
        bOk = new UiButton(0, 0, 100, 20, null, null, this::apply)
                .label(() -> class_2561.method_43471("gui.cyanotype.ok")).silent();
        bCancel = new UiButton(0, 0, 100, 20, null, null, this::close)
                .label(() -> class_2561.method_43471("gui.cyanotype.cancel")).silent();
        // Footer buttons sit in the fixed list so they do not scroll; layout places them at the
        // bottom right.
        fixed.add(bOk);
        fixed.add(bCancel);
    }

    /**
     * Iterates over a copy so the live list can be changed while rows are being built, and each
     * delete handler removes its id by value from the live list.
     */
    private void listRows(List<ParRow> rows, List<String> list) {
        for (String p : new ArrayList<>(list)) {
            ParRow pr = new ParRow();
            pr.id = p;
            pr.del = new UiButton(0, 0, 20, 20, "icon_close",
                    class_2561.method_43471("gui.cyanotype.remove"), () -> {
                sync();
                list.remove(p);
                refresh();
            });
            scrolled.add(pr.del);
            rows.add(pr);
        }
    }

    // Refs into this tree become plain local ids; refs to other trees stay as they are
    private String local(String id) {
        return CrossRef.isRef(id) && CrossRef.treeOf(id).equals(thisTreeId())
                ? CrossRef.nodeOf(id) : id;
    }

    /**
     * Returns an empty id when no tree is active.
     */
    private String thisTreeId() {
        return host.activeTree() == null ? "" : host.activeTree().id;
    }

    /**
     * Lists every node of the active tree except the one being edited, or nothing when no tree is
     * active.
     */
    private List<ResearchNode> otherNodes() {
        List<ResearchNode> out = new ArrayList<>();
        if (host.activeTree() != null)
            for (ResearchNode on : host.activeTree().nodes) if (on != node) out.add(on);
        return out;
    }

    // ---- requirement row rendering --------------------------------------------------------

    private static boolean numeric(NodeTask.Kind k, int i) {
        // Generic kinds mark numeric fields by bits of numMask; for example a mask of 0b110 makes
        // fields 1 and 2 numeric and field 0 text.
        if (k.generic()) return (k.numMask >> i & 1) != 0;
        return switch (k) {
            case ITEM, HAVE, KILL, LOOK, FEED_ITEM, FLUID, PLACED, PLACED_NEW -> i == 1;
            case NEAR_ITEM, NEAR_ENTITY -> i >= 1;
            case STAT -> i == 2;
            case XP, TIMER, ENERGY, LAB_LEVEL -> true;
            case LOCATION -> i <= 3; // dimension stays a text id
            default -> false;
        };
    }

    /**
     * Generic kinds take their hint from the hints array and get an empty hint past its end; STAT
     * and LOCATION index fixed arrays of three and five hints.
     */
    private static String hint(NodeTask.Kind k, int i) {
        if (k.generic()) return i < k.hints.length ? k.hints[i] : "";
        return switch (k) {
            case ITEM, HAVE -> i == 0 ? "minecraft:iron_ingot  |  #c:ingots" : "1";
            case KILL -> i == 0 ? "minecraft:zombie  |  #minecraft:undead" : "count";
            case LOOK -> i == 0 ? "minecraft:diamond_ore  |  #c:ores" : "secs";
            case FEED_ITEM -> i == 0 ? "minecraft:iron_ingot  |  #c:ingots" : "count";
            case FLUID -> i == 0 ? "minecraft:water  |  #c:water" : "mB";
            case PLACED, PLACED_NEW -> i == 0
                ? "minecraft:stone  |  #minecraft:logs  |  create:*  |  * (any block)" : "count";
            case NEAR_ITEM -> i == 0 ? "minecraft:diamond  |  #c:gems" : i == 1 ? "count" : "radius";
            case NEAR_ENTITY -> i == 0 ? "minecraft:cow  |  #minecraft:undead" : i == 1 ? "count" : "radius";
            case STAT -> new String[]{"stat type (minecraft:custom)", "stat id (minecraft:jump)", "amount"}[i];
            case XP -> "levels";
            case TIMER -> "seconds";
            case ENERGY -> "FE";
            case LAB_LEVEL -> "level";
            case LOCATION -> new String[]{"x", "y", "z", "radius", "dimension (empty = any)"}[i];
            case ADVANCEMENT -> "minecraft:story/mine_diamond";
            case STRUCTURE -> "minecraft:village_plains  |  #minecraft:village";
            case BIOME -> "minecraft:plains  |  #minecraft:is_forest";
            case DIMENSION -> "minecraft:the_nether";
            case STAGE -> "my_stage";
            case CHECK -> "text (optional)";
            default -> "";
        };
    }

    /**
     * A generic kind counts as an item kind when its arg0 is "item"; the && binds before the ||.
     */
    private static boolean itemKind(NodeTask.Kind k) {
        return k == NodeTask.Kind.ITEM || k == NodeTask.Kind.HAVE || k == NodeTask.Kind.FEED_ITEM
                || k == NodeTask.Kind.NEAR_ITEM || k.generic() && "item".equals(k.arg0);
    }

    /**
     * Returns the fixed options that the cycle button steps through for field i, or null when
     * field i is free text.
     */
    private static String[] choices(NodeTask.Kind k, int i) {
        return switch (k) {
            case CURRENCY -> i == 2 ? new String[]{"spend", "keep"} : null;
            case SOCKET -> i == 2 ? new String[]{"auto", "manual"} : null;
            case CONTAINER -> i == 3 ? new String[]{"keep", "consume"} : null;
            case ADV_ITEM -> i == 3 ? new String[]{"keep", "consume"} : null;
            case INTERACT_ENTITY -> i == 2 ? new String[]{"any", "main", "off"} : null;
            case HOLD_ITEM -> i == 1 ? new String[]{"any", "main", "off"} : null;
            case DAMAGE -> i == 3 ? new String[]{"total", "single"} : null;
            case RECEIVE_DAMAGE -> i == 2 ? new String[]{"total", "single"} : null;
            case CHECK_QUEST -> i == 0 ? new String[]{"node", "tree", "discover_tree", "discover_node"}
                    : null;
            case VILLAGER_TRADE -> i == 2 ? new String[]{"true", "false"} : null;
            default -> null;
        };
    }

    /**
     * Returns a fresh array on every call, cloning for generic kinds, so rows never share a
     * defaults array.
     */
    private static String[] defaults(NodeTask.Kind k) {
        class_746 p = class_310.method_1551().field_1724;
        if (k.generic()) {
            String[] d = k.defaults.clone();
            // A new currency requirement starts on the first defined currency instead of the
            // kind's own default id.
            if (k == NodeTask.Kind.CURRENCY && !CurrencyDefs.all().isEmpty())
                d[0] = CurrencyDefs.all().get(0).id();
            return d;
        }
        return switch (k) {
            case ITEM, HAVE -> new String[]{"", "1"};
            case KILL -> new String[]{"minecraft:zombie", "5"};
            case LOOK -> new String[]{"minecraft:diamond_ore", "3"};
            case FEED_ITEM -> new String[]{"", "1"};
            case FLUID -> new String[]{"minecraft:water", "1000"};
            case PLACED, PLACED_NEW -> new String[]{"minecraft:stone", "30"};
            case NEAR_ITEM -> new String[]{"", "1", "4"};
            case NEAR_ENTITY -> new String[]{"minecraft:cow", "1", "4"};
            case STAT -> new String[]{"minecraft:custom", "minecraft:jump", "100"};
            case XP -> new String[]{"1"};
            case TIMER -> new String[]{"60"};
            case ENERGY -> new String[]{"10000"};
            case LAB_LEVEL -> new String[]{"2"};
            // Location starts at the player's block position, with radius 8 and the player's
            // dimension id, or at 0, 64, 0 with an empty dimension when there is no player.
            case LOCATION -> p == null
                    ? new String[]{"0", "64", "0", "8", ""}
                    : new String[]{String.valueOf(p.method_24515().method_10263()),
                    String.valueOf(p.method_24515().method_10264()),
                    String.valueOf(p.method_24515().method_10260()), "8",
                    p.method_37908().method_27983().method_29177().toString()};
            case ADVANCEMENT -> new String[]{"minecraft:story/mine_diamond"};
            case STRUCTURE -> new String[]{"minecraft:village_plains"};
            case BIOME -> new String[]{"minecraft:plains"};
            case DIMENSION -> new String[]{"minecraft:the_nether"};
            case STAGE -> new String[]{"my_stage"};
            case CHECK -> new String[]{""};
            default -> new String[]{""};
        };
    }

    // Kinds whose first field can be picked from a list
    private static boolean browsable(NodeTask.Kind k) {
        if (k.generic())
            return "entity".equals(k.arg0) || "block".equals(k.arg0)
                    || k == NodeTask.Kind.CURRENCY || k == NodeTask.Kind.SOURCE
                    || k == NodeTask.Kind.CHECK_QUEST
                    || k == NodeTask.Kind.TRADING;
        return switch (k) {
            case KILL, LOOK, FLUID, PLACED, PLACED_NEW, NEAR_ENTITY, ADVANCEMENT,
                    STRUCTURE, BIOME, DIMENSION -> true;
            default -> false;
        };
    }

    /**
     * Variant with no existing row, used when adding new requirements.
     */
    private void browse(NodeTask.Kind k, Consumer<List<String>> done) {
        browse(k, null, done);
    }

    /**
     * Field 0 holds the quest mode; modes ending in "tree", like "tree" and "discover_tree", pick
     * a tree, and any other mode, or no row, picks a node from this tree or another one.
     */
    private void browseQuest(Req r, Consumer<List<String>> done) {
        String mode = r == null ? "node" : r.f[0].trim().toLowerCase(Locale.ROOT);
        if (mode.endsWith("tree")) {
            List<String> ids = new ArrayList<>(), names = new ArrayList<>();
            for (ResearchTree t : ClientData.TREES.values()) {
                ids.add(t.id);
                names.add((t.title.isEmpty() ? t.id : t.title) + "  (" + t.id + ")");
            }
            host.openPopup(new ListPickPopup(host, class_2561.method_43471("gui.cyanotype.pick_tree"),
                    ids, names, id -> done.accept(List.of(id))).empty("gui.cyanotype.no_trees"));
        } else {
            host.openPopup(new NodePickPopup(host, otherNodes(), id -> done.accept(List.of(id)))
                    .withOtherTrees(thisTreeId(), ref -> true));
        }
    }

    /**
     * Checks the special kinds before the generic branch, because CURRENCY, SOURCE, CHECK_QUEST
     * and TRADING would otherwise fall into the entity-or-block registry picker.
     */
    private void browse(NodeTask.Kind k, Req req, Consumer<List<String>> done) {
        if (k == NodeTask.Kind.CHECK_QUEST) {
            browseQuest(req, done);
            return;
        }
        if (k == NodeTask.Kind.TRADING) {
            // "Any profession" first, then every registered profession except none and nitwit
            List<String> ids = new ArrayList<>(), names = new ArrayList<>();
            // The empty id stands for any profession and is listed first.
            ids.add("");
            names.add(class_2561.method_43471("gui.cyanotype.any_profession").getString());
            for (class_2960 pk : class_7923.field_41195.method_10235()) {
                // Skips by path alone, so a profession named none or nitwit in any namespace is
                // left out.
                if (pk.method_12832().equals("none") || pk.method_12832().equals("nitwit")) continue;
                ids.add(pk.toString());
                names.add(class_2561.method_43471("entity." + pk.method_12836()
                        + ".villager." + pk.method_12832()).getString() + "  (" + pk + ")");
            }
            // Each pick is handed on as a one-element list, so callers treat single and multi
            // pickers the same way.
            host.openPopup(new ListPickPopup(host, TaskUi.kindName(k), ids, names, id -> done.accept(List.of(id))));
            return;
        }
        if (k == NodeTask.Kind.CURRENCY || k == NodeTask.Kind.SOURCE) {
            List<String> ids = new ArrayList<>(), names = new ArrayList<>();
            if (k == NodeTask.Kind.CURRENCY) for (CurrencyDefs.Def d : CurrencyDefs.all()) {
                ids.add(d.id());
                names.add(d.name() + "  (" + d.id() + ")");
            }
            else for (SourceDefs.Def d : SourceDefs.all()) {
                ids.add(d.id());
                names.add(d.name() + "  (" + d.id() + ")");
            }
            host.openPopup(new ListPickPopup(host, TaskUi.kindName(k), ids, names, id -> done.accept(List.of(id)))
                    .empty(k == NodeTask.Kind.CURRENCY ? "gui.cyanotype.no_currencies" : "gui.cyanotype.no_sources"));
            return;
        }
        // Remaining generic kinds pick entities when arg0 is "entity" and blocks otherwise.
        if (k.generic()) {
            host.openPopup(new RegistryPickerPopup(host,
                    "entity".equals(k.arg0) ? RegistryPickerPopup.Src.ENTITY : RegistryPickerPopup.Src.BLOCK,
                    true, done));
            return;
        }
        switch (k) {
            case KILL, NEAR_ENTITY -> host.openPopup(
                    new RegistryPickerPopup(host, RegistryPickerPopup.Src.ENTITY, true, done));
            case LOOK -> host.openPopup(
                    new RegistryPickerPopup(host, RegistryPickerPopup.Src.BLOCK, true, done));
            case FLUID -> host.openPopup(
                    new RegistryPickerPopup(host, RegistryPickerPopup.Src.FLUID, true, done));
            // Placed-block kinds use the multi item picker.
            case PLACED, PLACED_NEW -> host.openPopup(
                    ItemPickerPopup.multi(host, true, true, done));
            case ADVANCEMENT -> host.openPopup(
                    new RegistryPickerPopup(host, RegistryPickerPopup.Src.ADVANCEMENT, false, done));
            case STRUCTURE -> host.openPopup(
                    new RegistryPickerPopup(host, RegistryPickerPopup.Src.STRUCTURE, true, done));
            case BIOME -> host.openPopup(
                    new RegistryPickerPopup(host, RegistryPickerPopup.Src.BIOME, true, done));
            case DIMENSION -> host.openPopup(
                    new RegistryPickerPopup(host, RegistryPickerPopup.Src.DIMENSION, false, done));
            // Any other kind opens nothing, so done is never called.
            default -> {
            }
        }
    }

    /**
     * Kinds with nothing to pick, CHECK_QUEST, and CURRENCY when no currency exists get a default
     * row straight away; the rest open a picker first.
     */
    private void addReq(NodeTask.Kind k) {
        if (!itemKind(k) && !browsable(k) || k == NodeTask.Kind.CHECK_QUEST
                || (k == NodeTask.Kind.CURRENCY && CurrencyDefs.all().isEmpty())) {
            reqs.add(new Req(k, defaults(k)));
            refresh();
            return;
        }
        Consumer<List<String>> done = ids -> {
            // Every pick becomes its own row
            for (String id : ids) {
                String[] d = defaults(k);
                d[0] = id;
                reqs.add(new Req(k, d));
            }
            refresh();
        };
        // Item kinds use the multi item picker, other browsable kinds use browse.
        if (itemKind(k)) host.openPopup(ItemPickerPopup.multi(host, true, false, done));
        else browse(k, done);
    }

    /**
     * Builds the widgets for one requirement: an optional item button, one field per value, cycle
     * buttons, the position button for LOCATION, an optional browse button and a delete button.
     */
    private ReqRow reqRow(Req r) {
        ReqRow rr = new ReqRow();
        rr.req = r;
        if (itemKind(r.kind)) {
            rr.ib = new ItemButton(
                    () -> new ItemCost(r.f[0].isEmpty() ? "minecraft:barrier" : r.f[0], 1)
                            .displayStack(class_156.method_658()),
                    class_2561.method_43471("gui.cyanotype.pick_item"), () -> {
                sync();
                host.openPopup(new ItemPickerPopup(host, true, id -> {
                    r.f[0] = id;
                    refresh();
                }));
            });
            scrolled.add(rr.ib);
        }
        for (int i = 0; i < r.f.length; i++) {
            UiField f;
            if (numeric(r.kind, i)) {
                f = field(hint(r.kind, i), r.f[i], 7);
                // Only the x, y and z fields of a location accept a leading minus sign; radius and
                // other numeric fields take up to 7 digits.
                boolean signed = r.kind == NodeTask.Kind.LOCATION && i < 3;
                f.method_1890(v -> v.matches(signed ? "-?\\d{0,7}" : "\\d{0,7}"));
            } else {
                f = field(hint(r.kind, i), r.f[i], 128);
            }
            rr.fields.add(f);
        }
        for (int i = 0; i < r.f.length; i++) {
            String[] ch = choices(r.kind, i);
            UiButton cb = null;
            if (ch != null) {
                final int fi = i;
                cb = new UiButton(0, 0, 20, 20, null,
                        class_2561.method_43471("gui.cyanotype.cycle"), () -> {
                    sync();
                    // An unknown current value gives index -1 and so moves to the first option;
                    // for example with spend and keep, "keep" at index 1 moves to (1 + 1) % 2 = 0,
                    // which is spend.
                    int at = Arrays.asList(ch).indexOf(r.f[fi].trim());
                    r.f[fi] = ch[(at + 1) % ch.length];
                    refresh();
                }).label(() -> class_2561.method_43470(">"));
                scrolled.add(cb);
            }
            rr.cyc.add(cb);
        }
        if (r.kind == NodeTask.Kind.LOCATION) {
            rr.here = new UiButton(0, 0, 24, 20, "icon_center",
                    class_2561.method_43471("gui.cyanotype.use_my_position"), () -> {
                sync();
                // Refreshes position and dimension from the player while keeping the radius in
                // field 3.
                String[] d = defaults(NodeTask.Kind.LOCATION);
                r.f[0] = d[0];
                r.f[1] = d[1];
                r.f[2] = d[2];
                r.f[4] = d[4];
                refresh();
            });
            scrolled.add(rr.here);
        }
        if (browsable(r.kind)) {
            rr.browse = new UiButton(0, 0, 20, 20, "icon_search",
                    class_2561.method_43471("gui.cyanotype.browse"), () -> {
                sync();
                // The first picked id goes into this row, and extra ids become new rows inserted
                // right after it with copies of its other fields; with the row at index 2 and
                // picks a, b and c, a stays at 2, b goes to 3 and c to 4.
                browse(r.kind, r, ids -> {
                    // For CHECK_QUEST the pick goes into field 1, because field 0 holds the mode.
                    if (r.kind == NodeTask.Kind.CHECK_QUEST) {
                        r.f[1] = ids.get(0);
                        refresh();
                        return;
                    }
                    r.f[0] = ids.get(0);
                    int at = reqs.indexOf(r);
                    for (int i = 1; i < ids.size(); i++) {
                        String[] d = r.f.clone();
                        d[0] = ids.get(i);
                        reqs.add(at + i, new Req(r.kind, d));
                    }
                    refresh();
                });
            });
            scrolled.add(rr.browse);
        }
        rr.del = new UiButton(0, 0, 20, 20, "icon_close",
                class_2561.method_43471("gui.cyanotype.remove"), () -> {
            sync();
            // Req does not override equals, so this removes this exact row object even when
            // another row has the same values.
            reqs.remove(r);
            refresh();
        });
        scrolled.add(rr.del);
        return rr;
    }

    /**
     * Handlers capture idx, which is valid only until the next rebuild; each handler that changes
     * the list calls refresh so indices are rebuilt.
     */
    private StrRow strRow(List<String> list, int idx, boolean items) {
        StrRow r = new StrRow();
        if (items) {
            r.ib = new ItemButton(() -> {
                String v = list.get(idx);
                // Tags starting with "#", wildcards ending in "*" and empty ids display a barrier,
                // because they name no single item.
                return new ItemCost(v.isEmpty() || v.startsWith("#") || v.endsWith("*") ? "minecraft:barrier" : v, 1)
                        .displayStack(class_156.method_658());
            }, class_2561.method_43471("gui.cyanotype.pick_item"), () -> {
                sync();
                host.openPopup(new ItemPickerPopup(host, true, id -> {
                    list.set(idx, id);
                    refresh();
                }));
            });
            scrolled.add(r.ib);
        }
        r.id = field(items ? "minecraft:diamond_pickaxe  |  #c:ingots  |  create:*" : "my_stage", list.get(idx), 96);
        if (items) {
            UiButton[] self = new UiButton[1]; // The label width depends on its own width, hence the indirection
            r.flags = self[0] = new UiButton(0, 0, 100, 20, null,
                    class_2561.method_43471("gui.cyanotype.restrict_pick.tip"), () -> {
                sync();
                host.openPopup(new RestrictionPickPopup(host, list.get(idx),
                        lockMasks.get(idx), m -> {
                    lockMasks.set(idx, m);
                    refresh();
                }));
            }).label(() -> {
                StringBuilder sb = new StringBuilder();
                // A missing mask is shown as the default 1; the label lists each restriction in
                // the mask, joined by commas.
                int m = lockMasks.size() > idx ? lockMasks.get(idx) : 1;
                for (int k = 0; k < Restriction.ALL.length; k++)
                    if (Restriction.has(m, Restriction.ALL[k]))
                        sb.append(sb.length() > 0 ? ", " : "")
                                .append(class_2561.method_43471("restriction.cyanotype."
                                        + Restriction.KEYS[k]).getString());
                // The text is trimmed to the button's own width minus 12, but never below 20
                // pixels.
                return class_2561.method_43470(font.method_27523(
                        class_2561.method_43471("gui.cyanotype.restricts_btn").getString() + " " + sb,
                        Math.max(20, self[0].method_25368() - 12)));
            });
            scrolled.add(r.flags);
        }
        r.del = new UiButton(0, 0, 20, 20, "icon_close",
                class_2561.method_43471("gui.cyanotype.remove"), () -> {
            sync();
            // Removes by index, and lock rows also drop the mask at the same index to keep the two
            // lists aligned.
            list.remove(idx);
            if (items && idx < lockMasks.size()) lockMasks.remove(idx);
            refresh();
        });
        scrolled.add(r.del);
        return r;
    }

    /**
     * Blank, non-numeric or out-of-range text gives 0; for example "12a" and "99999999999" both
     * give 0.
     */
    private static int num(String s) {
        try {
            return s.isEmpty() ? 0 : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Copies every field's text back into state. It must run before any list change or refresh,
     * since build recreates fields from state; the null checks cover calls made before build has
     * created those widgets.
     */
    private void sync() {
        title = fTitle.method_1882();
        desc = fDesc.method_1882();
        icon = fIcon.method_1882();
        if (fLockMsg != null) lockMsg = fLockMsg.method_1882();
        if (fRepeat != null) repeatSecs = fRepeat.method_1882();
        if (fLabXp != null) labXpText = fLabXp.method_1882();
        for (ReqRow rr : reqRows)
            for (int i = 0; i < rr.fields.size(); i++) rr.req.f[i] = rr.fields.get(i).method_1882();
        // Stops at the shorter of the two lists, so entries added since the last build keep their
        // state value.
        for (int i = 0; i < lockList.size() && i < lockRows.size(); i++) lockList.set(i, lockRows.get(i).id.method_1882());
        for (int i = 0; i < grants.size() && i < grantRows.size(); i++) grants.set(i, grantRows.get(i).id.method_1882());
        for (CurRow cr : curRows) {
            if (cr.fCost != null) cr.cost = cr.fCost.method_1882();
            if (cr.fReward != null) cr.reward = cr.fReward.method_1882();
        }
        if (rewardEd != null) rewardEd.sync();
    }

    /** Rebuild after adding/removing a row so every widget grid lines up again. */
    private void refresh() {
        host.rebuildPopup(this);
    }

    /**
     * Commits the edit: saves typed text, records an undo point before the node changes, writes
     * every setting, marks the host dirty and closes.
     */
    private void apply() {
        sync();
        host.pushUndo();
        node.title = title;
        node.description = desc.replace("\\n", "\n");
        class_2960 rl = class_2960.method_12829(icon.trim());
        // An icon that fails to parse or is not registered in class_7923.field_41178 leaves the
        // node's current icon in place.
        if (rl != null && class_7923.field_41178.method_10250(rl)) node.icon = rl.toString();
        node.shape = shape;

        // Costs, XP and tasks are cleared and rebuilt from the rows, so a deleted row disappears
        // from the node.
        node.xpLevels = 0;
        node.costs = new ArrayList<>();
        node.tasks = new ArrayList<>();
        for (Req r : reqs) {
            if (r.kind == NodeTask.Kind.ITEM) {
                // Item rows with a blank id are dropped and counts are floored to 1; XP rows are
                // summed, so rows of 3 and 2 give 5 levels.
                if (!r.f[0].trim().isEmpty())
                    node.costs.add(new ItemCost(r.f[0].trim(), Math.max(1, num(r.f[1]))));
            } else if (r.kind == NodeTask.Kind.XP) {
                node.xpLevels += Math.max(0, num(r.f[0]));
            } else {
                NodeTask t = new NodeTask(r.kind.id);
                // Every other kind becomes a task carrying all its fields trimmed, in field order.
                for (String a : r.f) t.args.add(a.trim());
                node.tasks.add(t);
            }
        }
        // Currency costs ride along as tasks; a zero cost means no task
        for (CurRow cr : curRows) {
            int c = num(cr.cost);
            if (c <= 0) continue;
            NodeTask t = new NodeTask("currency");
            t.args.add(cr.def.id());
            t.args.add(String.valueOf(c));
            t.args.add(cr.keep ? "keep" : "spend");
            node.tasks.add(t);
        }
        node.locks = new ArrayList<>();
        node.lockMasks = new ArrayList<>();
        // Blank locks are skipped, but the mask is still read at the same index i, so the pairing
        // between lock and mask holds.
        for (int i = 0; i < lockList.size(); i++) {
            String l = lockList.get(i).trim();
            if (l.isEmpty()) continue;
            node.locks.add(l);
            // a missing or zero mask falls back to 1
            node.lockMasks.add(i < lockMasks.size() && lockMasks.get(i) != 0 ? lockMasks.get(i) : 1);
        }
        node.parents = new ArrayList<>();
        // Parents are reduced to local ids where possible, and self references and duplicates are
        // dropped.
        for (String p0 : parentList) {
            String p = local(p0); // links to other trees carry over unchanged
            if (!p.equals(node.id) && !node.parents.contains(p)) node.parents.add(p);
        }
        node.grantStages = new ArrayList<>();
        // Stages are trimmed and blank ones dropped.
        for (String g : grants) if (!g.trim().isEmpty()) node.grantStages.add(g.trim());
        node.rewards = new ArrayList<>();
        for (CurRow cr : curRows) { // one Reward per currency, ahead of the other rewards
            int a = num(cr.reward);
            if (a > 0) node.rewards.add(new Reward(Reward.Kind.CURRENCY, cr.def.id(), String.valueOf(a)));
        }
        for (Reward r : rewards) {
            // Item rewards without an id and CHOICE or WHEEL rewards without children are left
            // out.
            if (r.kind == Reward.Kind.ITEM && r.arg(0).trim().isEmpty()) continue;
            if ((r.kind == Reward.Kind.CHOICE || r.kind == Reward.Kind.WHEEL)
                    && r.children.isEmpty()) continue;
            node.rewards.add(r);
        }

        node.mystery = mystery;
        node.personal = personal;
        node.excludeRest = excludeRest;
        node.difficulties = DifficultyState.clean(diffMask);
        node.worldOnce = worldOnce;
        node.optional = optional;
        node.hideText = hideText;
        node.hideLock = hideLock;
        node.hideInLines = hideIn;
        node.hideOutLines = hideOut;
        node.maxChildren = maxChildren;
        // Reveal count is only kept in reveal mode 4
        node.revealTasks = revealMode == 4 ? Math.max(1, revealTasks) : 0;
        // A scale within 0.01 of 1 is stored as 0; for example 1.0 becomes 0 while 1.25 is kept.
        node.scale = Math.abs(scale - 1f) < 0.01f ? 0f : scale;
        node.lockMessage = lockMsg.trim();
        node.excludes = new ArrayList<>();
        for (String e0 : excludeList) {
            String e = local(e0);
            if (!e.equals(node.id) && !node.excludes.contains(e)) node.excludes.add(e);
        }
        node.revealMode = revealMode;
        node.revealNodes = new ArrayList<>();
        // Reveal nodes are only kept for modes 2 and 3; any other mode saves an empty list.
        if (revealMode >= 2 && revealMode < 4) {
            for (String e0 : revealList) {
                String e = local(e0);
                if (!e.equals(node.id) && !node.revealNodes.contains(e)) node.revealNodes.add(e);
            }
        }
        if (host.activeTree() != null) host.activeTree().touch();
        node.repeatable = repeatable;
        node.autoComplete = autoComplete;
        node.rewardToBuffer = rewardToBuffer;
        // Blank or non-positive seconds fall back to 60, then the value is clamped to 1 through
        // 31,536,000.
        node.repeatSeconds = Math.max(1, Math.min(31_536_000,
                num(repeatSecs) <= 0 ? 60 : num(repeatSecs)));
        // Blank means no override (-1)
        node.labXp = labXpText.isBlank() ? -1 : Math.max(0, Math.min(100_000, num(labXpText)));
        node.hidden = hidden;
        node.anyParent = any;
        // Needed parents are capped by the final parent count; for example 3 needed with 2 parents
        // saves 2.
        node.parentsNeeded = Math.min(parentsNeeded, Math.max(0, node.parents.size()));
        host.markDirty();
        close();
    }

    // ---- rendering ------------------------------------------------------------------------

    private void label(String key, int lx, int ly) {
        // The label component is created once here, not on each frame.
        class_2561 c = class_2561.method_43471(key);
        draws.add(g -> g.method_51439(font, c, lx, ly, UiFx.GRAY, false));
    }

    /** Section heading with a rule to the right; returns its height. */
    private int section(String key, int sx, int sy, int sw) {
        class_2561 c = class_2561.method_43471(key);
        draws.add(g -> {
            g.method_25294(sx, sy + 1, sx + 3, sy + 9, UiFx.RED);
            g.method_51439(font, c, sx + 8, sy + 1, UiFx.CY4, false);
            g.method_25294(sx + 14 + font.method_27525(c), sy + 5, sx + sw, sy + 6, UiFx.DIVIDER);
        });
        return 18;
    }

    /**
     * Moves a widget, sets its width, and sets field_22764 from vis for the widget's row and
     * height.
     */
    private void pt(class_339 wd, int px, int py, int pw) {
        wd.method_48229(px, py);
        wd.method_25358(pw);
        wd.field_22764 = vis(py, wd.method_25364());
    }

    /**
     * Returns 24 for a single-line row, or 50 when the restrictions button takes a second line
     * below the id field.
     */
    private int placeStr(StrRow r, int rx, int ry, int rw) {
        int off = 0;
        if (r.ib != null) {
            pt(r.ib, rx, ry, 20);
            off = 24;
        }
        pf(r.id, rx + off, ry, rw - off - 24);
        pb(r.del, rx + rw - 20, ry, 20);
        if (r.flags != null) {
            pb(r.flags, rx + off, ry + 22, rw - off);
            return 50;
        }
        return 24;
    }

    /**
     * Wraps the hint to width hw at 10 pixels per line plus 6 of spacing; for example 3 lines take
     * 36 pixels.
     */
    private int hintText(String key, int hx, int hy, int hw) {
        List<class_5481> lines = font.method_1728(class_2561.method_43471(key), hw);
        draws.add(g -> {
            int yy = hy;
            for (class_5481 l : lines) {
                g.method_51430(font, l, hx, yy, UiFx.DIM, false);
                yy += 10;
            }
        });
        return lines.size() * 10 + 6;
    }

    /**
     * Resolves the id as a cross-tree reference or a local node; an unresolved id is drawn as its
     * raw text in red.
     */
    private int placePar(ParRow r, int rx, int ry, int rw) {
        boolean ext = CrossRef.isRef(r.id);
        ResearchNode pn = ext ? ClientData.refNode(r.id)
                : host.activeTree() == null ? null : host.activeTree().node(r.id);
        draws.add(g -> {
            g.method_25294(rx, ry, rx + rw - 24, ry + 20, UiFx.ROW);
            if (pn != null) g.method_51427(pn.iconStack(), rx + 2, ry + 2);
            // Nodes from other trees are prefixed with their tree's title
            String t = pn == null ? r.id
                    : (ext ? ClientData.refTreeTitle(r.id) + "  \u203a  " : "")
                            + (pn.title.isEmpty() ? pn.id : pn.title) + "  \u00b7  " + pn.id;
            // Text is trimmed to leave room for the icon on the left and the delete button on the
            // right.
            g.method_51433(font, font.method_27523(t, rw - 24 - 26), rx + 24, ry + 6,
                    pn == null ? UiFx.RED : UiFx.LINE_WHITE, false);
        });
        pb(r.del, rx + rw - 20, ry, 20);
        return 24;
    }

    /**
     * Places the kind header with its delete and browse buttons, then the fields one row below; it
     * returns 48 for most kinds and 92 for LOCATION, and generic kinds compute their own height.
     */
    private int placeReq(ReqRow r, int rx, int ry, int rw) {
        NodeTask.Kind k = r.req.kind;
        class_2561 name = TaskUi.kindName(k);
        draws.add(g -> { // kind header
            // A currency requirement shows its currency's sprite in the header, and any other
            // requirement shows the kind's icon.
            CurrencyDefs.Def cd = k == NodeTask.Kind.CURRENCY ? CurrencyDefs.get(r.req.f[0]) : null;
            if (cd != null) g.method_52706(ResearchScreen.spr("cur16_" + cd.icon()),
                    rx, ry - 1, 16, 16);
            else g.method_51427(TaskUi.icon(k), rx, ry - 1);
            g.method_51439(font, name, rx + 20, ry + 4, UiFx.CY4, false);
        });
        pb(r.del, rx + rw - 20, ry - 2, 20);
        if (r.browse != null) pb(r.browse, rx + rw - 44, ry - 2, 20);
        int fy = ry + 20; // field row
        List<UiField> f = r.fields;

        // Generic kinds return here, after the header and buttons have been placed.
        if (k.generic()) return placeGeneric(r, rx, ry, rw);

        switch (k) {
            case ITEM, HAVE, FEED_ITEM -> {
                pt(r.ib, rx, fy, 20);
                pf(f.get(0), rx + 24, fy, rw - 24 - 56);
                pf(f.get(1), rx + rw - 52, fy, 52);
            }
            case KILL, LOOK, FLUID, PLACED, PLACED_NEW -> {
                pf(f.get(0), rx, fy, rw - 56);
                pf(f.get(1), rx + rw - 52, fy, 52);
            }
            case NEAR_ITEM -> {
                pt(r.ib, rx, fy, 20);
                pf(f.get(0), rx + 24, fy, rw - 24 - 112);
                pf(f.get(1), rx + rw - 108, fy, 52);
                pf(f.get(2), rx + rw - 52, fy, 52);
            }
            case NEAR_ENTITY -> {
                pf(f.get(0), rx, fy, rw - 112);
                pf(f.get(1), rx + rw - 108, fy, 52);
                pf(f.get(2), rx + rw - 52, fy, 52);
            }
            case STAT -> {
                // Splits the width 3:4:3 after two 4-pixel gaps; for example rw 308 gives 90, 120
                // and 90.
                int a = (rw - 8) * 3 / 10, b = (rw - 8) * 4 / 10, c = rw - 8 - a - b;
                pf(f.get(0), rx, fy, a);
                pf(f.get(1), rx + a + 4, fy, b);
                pf(f.get(2), rx + a + b + 8, fy, c);
            }
            case XP, TIMER, ENERGY, LAB_LEVEL -> {
                pf(f.get(0), rx, fy, 80);
                int lx = rx + 88;
                class_2561 unit = class_2561.method_43471(k == NodeTask.Kind.XP ? "gui.cyanotype.unit_levels"
                        : k == NodeTask.Kind.ENERGY ? "gui.cyanotype.unit_fe"
                        : k == NodeTask.Kind.LAB_LEVEL ? "gui.cyanotype.unit_lab" : "gui.cyanotype.unit_seconds");
                draws.add(g -> g.method_51439(font, unit, lx, fy + 6, UiFx.GRAY, false));
            }
            case LOCATION -> {
                // Places three 50-pixel coordinate fields, a 56-pixel radius field and the
                // position button on one row, with the dimension field full width below.
                int cw = 50, gap = 3;
                int xx = rx, ly = ry + 20, fy2 = ry + 30;
                String[] names = {"X", "Y", "Z"};
                for (int i = 0; i < 3; i++) {
                    int lx = xx;
                    String nm = names[i];
                    draws.add(g -> g.method_51433(font, nm, lx + 3, ly, UiFx.DIM, false));
                    pf(f.get(i), xx, fy2, cw);
                    xx += cw + gap;
                }
                int rxx = xx;
                class_2561 radius = class_2561.method_43471("gui.cyanotype.loc_radius");
                draws.add(g -> g.method_51433(font, font.method_27523(radius.getString(), 70),
                        rxx + 3, ly, UiFx.DIM, false));
                pf(f.get(3), xx, fy2, 56);
                xx += 56 + gap;
                pt(r.here, xx, fy2, 24);
                class_2561 dim = class_2561.method_43471("gui.cyanotype.loc_dimension");
                draws.add(g -> g.method_51439(font, dim, rx + 3, fy2 + 24, UiFx.DIM, false));
                pf(f.get(4), rx, fy2 + 34, rw);
                return 92;
            }
            default -> pf(f.get(0), rx, fy, rw);
        }
        return 48;
    }

    /**
     * Gives each field 36 pixels: a hint label, then the field 10 pixels lower, narrowed by the
     * item button on field 0 and by a cycle button when present; two fields return 18 + 72 + 4 =
     * 94.
     */
    private int placeGeneric(ReqRow r, int rx, int ry, int rw) {
        NodeTask.Kind k = r.req.kind;
        int yy = ry + 18;
        for (int i = 0; i < r.fields.size(); i++) {
            final String lab = i < k.hints.length ? k.hints[i] : "";
            final int ly = yy;
            draws.add(g -> g.method_51433(font, font.method_27523(lab, rw),
                    rx, ly, UiFx.DIM, false));
            int fx = rx, fw = rw;
            if (i == 0 && r.ib != null) {
                pt(r.ib, rx, yy + 10, 20);
                fx += 24;
                fw -= 24;
            }
            UiButton cb = i < r.cyc.size() ? r.cyc.get(i) : null;
            if (cb != null) {
                pb(cb, rx + rw - 20, yy + 10, 20);
                fw -= 24;
            }
            pf(r.fields.get(i), fx, yy + 10, fw);
            yy += 36;
        }
        return yy - ry + 4;
    }

    /**
     * Aligns both amount fields after the wider of the two labels; the box is 66 pixels high and
     * the row returns 72 so rows keep a gap.
     */
    private int placeCur(CurRow cr, int rx, int ry, int rw) {
        class_2561 req = class_2561.method_43471("gui.cyanotype.cur_requirement");
        class_2561 rew = class_2561.method_43471("gui.cyanotype.cur_reward");
        int lw = Math.max(font.method_27525(req), font.method_27525(rew)) + 8;
        draws.add(g -> {
            g.method_25294(rx, ry, rx + rw, ry + 66, UiFx.ROW);
            g.method_49601(rx, ry, rw, 66, UiFx.N3);
            g.method_52706(ResearchScreen.spr("cur_" + cr.def.icon()), rx + 7, ry + 5, 6, 7);
            g.method_51433(font, cr.def.name(), rx + 17, ry + 5, UiFx.CY4, false);
            g.method_51439(font, req, rx + 6, ry + 26, UiFx.GRAY, false);
            g.method_51439(font, rew, rx + 6, ry + 48, UiFx.GRAY, false);
        });
        pf(cr.fCost, rx + 6 + lw, ry + 17, 64);
        // The keep or spend button is at most 84 pixels wide and narrows when the column is short.
        pb(cr.bMode, rx + 6 + lw + 70, ry + 17, Math.min(84, rw - lw - 82));
        pf(cr.fReward, rx + 6 + lw, ry + 39, 64);
        return 72;
    }

    // ---- tabs -----------------------------------------------------------------------------

    private static final String[] TAB_KEYS = {
            "general", "options", "links", "requirements", "rewards", "restrictions"};
    private int tab = 0;
    /**
     * Recomputed on every layout, because the tab widths depend on the label text.
     */
    private int[] tabX = new int[0], tabW = new int[0];
    private int hoverTab = -1;

    private class_2561 tabLabel(int i) {
        return class_2561.method_43471("gui.cyanotype.ne_tab_" + TAB_KEYS[i]);
    }

    /**
     * Each tab is its label width plus 16; the gap shares the leftover width but stays between 0
     * and 6, so w 700 with labels totalling 400 gives (700 - 24 - 400) / 5 = 55, capped at 6.
     */
    private void layoutTabs() {
        int n = TAB_KEYS.length;
        tabX = new int[n];
        tabW = new int[n];
        int total = 0;
        for (int i = 0; i < n; i++) {
            tabW[i] = font.method_27525(tabLabel(i)) + 16;
            total += tabW[i];
        }
        int gapW = Math.max(0, Math.min(6, (w - 24 - total) / (n - 1)));
        int tx = x + 12;
        for (int i = 0; i < n; i++) {
            tabX[i] = tx;
            tx += tabW[i] + gapW;
        }
    }

    /**
     * A hit only counts inside the tab strip band, which starts 28 pixels below the popup top and
     * is topInset() high.
     */
    private int tabAt(double mx, double my) {
        if (my < y + 28 || my >= y + 28 + topInset()) return -1;
        for (int i = 0; i < tabX.length; i++)
            if (mx >= tabX[i] && mx < tabX[i] + tabW[i]) return i;
        return -1;
    }

    @Override
    int topInset() {
        return 20;
    }

    @Override
    void renderTop(class_332 g, int mx, int my, float pt) {
        // Hover state is refreshed while drawing, so it follows the mouse every frame.
        hoverTab = tabAt(mx, my);
        int ty = y + 28 + 3;
        g.method_25294(x + 8, ty + 13, x + w - 8, ty + 14, UiFx.DIVIDER);
        for (int i = 0; i < tabX.length; i++) {
            boolean sel = i == tab;
            class_2561 c = tabLabel(i);
            // Centers each label in its tab; the selected tab gets a solid underline with a faint
            // glow above it, and a hovered tab gets a thin gray line.
            int tx = tabX[i] + (tabW[i] - font.method_27525(c)) / 2;
            g.method_51439(font, c, tx, ty + 1,
                    sel ? UiFx.CY4 : UiFx.WHITE, false);
            if (sel) {
                g.method_25294(tabX[i] + 2, ty + 12, tabX[i] + tabW[i] - 2, ty + 14, UiFx.CY3);
                g.method_25294(tabX[i] + 2, ty + 10, tabX[i] + tabW[i] - 2, ty + 12,
                        UiFx.withAlpha(UiFx.CY3, 0.16));
            } else if (i == hoverTab) {
                g.method_25294(tabX[i] + 2, ty + 13, tabX[i] + tabW[i] - 2, ty + 14, UiFx.GRAY);
            }
        }
    }

    @Override
    boolean mouseClicked(double mx, double my, int btn) {
        // Only button 0 switches tabs, and a click on the current tab is still consumed.
        int t = btn == 0 ? tabAt(mx, my) : -1;
        if (t >= 0) {
            if (t != tab) {
                sync(); // the outgoing tab's fields would otherwise be discarded
                tab = t;
                scroll = 0; // each tab begins at its top
                // Drop text focus so hidden fields don't keep receiving keys
                for (var wd : scrolled)
                    if (wd instanceof class_342 eb) eb.method_25365(false);
                Sounds.play(ModRegistry.UI_TAB);
                relayout(); // move the live widgets onto the new tab now, not on the next scroll
            }
            return true;
        }
        return super.mouseClicked(mx, my, btn);
    }

    /**
     * Places a toggle at full width and returns its height plus 2 pixels of spacing.
     */
    private int tog(UiToggle t, int x, int y, int w) {
        pt(t, x, y, w);
        return t.method_25364() + 2;
    }

    /**
     * Queues the label text supplied on each draw and places the minus and plus buttons at the
     * right end; the row is always 26 high.
     */
    private int step(Supplier<class_2561> text, UiButton minus, UiButton plus, int x, int y, int w) {
        int ty = y + 6;
        draws.add(g -> g.method_51439(font, text.get(), x, ty, UiFx.LINE_WHITE, false));
        pb(minus, x + w - 46, y, 20);
        pb(plus, x + w - 22, y, 20);
        return 26;
    }

    /**
     * Places the preview on the left with title and description beside it, then the icon row and
     * the shape buttons; returns the block height.
     */
    private int blkAppearance(int x, int top, int w) {
        int y = section("gui.cyanotype.sec_appearance", x, top, w);
        int py = top + y;
        draws.add(g -> drawPreview(g, x, py));
        int fx = x + PREVIEW + 10, fw = w - PREVIEW - 10;
        label("gui.cyanotype.f_title", fx, py);
        pf(fTitle, fx, py + 10, fw);
        label("gui.cyanotype.f_desc", fx, py + 36);
        pf(fDesc, fx, py + 46, fw - 24);
        pb(bDescBig, fx + fw - 20, py + 46, 20);
        y += PREVIEW + 10;
        label("gui.cyanotype.f_icon", x, top + y);
        pf(fIcon, x, top + y + 10, w - 56);
        pb(bSearchIcon, x + w - 52, top + y + 10, 24);
        pb(bHand, x + w - 24, top + y + 10, 24);
        y += 38;
        label("gui.cyanotype.f_shape", x, top + y);
        for (int i = 0; i < bShape.length; i++) pb(bShape[i], x + i * 34, top + y + 10, 30);
        // Shape buttons are 28 high, so their field_22764 flag is recomputed for that height.
        for (UiButton b : bShape) b.field_22764 = vis(top + y + 10, 28);
        y += 46;
        return y;
    }

    /**
     * Shows the size stepper with two decimals, for example "1.25x", followed by the lock message
     * field.
     */
    private int blkDisplay(int x, int top, int w) {
        int y = section("gui.cyanotype.sec_display", x, top, w);
        y += step(() -> class_2561.method_43469("gui.cyanotype.node_size",
                String.format(Locale.ROOT, "%.2fx", scale)), bSizeMinus, bSizePlus, x, top + y, w);
        y += 4;
        label("gui.cyanotype.lock_message", x, top + y);
        pf(fLockMsg, x, top + y + 10, w);
        y += 38;
        return y;
    }

    private int blkFlags(int x, int top, int w) {
        int y = section("gui.cyanotype.sec_flags", x, top, w);
        y += tog(tHidden, x, top + y, w);
        y += tog(tMystery, x, top + y, w);
        y += tog(tHideText, x, top + y, w);
        y += tog(tHideLock, x, top + y, w);
        y += tog(tHideIn, x, top + y, w);
        y += tog(tHideOut, x, top + y, w);
        y += tog(tPersonal, x, top + y, w);
        y += tog(tOptional, x, top + y, w);
        return y;
    }

    private int blkRules(int x, int top, int w) {
        int y = section("gui.cyanotype.sec_difficulty", x, top, w);
        y += hintText("gui.cyanotype.diff_hint", x, top + y, w);
        for (UiToggle t : tDiff) y += tog(t, x, top + y, w);
        y += tog(tWorldOnce, x, top + y, w);
        y += 6;
        y += section("gui.cyanotype.sec_rules", x, top + y, w);
        y += tog(tRepeat, x, top + y, w);
        // The interval field and its hint only take space while repeatable is set.
        if (repeatable) {
            label("gui.cyanotype.repeat_every", x, top + y);
            pf(fRepeat, x, top + y + 10, 90);
            int ux = x + 96, uy = top + y + 16;
            draws.add(g -> g.method_51439(font, class_2561.method_43471("gui.cyanotype.unit_seconds"),
                    ux, uy, UiFx.GRAY, false));
            y += 38;
            y += hintText("gui.cyanotype.repeat_hint", x, top + y, w);
        } else fRepeat.field_22764 = false;
        y += tog(tAuto, x, top + y, w);
        y += tog(tBuffer, x, top + y, w);
        label("gui.cyanotype.lab_xp_node", x, top + y);
        pf(fLabXp, x, top + y + 10, 90);
        y += 38;
        return y;
    }

    /**
     * The parents-needed stepper shows auto for 0 and otherwise "n / total", where the total is
     * never below 1.
     */
    private int blkDeps(int x, int top, int w) {
        int y = section("gui.cyanotype.sec_deps", x, top, w);
        for (ParRow r : parRows) y += placePar(r, x, top + y, w);
        pb(bParentAdd, x, top + y, 150);
        y += 26;
        y += step(() -> class_2561.method_43469("gui.cyanotype.parents_needed",
                parentsNeeded == 0 ? class_2561.method_43471("gui.cyanotype.parents_auto").getString()
                        : parentsNeeded + " / " + Math.max(1, parentList.size())),
                bNeedMinus, bNeedPlus, x, top + y, w);
        y += tog(tAny, x, top + y, w);
        y += tog(tRest, x, top + y, w);
        y += step(() -> class_2561.method_43469("gui.cyanotype.max_children",
                maxChildren == 0 ? class_2561.method_43471("gui.cyanotype.max_children_off").getString()
                        : String.valueOf(maxChildren)), bMaxMinus, bMaxPlus, x, top + y, w);
        y += hintText("gui.cyanotype.max_children.hint", x, top + y, w);
        y += hintText("gui.cyanotype.parents_hint", x, top + y, w);
        y += hintText("gui.cyanotype.deps_hint", x, top + y, w);
        return y;
    }

    private int blkLinks(int x, int top, int w) {
        int y = section("gui.cyanotype.sec_excludes", x, top, w);
        for (ParRow r : excRows) y += placePar(r, x, top + y, w);
        pb(bExcAdd, x, top + y, 170);
        y += 26;
        // Nodes that block this one, local and linked alike
        List<String> by = new ArrayList<>(host.activeTree() == null ? List.of() : host.activeTree().blockersOf(node.id));
        if (host.activeTree() != null)
            by.addAll(ClientData.CROSS.blockers(host.activeTree().ref(node.id)));
        if (!by.isEmpty()) {
            class_2561 bl = class_2561.method_43469("gui.cyanotype.blocked_by", String.join(", ", by));
            List<class_5481> ls = font.method_1728(bl, w);
            int by0 = top + y;
            draws.add(g -> {
                int yy = by0;
                for (class_5481 l : ls) {
                    g.method_51430(font, l, x, yy, UiFx.GOLD, false);
                    yy += 10;
                }
            });
            y += ls.size() * 10 + 4;
        }
        y += hintText("gui.cyanotype.excludes_hint", x, top + y, w);
        y += 6;
        y += section("gui.cyanotype.sec_reveal", x, top + y, w);
        pb(bRevMode, x, top + y, Math.min(w, 260));
        y += 26;
        // The task-count stepper is only shown in reveal mode 4.
        boolean tk = revealMode == 4;
        bTasksMinus.field_22764 = tk;
        bTasksPlus.field_22764 = tk;
        if (tk) y += step(() -> class_2561.method_43469("gui.cyanotype.reveal_tasks", revealTasks),
                bTasksMinus, bTasksPlus, x, top + y, w);
        // The reveal list is shown only in modes 2 and 3, matching what apply saves.
        if (revealMode >= 2 && revealMode < 4) {
            for (ParRow r : revRows) y += placePar(r, x, top + y, w);
            pb(bRevAdd, x, top + y, 170);
            y += 26;
        } else {
            bRevAdd.field_22764 = false;
            for (ParRow r : revRows) r.del.field_22764 = false;
        }
        y += hintText("gui.cyanotype.reveal_hint", x, top + y, w);
        return y;
    }

    private int blkLocks(int x, int top, int w) {
        int y = section("gui.cyanotype.sec_locks", x, top, w);
        for (StrRow r : lockRows) y += placeStr(r, x, top + y, w);
        pb(bLockAdd, x, top + y, 100);
        pb(bLockMod, x + 104, top + y, 130);
        y += 26;
        y += hintText("gui.cyanotype.locks_hint", x, top + y, w);
        return y;
    }

    private int blkStages(int x, int top, int w) {
        int y = section("gui.cyanotype.sec_stages", x, top, w);
        for (StrRow r : grantRows) y += placeStr(r, x, top + y, w);
        pb(bGrantAdd, x, top + y, 130);
        y += 26;
        y += hintText("gui.cyanotype.stages_hint", x, top + y, w);
        return y;
    }

    private int blkRequirements(int x, int top, int w) {
        int y = section("gui.cyanotype.sec_requirements", x, top, w);
        for (ReqRow r : reqRows) y += placeReq(r, x, top + y, w);
        pb(bReqAdd, x, top + y, 170);
        return y + 34;
    }

    private int blkRewards(int x, int top, int w) {
        int y = section("gui.cyanotype.sec_rewards", x, top, w);
        y += rewardEd.layout(x, top + y, w);
        pb(bTables, x, top + y, 170);
        return y + 28;
    }

    /**
     * The create button only appears while no currency is defined; otherwise one row is placed per
     * currency.
     */
    private int blkCurrencies(int x, int top, int w) {
        int y = section("gui.cyanotype.sec_currencies", x, top, w);
        y += hintText("gui.cyanotype.cur_hint", x, top + y, w);
        if (curRows.isEmpty()) {
            y += hintText("gui.cyanotype.cur_none", x, top + y, w);
            pb(bCurCreate, x, top + y, 190);
            y += 28;
        } else {
            bCurCreate.field_22764 = false;
            for (CurRow cr : curRows) y += placeCur(cr, x, top + y, w);
        }
        return y;
    }

    /**
     * A layout block placed at x and top with width w that returns the height it used.
     */
    @FunctionalInterface
    private interface Block { int at(int x, int top, int w); }

    @Override
    void layout() {
        draws.clear();
        for (class_339 wd : scrolled) wd.field_22764 = false;
        layoutTabs();
        int cw = cw() - 14;
        boolean two = cw >= 620;
        int gap = 22, colW = two ? (cw - gap) / 2 : cw;
        int x0 = cx() + 4, x1 = two ? x0 + colW + gap : x0;
        // Content is offset by the scroll position, so blocks place widgets at their scrolled
        // screen positions.
        int top = cy() - scroll + 4;
        Block a, b = null;
        // The requirements tab takes the whole width instead of two columns
        boolean full = false;
        a = switch (tab) {
            case 0 -> { b = this::blkDisplay; yield this::blkAppearance; }
            case 1 -> { b = this::blkRules; yield this::blkFlags; }
            case 2 -> { b = this::blkLinks; yield this::blkDeps; }
            case 3 -> { full = true; yield this::blkRequirements; }
            case 4 -> { b = this::blkCurrencies; yield this::blkRewards; }
            default -> { b = this::blkStages; yield this::blkLocks; }
        };
        // The full-width tab's height is its block height plus 12 of bottom padding.
        if (full) contentHeight = a.at(x0, top, cw) + 12;
        else {
            int ha = a.at(x0, top, colW);
            int hb = b.at(x1, two ? top : top + ha + 6, colW);
            // Stacked columns add both heights plus the gap, so ha 200 and hb 150 give 200 + 6 +
            // 150 + 12 = 368; side by side uses the taller one.
            contentHeight = (two ? Math.max(ha, hb) : ha + 6 + hb) + 12;
        }
        // The OK and Cancel buttons are anchored to the bottom right of the popup on each layout.
        bOk.method_48229(x + w - 214, y + h - 30);
        bCancel.method_48229(x + w - 108, y + h - 30);
    }

    /**
     * Reads the icon field's live text, so the preview follows typing before sync; an invalid id
     * shows class_1802.field_8077 instead.
     */
    private void drawPreview(class_332 g, int px, int py) {
        g.method_25294(px, py, px + PREVIEW, py + PREVIEW, UiFx.VOID);
        g.method_49601(px, py, PREVIEW, PREVIEW, UiFx.EDGE);
        class_2960 rl = class_2960.method_12829(fIcon.method_1882().trim());
        class_1799 stack = rl != null && class_7923.field_41178.method_10250(rl)
                ? new class_1799(class_7923.field_41178.method_10223(rl))
                : new class_1799(class_1802.field_8077);
        int size = shape.size;
        g.method_51448().method_22903();
        g.method_51448().method_46416(px + PREVIEW / 2f, py + PREVIEW / 2f, 0);
        // The node sprite is drawn at twice its size, and the item on top at 2 × 0.8 = 1.6 times,
        // centered in the preview box.
        g.method_51448().method_22905(2f, 2f, 1f);
        g.method_52706(Cyanotype.id("node_" + shape.id + "_available"), -size / 2, -size / 2, size, size);
        g.method_51448().method_22905(0.8f, 0.8f, 1f);
        g.method_51427(stack, -8, -8);
        g.method_51448().method_22909();
    }

    @Override
    void renderContent(class_332 g, int mx, int my, float pt) {
        for (var d : draws) d.accept(g);
    }

    @Override
    void renderFooter(class_332 g, int mx, int my, float pt) {
        g.method_51433(font, "id: " + node.id, x + 14, y + h - 24, UiFx.DIM, false);
    }
}
