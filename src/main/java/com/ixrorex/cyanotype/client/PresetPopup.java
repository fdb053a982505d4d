/*
 * A popup editor for saved node-tree presets. cur holds a working copy of one preset, and origName
 * holds the stored name it was loaded from, which is empty for a preset not yet stored. build()
 * creates the fields, toggles and buttons from cur, layout() positions them on each pass, and
 * sync() copies typed text back into cur before any action that rebuilds or saves. Stepping,
 * creating and deleting swap cur and call refresh(). Saving hands a copy to PresetStore.put keyed
 * on origName, so a renamed preset replaces its old entry.
 */
package com.ixrorex.cyanotype.client;

import com.ixrorex.cyanotype.data.NodeShape;
import com.ixrorex.cyanotype.data.TreePreset;
import com.ixrorex.cyanotype.registry.ModRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_339;

/** Edits, saves, steps through and deletes node-tree presets. */
class PresetPopup extends Popup {

	/**
	 * A working copy built through toTag/fromTag, so edits never reach a stored preset until
	 * save() runs.
	 */
	private TreePreset cur;
	/**
	 * Identifies the stored entry that save() replaces and that delete() removes; empty means cur
	 * has never been stored.
	 */
	private String origName;

	private UiField fName, fNodes, fIcon, fTitle, fCostItem, fCostCount, fXp, fRewardXp;
	private UiButton bPrev, bNext, bNew, bSave, bDelete, bClose;
	private UiButton bLayout, bIcon, bCostPick;
	/**
	 * Indexed by NodeShape ordinal, one button per shape.
	 */
	private final UiButton[] bShape = new UiButton[NodeShape.values().length];
	private UiToggle tHidden, tMystery, tAny;

	/**
	 * Deferred label and text draws, rebuilt by each layout() pass and replayed by renderContent,
	 * so positions follow the current scroll offset.
	 */
	private final List<Consumer<class_332>> draws = new ArrayList<>();

	PresetPopup(ResearchScreen host) {
		super(host, class_2561.method_43471("gui.cyanotype.presets"));
		TreePreset sel = PresetStore.byName(PresetStore.selected);
		this.cur = sel != null ? TreePreset.fromTag(sel.toTag())
				: PresetStore.list().isEmpty() ? new TreePreset()
				: TreePreset.fromTag(PresetStore.list().get(0).toTag());
		// Stays empty only when the store has no presets at all; otherwise cur came from a stored
		// entry and keeps its name.
		this.origName = sel == null && PresetStore.list().isEmpty() ? "" : cur.name;
	}

	@Override int prefW() { return 480; }
	@Override int prefH() { return 430; }
	@Override boolean expandable() { return true; }
	@Override int footerH() { return 32; }

	private UiField field(String hint, String value, int max) {
		var f = new UiField(font, hint, value, max);
		scrolled.add(f);
		return f;
	}

	private UiField numField(String hint, int value, int max) {
		// A zero value shows as an empty field, which num() turns back into the default on sync().
		var f = field(hint, value == 0 ? "" : String.valueOf(value), 6);
		// Allows only as many digits as max has. For max 80 the pattern is \d{0,2}, so 99 can be
		// typed, and sync() then clamps the range.
		f.method_1890(s -> s.matches("\\d{0," + String.valueOf(max).length() + "}"));
		return f;
	}

