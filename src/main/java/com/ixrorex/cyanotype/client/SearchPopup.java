/*
 * A popup that filters the host screen's searchable nodes by a lowercase substring query, lists
 * them with pinned nodes first, and lets a click either jump to a node or toggle its pin. layout()
 * calls refilter(), which only recomputes when the trimmed query or Pins.version differs from the
 * cached pair. The hover index set while rendering is what mouseClicked later acts on.
 */
package com.ixrorex.cyanotype.client;

import com.ixrorex.cyanotype.data.ItemCost;
import com.ixrorex.cyanotype.data.ResearchNode;
import com.ixrorex.cyanotype.registry.ModRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_2561;
import net.minecraft.class_332;

/**
 * Global search: find a node by title, id, icon item or cost item and jump to it, with a pin toggle
 * per result. The last query text is remembered for the session.
 */
class SearchPopup extends Popup {
	/**
	 * Static, so the pinned-only toggle and the query text carry over to the next SearchPopup
	 * opened.
	 */
	private static boolean onlyPinned = false;
	private static String lastText = "";

	private List<ResearchNode> filtered = new ArrayList<>();
	/**
	 * Null never equals a normalized query, so setting it to null forces the next refilter to run.
	 */
	private String lastQuery;
	private int lastPinVersion = -1;

	private UiField search;
	private UiButton bClose;
	private UiButton bPinned;
	private int hovered = -1;
	private boolean hoveredPin;

	SearchPopup(ResearchScreen host) {
		super(host, class_2561.method_43471("gui.cyanotype.search_title"));
	}

	@Override
	int prefW() { return 440; }

	@Override
	int prefH() { return 380; }

	@Override
	int footerH() { return 30; }

	@Override
	int topInset() { return 30; }

	@Override
	void build() {
		// Prefilled with lastText so a reopened popup shows the previous query.
		search = new UiField(font, class_2561.method_43471("gui.cyanotype.search_hint").getString(), lastText, 64);
		search.method_25365(true);
		fixed.add(search);

		bClose = new UiButton(0, 0, 90, 20, null, null, this::close)
				.label(() -> class_2561.method_43471("gui.cyanotype.close")).silent();
		fixed.add(bClose);

		bPinned = new UiButton(0, 0, 120, 20, null, null, () -> {
			onlyPinned = !onlyPinned;
			lastQuery = null;
			relayout();
		}).label(() -> class_2561.method_43471("gui.cyanotype.search_only_pinned")).toggled(() -> onlyPinned);
		fixed.add(bPinned);

		// Cleared so the first layout always builds the list, even when the restored query equals
		// the cached one.
		lastQuery = null;
	}

	@Override
	void layout() {
		search.place(x + 12, y + 30, w - 24);
		bClose.method_48229(x + w - 8 - 90, y + h - 28);
		// The toggle is at least 80 wide, otherwise its label width plus 16 of padding.
		int pw = Math.max(80, font.method_27525(class_2561.method_43471("gui.cyanotype.search_only_pinned")) + 16);
		bPinned.method_48229(x + 12, y + h - 28);
		bPinned.method_25358(pw);

		refilter();
		// Each row takes 26 pixels plus 6 of slack; 10 results give 266.
		contentHeight = filtered.size() * 26 + 6;
	}

	private static String norm(String s) { return s == null ? "" : s.toLowerCase(Locale.ROOT); }

	/** Matches title/id/icon-item/cost names. Masked nodes never match a non-empty query. */
	private boolean matches(ResearchNode n, String q) {
		if (q.isEmpty()) return true;
		// Checked before building the text, so a masked node cannot be found by typing any part of
		// its id or costs.
		if (host.masked(n)) return false;
		// When the title is hidden the id and item names stay searchable; fields are joined by
		// spaces, so a query can match across two of them.
		StringBuilder sb = new StringBuilder(host.textHidden(n) ? "" : norm(n.title))
				.append(' ').append(norm(n.id)).append(' ').append(norm(n.iconStack().method_7964().getString()));
		for (ItemCost c : n.costs) sb.append(' ').append(norm(c.displayName().getString()));
		return sb.toString().contains(q);
	}

	/** Re-filters only when the query or the pin set changed; pins float to the top. */
	private void refilter() {
		String q = norm(search.method_1882()).trim();
		if (q.equals(lastQuery) && lastPinVersion == Pins.version) return;
		lastQuery = q;
		lastPinVersion = Pins.version;
		// Stores the raw, untrimmed text, which build() puts back into the field.
		lastText = search.method_1882();

		List<ResearchNode> pinned = new ArrayList<>();
		List<ResearchNode> rest = new ArrayList<>();
		for (ResearchNode n : host.searchableNodes()) {
			boolean fav = host.isFav(n);
			if (onlyPinned && !fav) continue;
			if (!matches(n, q)) continue;
			(fav ? pinned : rest).add(n);
		}
		// Pinned matches come first, and both groups keep the order of searchableNodes.
		filtered = new ArrayList<>(pinned);
		filtered.addAll(rest);
		// A new result list always starts scrolled to the top.
		scroll = 0;
	}

