/*
 * Shows a scrolling grid of animated machine-skin preview cards where the user picks one skin and
 * applies it. Arrow keys and single clicks only move the pending selection. The apply button,
 * Enter, or a second click on the same card within 350 ms commits it through applySelected. Each
 * render hit-tests the cards, eases a per-card hover meter by frame time, and draws the hovered
 * card last so its enlarged card sits on top. layout sizes the scroll area from the same column
 * count and row pitch that cardX and cardY use.
 */
package com.ixrorex.cyanotype.client;

import com.ixrorex.cyanotype.registry.ModRegistry;

import java.util.List;

import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_5481;

/**
 * The two buttons are only assigned in build, so layout, tick and rendering rely on build having
 * run first.
 */
@SuppressWarnings("NotNullFieldNotInitialized")
class SkinPopup extends Popup {

	// stage card (per preview texture: 624×1040 sheet, 8×8 frames of 78×130)
	private static final int CW = 100, CH = 188, GAP = 10, WHITE = 0xFFFFFFFF;

	/**
	 * A card's index equals its skin's ordinal, since keyPressed and appliedIdx index this array
	 * by ordinal().
	 */
	private final MachineSkin[] skins = MachineSkin.values();
	/**
	 * Hover meter per card, from 0 to 1, eased toward 1 for the hovered card and toward 0 for the
	 * rest.
	 */
	private final float[] hov = new float[MachineSkin.values().length];
	private MachineSkin selected = MachineSkin.current();
	private int hovered = -1;
	private int lastClickIdx = -1;
	private long lastMs = class_156.method_658();
	private long lastClick = 0L;
	/**
	 * Starts far in the past so no applied pulse shows before the first apply.
	 */
	private long appliedAt = -10000L;
	private int appliedIdx = -1;
	private UiButton bApply, bClose;

	SkinPopup(ResearchScreen host) {
		super(host, class_2561.method_43471("gui.cyanotype.skin_title"));
	}

	@Override int prefW() { return 570; }
	@Override int prefH() { return 292; }
	@Override String helpSection() { return "prefs"; }
	@Override int footerH() { return 34; }

	@Override
	void build() {
		bApply = new UiButton(0, 0, 100, 20, null, null, this::applySelected)
			.label(() -> class_2561.method_43471("gui.cyanotype.skin_apply")).silent();
		bClose = new UiButton(0, 0, 80, 20, null, null, this::close)
			.label(() -> class_2561.method_43471("gui.cyanotype.close")).silent();
		fixed.add(bApply);
		fixed.add(bClose);
	}

	/**
	 * Each card takes CW+GAP, with the trailing gap added back; a content width of 554 gives
	 * (554-8+10)/110 = 5 columns. The floor of 1 keeps the row division in layout from dividing by
	 * zero.
	 */
	private int cols() { return Math.max(1, (cw() - 8 + GAP) / (CW + GAP)); }

	@Override
	void layout() {
		bClose.method_48229(x + w - 8 - 80, y + h - 30);
		bApply.method_48229(x + w - 8 - 80 - 6 - 100, y + h - 30);
		// Ceiling division: 7 skins in 5 columns gives (7+4)/5 = 2 rows.
		int rows = (skins.length + cols() - 1) / cols();
		// rows start 12px below the content top
		contentHeight = 12 + rows * (CH + 10) + 6;
	}

	private void applySelected() {
		// Re-applying the active skin is skipped, so no sound or pulse plays.
		if (selected == MachineSkin.current()) return;
		MachineSkin.apply(selected);
		Sounds.play(ModRegistry.SKIN_APPLY);
		// Records when and which card was applied, for the fading pulse in drawCard.
		appliedAt = class_156.method_658();
		appliedIdx = selected.ordinal();
	}

	@Override
	void onEnter() { applySelected(); }