	@Override
	void build() {
		fName = field("name", cur.name, 40);
		fNodes = numField("8", cur.nodes, 80);
		fIcon = field("minecraft:stone", cur.icon, 96);
		fTitle = field("Node %n", cur.title, 64);
		fCostItem = field("minecraft:iron_ingot", cur.costItem, 96);
		fCostCount = numField("1", cur.costCount, 9999);
		fXp = numField("0", cur.xpLevels, 999);
		fRewardXp = numField("0", cur.rewardXp, 999);

		bLayout = new UiButton(0, 0, 200, 20, null,
				class_2561.method_43471("gui.cyanotype.preset_layout.tip"), () -> {
			// The current text is copied into cur first, because refresh() rebuilds the popup and
			// build() reads its values from cur.
			sync();
			cur.layout = (cur.layout + 1) % 4;
			refresh();
		}).label(() -> class_2561.method_43469("gui.cyanotype.preset_layout",
				class_2561.method_43471("gui.cyanotype.preset_layout_" + cur.layout)));
		bIcon = new UiButton(0, 0, 24, 20, "icon_search",
				class_2561.method_43471("gui.cyanotype.search_items"), () -> {
			sync();
			host.openPopup(new ItemPickerPopup(host, false, id -> {
				cur.icon = id;
				refresh();
			}));
		});
		bCostPick = new UiButton(0, 0, 24, 20, "icon_search",
				class_2561.method_43471("gui.cyanotype.search_items"), () -> {
			sync();
			host.openPopup(new ItemPickerPopup(host, true, id -> {
				cur.costItem = id;
				refresh();
			}));
		});
		scrolled.add(bLayout);
		scrolled.add(bIcon);
		scrolled.add(bCostPick);

		for (NodeShape s : NodeShape.values()) {
			var b = new UiButton(0, 0, 30, 28, "node_" + s.id + "_available",
					class_2561.method_43471("gui.cyanotype.shape_" + s.id), () -> {
				// No refresh here; the toggled supplier reads cur.shape, so the highlight moves on
				// the next render.
				sync();
				cur.shape = s.id;
			}).toggled(() -> cur.shape.equals(s.id)).iconSize(22);
			bShape[s.ordinal()] = b;
			scrolled.add(b);
		}

		tHidden = new UiToggle(class_2561.method_43471("gui.cyanotype.hidden"),
				class_2561.method_43471("gui.cyanotype.preset_hidden.hint"),
				() -> cur.hidden, () -> cur.hidden = !cur.hidden);
		tMystery = new UiToggle(class_2561.method_43471("gui.cyanotype.mystery"),
				class_2561.method_43471("gui.cyanotype.preset_mystery.hint"),
				() -> cur.mystery, () -> cur.mystery = !cur.mystery);
		tAny = new UiToggle(class_2561.method_43471("gui.cyanotype.any_parent"),
				class_2561.method_43471("gui.cyanotype.any_parent.hint"),
				() -> cur.anyParent, () -> cur.anyParent = !cur.anyParent);
		scrolled.add(tHidden);
		scrolled.add(tMystery);
		scrolled.add(tAny);

		bPrev = new UiButton(0, 0, 20, 20, null, null, () -> step(-1))
				.label(() -> class_2561.method_43470("<"));
		bNext = new UiButton(0, 0, 20, 20, null, null, () -> step(1))
				.label(() -> class_2561.method_43470(">"));
		// Discards unsynced edits and clears the remembered selection until the new preset is
		// saved.
		bNew = new UiButton(0, 0, 80, 20, null, null, () -> {
			cur = new TreePreset();
			cur.name = freeName();
			origName = "";
			PresetStore.selected = "";
			refresh();
		}).label(() -> class_2561.method_43471("gui.cyanotype.preset_new"));
		scrolled.add(bPrev);
		scrolled.add(bNext);
		scrolled.add(bNew);

		bSave = new UiButton(0, 0, 100, 20, null, null, this::save)
				.label(() -> class_2561.method_43471("gui.cyanotype.preset_save")).silent();
		bDelete = new UiButton(0, 0, 100, 20, null, null, this::delete)
				.label(() -> class_2561.method_43471("gui.cyanotype.delete")).silent();
		bClose = new UiButton(0, 0, 100, 20, null, null, this::close)
				.label(() -> class_2561.method_43471("gui.cyanotype.close")).silent();
		fixed.add(bSave);
		fixed.add(bDelete);
		fixed.add(bClose);
	}

	/**
	 * Returns the first "Preset N" not in use, counting from 1. With Preset 1 and Preset 3 stored,
	 * it returns Preset 2.
	 */
	private String freeName() {
		for (int i = 1;; i++) {
			String candidate = "Preset " + i;
			if (PresetStore.byName(candidate) == null) return candidate;
		}
	}

	/** Cycle through saved presets in place. Never writes anything on its own. */
	private void step(int delta) {
		var list = PresetStore.list();
		if (list.isEmpty()) return;
		int idx = 0;
		// Takes the last entry whose name matches origName. When nothing matches, as for a new
		// preset, stepping starts from index 0.
		for (int i = 0; i < list.size(); i++) if (list.get(i).name.equals(origName)) idx = i;
		// floorMod wraps both ways: from index 0 with delta -1 and three presets, the result is 2.
		idx = Math.floorMod(idx + delta, list.size());
		cur = TreePreset.fromTag(list.get(idx).toTag());
		origName = cur.name;
		PresetStore.selected = cur.name;
		refresh();
	}

	/**
	 * An empty or unparsable string yields def, so a field cleared to "" falls back to its
	 * default.
	 */
	private static int num(String s, int def) {
		try { return s.isEmpty() ? def : Integer.parseInt(s); }
		catch (NumberFormatException e) { return def; }
	}

	private void sync() {
		cur.name = fName.method_1882().trim();
		// Clamped to 1..80 with default 8, so "0" becomes 1 and "" becomes 8.
		cur.nodes = Math.max(1, Math.min(80, num(fNodes.method_1882(), 8)));
		cur.icon = fIcon.method_1882().trim();
		cur.title = fTitle.method_1882();
		cur.costItem = fCostItem.method_1882().trim();
		// At least 1 item; both XP values below may be 0 but never negative.
		cur.costCount = Math.max(1, num(fCostCount.method_1882(), 1));
		cur.xpLevels = Math.max(0, num(fXp.method_1882(), 0));
		cur.rewardXp = Math.max(0, num(fRewardXp.method_1882(), 0));
	}

	private void refresh() {
		host.rebuildPopup(this);
	}