	@Override
	void tick() {
		// Runs relayout when typing or a pin change has made the cached list stale.
		if (!norm(search.method_1882()).trim().equals(lastQuery) || lastPinVersion != Pins.version) relayout();
	}

	private static int stateColor(String st) {
		return switch (st) {
			case "done" -> UiFx.GREEN;
			case "ready" -> UiFx.CY4;
			case "available" -> UiFx.LINE_WHITE;
			// Any other state string is drawn dim.
			default -> UiFx.DIM;
		};
	}

	@Override
	void renderContent(class_332 g, int mx, int my, float pt) {
		hovered = -1;
		hoveredPin = false;
		boolean inContent = mx >= cx() && mx < cx() + cw() && my >= cy() && my < cy() + ch();

		if (filtered.isEmpty()) {
			g.method_51439(font, class_2561.method_43471(onlyPinned ? "gui.cyanotype.search_none_pinned" : "gui.cyanotype.no_results"), cx() + 8, cy() + 8, UiFx.GRAY, false);
			return;
		}

		for (int i = 0; i < filtered.size(); i++) {
			int ry = cy() + 3 - scroll + i * 26;
			// Rows lying wholly outside the visible content area are skipped.
			if (ry + 26 < cy() || ry > cy() + ch()) continue;
			ResearchNode n = filtered.get(i);

			int rx0 = cx() + 4, rx1 = cx() + cw() - 12;
			boolean hov = inContent && mx >= rx0 && mx < rx1 && my >= ry && my < ry + 24;
			// The rightmost 22 pixels of a hovered row are the pin's hit area.
			boolean overPin = hov && mx >= rx1 - 22;
			if (hov) {
				hovered = i;
				hoveredPin = overPin;
			}
			boolean fav = host.isFav(n);
			g.method_25294(rx0, ry, rx1, ry + 24, hov ? UiFx.ROW_HOVER : UiFx.ROW);
			if (fav) g.method_25294(rx0, ry, rx0 + 2, ry + 24, UiFx.GOLD);

			boolean masked = host.masked(n);
			if (masked) g.method_51433(font, "?", rx0 + 12, ry + 8, UiFx.MYSTERY, false);
			else g.method_51427(n.iconStack(), rx0 + 6, ry + 4);

			// Text width leaves 34 pixels for the icon column and 24 for the pin.
			int tw = rx1 - rx0 - 34 - 24;
			String name = masked || host.textHidden(n) ? "???" : (n.title.isEmpty() ? n.id : n.title);
			g.method_51433(font, font.method_27523(name, tw), rx0 + 28, ry + 4, UiFx.LINE_WHITE, false);

			String st = host.stateOf(n);
			g.method_51433(font,
					font.method_27523(class_2561.method_43471("gui.cyanotype.search_state_" + st).getString()
							+ (masked ? "" : "  -  " + n.id), tw),
					rx0 + 28, ry + 14, stateColor(st), false);

			// Pin toggle: full opacity when pinned or hovered, dimmed otherwise.
			g.method_52706(overPin ? UiButton.HOVER : (fav ? UiButton.ACTIVE : UiButton.BTN), rx1 - 20, ry + 4, 16, 16);
			// Alpha 0.45 dims an unpinned, unhovered pin; the next line resets the tint so later
			// draws are not faded.
			g.method_51422(1f, 1f, 1f, (fav || overPin) ? 1f : 0.45f);
			g.method_52706(ResearchScreen.spr("icon_pin"), rx1 - 20, ry + 4, 16, 16);
			g.method_51422(1f, 1f, 1f, 1f);
		}
	}

	private void pick(ResearchNode n) {
		Sounds.play(ModRegistry.UI_CLICK);
		host.closePopup();
		host.focusNode(n);
	}

	@Override
	boolean mouseClicked(double mx, double my, int btn) {
		// Read before super.mouseClicked, so the click acts on the row that was under the cursor
		// when the list was last rendered.
		int h0 = hovered;
		boolean onPin = hoveredPin;
		boolean r = super.mouseClicked(mx, my, btn);
		// Left button only; the bounds check guards against the list having shrunk since that
		// render.
		if (btn == 0 && h0 >= 0 && h0 < filtered.size()) {
			ResearchNode n = filtered.get(h0);
			if (onPin) {
				host.toggleFav(n);
				relayout();
			} else pick(n);
		}
		return r;
	}

	@Override
	void onEnter() {
		// Enter picks the first row, which is the first pinned match when one exists.
		if (!filtered.isEmpty()) pick(filtered.get(0));
	}
}