	@Override
	boolean keyPressed(int key, int scan, int mods) {
		// 263 = left arrow, 262 = right arrow
		if (key != 263 && key != 262)
			return super.keyPressed(key, scan, mods);
		int n = skins.length;
		// Stepping left adds n-1 so the index never goes negative: with 4 skins at index 0,
		// (0+3)%4 = 3.
		int i = (selected.ordinal() + (key == 262 ? 1 : n - 1)) % n;
		selected = skins[i];
		Sounds.play(ModRegistry.CODEX_TICK, 1.1f, 0.6f);
		return true;
	}

	@Override
	boolean mouseClicked(double mx, final double my, int btn) {
		if (btn == 0 && hovered >= 0) {
			long now = class_156.method_658();
			// lastClickIdx starts at -1, so the first click on any card never counts as a double
			// click.
			boolean dbl = hovered == lastClickIdx && now - lastClick < 350;
			if (skins[hovered] != selected) Sounds.play(ModRegistry.UI_CLICK, 1.25f, 0.7f);
			selected = skins[hovered];
			lastClick = now; lastClickIdx = hovered;
			if (dbl) applySelected();
		}
		// The click is still passed on so the footer buttons receive it.
		return super.mouseClicked(mx, my, btn);
	}

	private int cardX(int i, int cols) {
		// Centres only the columns in use, so 3 skins span 3*100+2*10 = 320 and stay centred
		// however wide the popup is.
		int total = Math.min(cols, skins.length) * CW + (Math.min(cols, skins.length) - 1) * GAP;
		return cx() + (cw() - total) / 2 + (i % cols) * (CW + GAP);
	}

	private int cardY(int i, int cols) {
		return cy() + 12 - scroll + (i / cols) * (CH + 10);
	}

	@Override
	void tick() {
		// renderContent repeats this check so the button is right even between ticks.
		bApply.field_22763 = selected != MachineSkin.current();
	}

	@Override
	void renderContent(class_332 g, int mx, int my, float pt) {
		long now = class_156.method_658();
		// Capped at 0.1 s so a stalled frame cannot jump the hover meters.
		float dt = Math.min(0.1f, (now - lastMs) / 1000f);
		lastMs = now;

		int cols = cols();
		MachineSkin active = MachineSkin.current();
		bApply.field_22763 = selected != active;

		// hover hit-test; tick when a new card becomes hovered
		boolean inContent = mx >= cx() && mx < cx() + cw() && my >= cy() && my < cy() + ch();
		int newHover = -1;
		for (int i = 0; i < skins.length; i++) {
			int x0 = cardX(i, cols), y0 = cardY(i, cols);
			if (inContent && mx >= x0 && mx < x0 + CW && my >= y0 && my < y0 + CH) newHover = i;
		}
		// Pitch rises with card index, so each card ticks at a different note.
		if (newHover >= 0 && newHover != hovered) Sounds.play(ModRegistry.CODEX_TICK, 0.9f + 0.05f * newHover, 0.45f);
		hovered = newHover;

		// ms-based eased meter
		for (int i = 0; i < skins.length; i++)
			hov[i] += ((i == hovered ? 1f : 0f) - hov[i]) * Math.min(1f, dt * 14f);

		int frame = (int) ((now / 50) % MachineSkin.FRAMES); // 64-frame loop, one frame per 50 ms

		// non-hovered first, hovered last (scaled) → draws on top
		for (int pass = 0; pass < 2; pass++) {
			for (int i = 0; i < skins.length; i++) {
				// Pass 0 draws every card except the hovered one; pass 1 draws only the hovered
				// one.
				if ((i == hovered) == (pass == 1))
					drawCard(g, i, cardX(i, cols), cardY(i, cols), frame, now, active);
			}
		}
	}