	/** Save under the typed name, replacing the entry it was loaded from or one
	 *  with the same name. */
	private void save() {
		sync();
		// A blank name is refused with the error sound, and the popup stays open.
		if (cur.name.isEmpty()) {
			Sounds.play(ModRegistry.UI_ERROR);
			return;
		}
		// Passing origName makes a rename replace the entry it was loaded from instead of adding a
		// second one.
		PresetStore.put(origName, TreePreset.fromTag(cur.toTag()));
		origName = cur.name;
		PresetStore.selected = cur.name;
		Sounds.play(ModRegistry.UI_CLICK);
		close();
	}

	private void delete() {
		// A preset that was never stored has nothing to remove; the editor still resets to a fresh
		// preset with a free name.
		if (!origName.isEmpty()) PresetStore.remove(origName);
		cur = new TreePreset();
		cur.name = freeName();
		origName = "";
		refresh();
	}

	private void label(String key, int labelX, int labelY) {
		class_2561 text = class_2561.method_43471(key);
		draws.add(g -> g.method_51439(font, text, labelX, labelY, UiFx.GRAY, false));
	}

	private void pt(class_339 widget, int posX, int posY, int width) {
		widget.method_48229(posX, posY);
		widget.method_25358(width);
		// Hides the widget when its row is scrolled outside the visible area, as computed by
		// vis().
		widget.field_22764 = vis(posY, widget.method_25364());
	}

	@Override
	void layout() {
		// Cleared on each pass so labels from earlier layouts are not drawn again.
		draws.clear();
		int x0 = cx() + 8;
		int w0 = cw() - 24;
		// Rows are placed at top plus the running offset y, so scrolling moves every row together.
		int top = cy() - scroll + 4;
		int y = 0;

		bSave.method_48229(x + w - 8 - 100, this.y + h - 28);
		// Sits 206 pixels from the right edge, which is Save's 100-pixel width plus a 6-pixel gap
		// to its left.
		bDelete.method_48229(x + w - 8 - 206, this.y + h - 28);
		bClose.method_48229(x + 8, this.y + h - 28);

		// Selector row.
		pt(bPrev, x0, top + y, 20);
		pf(fName, x0 + 24, top + y, w0 - 136);
		pt(bNext, x0 + w0 - 104, top + y, 20);
		pt(bNew, x0 + w0 - 80, top + y, 80);
		y += 30;
		// The count and selection are captured now, so the status line shows them as of this
		// layout pass.
		int cnt = PresetStore.list().size();
		String sel = PresetStore.selected;
		int ty = top + y;
		draws.add(g -> g.method_51439(font, class_2561.method_43469(
				"gui.cyanotype.preset_saved", cnt,
				sel.isEmpty() ? class_2561.method_43471("gui.cyanotype.preset_none").getString() : sel),
				x0, ty, UiFx.DIM, false));
		y += 16;

		// Node count + layout.
		label("gui.cyanotype.preset_nodes", x0, top + y);
		pf(fNodes, x0, top + y + 10, 70);
		pt(bLayout, x0 + 80, top + y + 10, Math.min(260, w0 - 80));
		y += 40;

		// Shape.
		label("gui.cyanotype.f_shape", x0, top + y);
		for (int i = 0; i < bShape.length; i++) pt(bShape[i], x0 + i * 34, top + y + 10, 30);
		y += 46;

		// Node icon.
		label("gui.cyanotype.f_icon", x0, top + y);
		pf(fIcon, x0, top + y + 10, w0 - 28);
		pt(bIcon, x0 + w0 - 24, top + y + 10, 24);
		y += 38;

		// Title template.
		label("gui.cyanotype.preset_title", x0, top + y);
		pf(fTitle, x0, top + y + 10, w0);
		y += 38;

		// Upgrade cost.
		label("gui.cyanotype.preset_cost", x0, top + y);
		pf(fCostItem, x0, top + y + 10, w0 - 28 - 64);
		pt(bCostPick, x0 + w0 - 24 - 60, top + y + 10, 24);
		pf(fCostCount, x0 + w0 - 56, top + y + 10, 56);
		y += 38;

		// XP levels.
		label("gui.cyanotype.preset_xp", x0, top + y);
		label("gui.cyanotype.preset_reward_xp", x0 + w0 / 2 + 4, top + y);
		pf(fXp, x0, top + y + 10, w0 / 2 - 4);
		pf(fRewardXp, x0 + w0 / 2 + 4, top + y + 10, w0 / 2 - 4);
		y += 38;

		// Rules.
		pt(tHidden, x0, top + y, w0);
		y += tHidden.method_25364() + 2;
		pt(tMystery, x0, top + y, w0);
		y += tMystery.method_25364() + 2;
		pt(tAny, x0, top + y, w0);
		y += tAny.method_25364() + 2;

		// The total height of all rows plus bottom padding, used for scrolling.
		contentHeight = y + 14;
	}

	@Override
	void renderContent(class_332 graphics, int mouseX, int mouseY, float partialTick) {
		for (var draw : draws) draw.accept(graphics);
	}
}