	private void drawCard(class_332 g, int i, int x0, int y0, int frame, long now, MachineSkin active) {
		// Skips cards wholly outside the content area, with a 12px margin for the scaled card and
		// its brackets.
		if (y0 + CH + 12 < cy() || y0 - 12 > cy() + ch()) return;
		MachineSkin s = skins[i];
		boolean isActive = s == active, isSel = s == selected;
		float h = hov[i];

		// scale the card around its centre by the hover meter
		float sc = 1 + 0.09f * (float) UiFx.ease(h);
		// Pushed here and popped at the end of drawCard, so any early return must come before this
		// push.
		g.method_51448().method_22903();
		g.method_51448().method_46416(x0 + CW / 2f, y0 + CH / 2f, 0);
		g.method_51448().method_22905(sc, sc, 1);
		g.method_51448().method_46416(-CW / 2f, -CH / 2f, 0);

		String plate = (isSel && !isActive) ? "codex_card_done" : "codex_card";
		g.method_52706(ResearchScreen.spr(plate), 0, 0, CW, CH);
		// preview backdrop
		g.method_25296(7, 7, 93, 143, UiFx.ROW_ALT, UiFx.ROW_GRAD);
		g.method_25294(7, 143, 93, 144, UiFx.EDGE);
		if (h > 0.02f) // hover glow
			g.method_25296(7, 7, 93, 143,
				UiFx.withAlpha(UiFx.HOVER_TINT, 0.0), UiFx.withAlpha(UiFx.HOVER_TINT, 0.16 * h));

		// The frame index walks the sheet row by row: frame%COLS across, frame/COLS down.
		final int u = (frame % MachineSkin.COLS) * MachineSkin.FW;
		final int v = (frame / MachineSkin.COLS) * MachineSkin.FH;
		final int px = 11, py = 10; // preview inset within the backdrop
		g.method_25293(s.preview, px, py, MachineSkin.FW, MachineSkin.FH, u, v, MachineSkin.FW, MachineSkin.FH, 624, 1040);

		// centered name and status
		class_2561 name = s.displayName();
		g.method_51439(font, name, (CW - font.method_27525(name)) / 2, 149,
			isSel ? UiFx.CY4 : WHITE, false);
		class_2561 status = isActive ? class_2561.method_43471("gui.cyanotype.skin_active")
			: isSel ? class_2561.method_43471("gui.cyanotype.skin_selected") : class_2561.method_43473();
		if (!status.getString().isEmpty())
			g.method_51439(font, status, (CW - font.method_27525(status)) / 2, 161,
				isActive ? WHITE : UiFx.CY3, false);

		// applied pulse
		long ap = class_156.method_658() - appliedAt;
		// Pulse alpha falls linearly from 0.35 to 0 over 600 ms; at 300 ms it is 0.175.
		if (i == appliedIdx && ap < 600)
			g.method_25294(2, 2, CW - 2, CH - 2, UiFx.withAlpha(0xFFFFFF, 0.35 * (1 - ap / 600.0)));

		// brackets: solid when active, pulsing when selected, faint on hover
		if (isActive) {
			UiFx.brackets(g, -3, -3, CW + 6, CH + 6, 8, WHITE);
			UiFx.brackets(g, -4, -4, CW + 8, CH + 8, 8, UiFx.withAlpha(0xFFFFFF, 0.35));
		} else if (isSel) {
			UiFx.brackets(g, -3, -3, CW + 6, CH + 6, 8, UiFx.CY3);
			UiFx.brackets(g, -4, -4, CW + 8, CH + 8, 8, UiFx.withAlpha(UiFx.HOVER_TINT, 0.35 + 0.25 * UiFx.wave(now, 900.0)));
		} else if (h > 0.05f) {
			UiFx.brackets(g, -2, -2, CW + 4, CH + 4, 6, UiFx.withAlpha(0xFFFFFF, 0.55 * h));
		}

		g.method_51448().method_22909();
	}

	@Override
	void renderFooter(class_332 g, int mx, int my, float pt) {
		var hint = class_2561.method_43471("gui.cyanotype.skin_hint");
		// Wrap width leaves room for the two buttons on the right, never below 60px.
		List<class_5481> lines = font.method_1728(hint, Math.max(60, w - 14 - 200 - 24));
		int yy = y + h - 31;
		// At most two hint lines fit above the bottom edge; extra wrapped lines are dropped.
		for (int k = 0; k < Math.min(2, lines.size()); k++) {
			g.method_51430(font, lines.get(k), x + 14, yy, UiFx.GRAY, false);
			yy += 10;
		}
	}
}
