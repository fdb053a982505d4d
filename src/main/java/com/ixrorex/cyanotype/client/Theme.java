/*
 * Reads every theme.json the resource manager lists, flattens each JSON object into dotted keys
 * and merges them into one map where a later pack replaces an earlier key, then bind copies typed
 * values from that map into UiFx fields and this class's static fields. The readers col, cols, num
 * and bool return the caller's default when a key is absent and warn when it is present but
 * unusable; col, num and bool first follow @-references through raw. load swaps in the new map
 * before calling bind, and bind ends by calling ResearchScreen.applyTheme.
 */
package com.ixrorex.cyanotype.client;

import com.ixrorex.cyanotype.Cyanotype;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.BufferedReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2960;
import net.minecraft.class_3298;
import net.minecraft.class_3300;
import net.minecraft.class_4013;

import org.slf4j.Logger;

/**
 * Data-driven surface theme. Everything that paints Cyanotype's interface reads
 * its values here instead of hard-coding them, so a resource pack restyles the
 * whole interface by overriding one file: theme.json.
 *
 * Multiple packs compose down to individual keys, in resource-pack order (a
 * later pack overrides). Anything missing from the file falls back to the
 * built-in theme, so a pack only needs to state what it changes. Colors accept
 * {@code #rrggbb}, {@code #aarrggbb}, the same digits with a {@code 0x} prefix
 * or bare, or ARGB ints.
 *
 * The JSON is optional and organized into palette, lines, halo, nodes, ambient,
 * popup, header, button, bars, codex and celebration sections. Keys starting
 * with {@code _} are skipped and can be used for documentation.
 *
 * Values are read forgivingly: one wrong value never discards the rest of the
 * file. A dangling {@code @section.key} reference falls back to the built-in
 * default of the key that uses it, and a broken JSON file in one pack keeps all
 * other packs' values.
 */
public final class Theme implements class_4013 {
	private static final Logger LOG = LogUtils.getLogger();

	/**
	 * Location that load asks the resource manager for; it gets one resource per pack that
	 * supplies this file.
	 */
	static final class_2960 FILE = Cyanotype.id("theme.json");

	/** All entries of all packs, flattened under their dotted key paths. */
	private static Map<String, JsonElement> flat = new HashMap<>();
	/**
	 * Count of unusable values seen during the current load. load resets it, warn increments it,
	 * and load logs one summary from it after bind.
	 */
	private static int warnings;

	/**
	 * Interface callback that receives a resource manager and rebuilds the whole theme through
	 * load.
	 */
	public void method_14491(class_3300 resourceManager) {
		load(resourceManager);
	}

	/**
	 * Parses into a fresh map and assigns it to flat only after every pack is read, so the readers
	 * never see a half-built map. If listing the resources throws, flat becomes empty and bind
	 * falls back to every default.
	 */
	static void load(class_3300 resourceManager) {
		Map<String, JsonElement> merged = new HashMap<>();
		// Reset before bind runs so the summary counts only this load.
		warnings = 0;
		try {
			// Resource packs in pack order: later packs overwrite earlier keys.
			List<class_3298> stack = resourceManager.method_14489(FILE);
			for (class_3298 resource : stack) {
				// try-with-resources closes each reader even when parsing throws.
				try (BufferedReader in = resource.method_43039()) {
					JsonElement root = JsonParser.parseReader(in);
					// A root that is not an object, such as an array, adds nothing and is not
					// counted as a warning.
					if (root.isJsonObject())
						flatten("", root.getAsJsonObject(), merged);
				} catch (Exception e) {
					// Isolate: one broken pack must not take down the theme.
					LOG.warn("theme.json from pack '{}' is invalid and was skipped: {}",
							resource.method_14480(), e.toString());
				}
			}
		} catch (Exception e) {
			// The listing itself failed: keep the built-in theme.
			LOG.warn("Could not read theme.json, using the built-in theme: {}", e.toString());
		}
		// Replaces the previous map entirely, so keys from a pack that is no longer listed stop
		// applying.
		flat = merged;
		// bind must come after the swap because every reader looks values up in flat.
		bind();
		// Only the total is logged here; warn already printed details for the first five.
		if (warnings > 0)
			LOG.warn("theme.json: {} value(s) were invalid or unknown and use the default instead", warnings);
	}

	/** Keys starting with '_' are skipped at every nesting level. */
	private static void flatten(String prefix, JsonObject object, Map<String, JsonElement> out) {
		for (Map.Entry<String, JsonElement> e : object.entrySet()) {
			String k = e.getKey();
			if (k.startsWith("_"))
				continue;
			// Example: {"halo":{"ready":"#2FE4FF"}} is stored under halo.ready. At top level the
			// prefix is empty, so no leading dot is added.
			String key = prefix.isEmpty() ? k : prefix + "." + k;
			// Nested objects recurse. Arrays and primitives are stored whole, which is why cols
			// receives a JsonArray. A later pack writing the same dotted key replaces the earlier
			// value through put.
			if (e.getValue().isJsonObject())
				flatten(key, e.getValue().getAsJsonObject(), out);
			else
				out.put(key, e.getValue());
		}
	}

	/** Follows {@code "@section.key"} reference strings to their value, at most 8 hops. */
	private static JsonElement raw(String key) {
		// Each hop looks up the text after '@'. For example, lines.ready = "@palette.accent_2"
		// returns the element stored under palette.accent_2. A missing target makes e null, so
		// col, num and bool return their default without a warning. A chain that still points at
		// an @ string after 8 hops, as in a cycle, returns that string, which the typed readers
		// then reject with a warning.
		JsonElement e = flat.get(key);
		for (int i = 0; i < 8 && e != null && e.isJsonPrimitive()
				&& e.getAsJsonPrimitive().isString()
				&& e.getAsString().startsWith("@"); i++)
			e = flat.get(e.getAsString().substring(1));
		return e;
	}

	/**
	 * Returns null for anything it cannot read and leaves the warning to its caller.
	 */
	private static Integer parseColor(JsonElement e) {
		if (e == null || !e.isJsonPrimitive())
			return null;
		try {
			// A JSON number is used directly as the ARGB int, with no alpha added. For example,
			// 16777215 is 0x00FFFFFF and keeps zero alpha.
			if (e.getAsJsonPrimitive().isNumber())
				return e.getAsInt();
			String s = e.getAsString().trim();
			// At most one prefix is stripped: "#" or "0x" in either case. Bare digits pass through
			// unchanged.
			if (s.startsWith("#"))
				s = s.substring(1);
			else if (s.startsWith("0x") || s.startsWith("0X"))
				s = s.substring(2);
			// Six digits get opaque alpha. "#2FE4FF" parses to 0x2FE4FF, and ORing with 0xFF000000
			// gives 0xFF2FE4FF.
			if (s.length() == 6)
				return 0xFF000000 | (int) Long.parseLong(s, 16);
			// Parsed as a long because digits above 7FFFFFFF would overflow Integer.parseInt. The
			// cast keeps the low 32 bits, so "CC2FE4FF" becomes 0xCC2FE4FF, a negative int.
			if (s.length() == 8)
				return (int) Long.parseLong(s, 16); // full AARRGGBB
			// Any other length, such as three-digit shorthand or seven digits, is rejected.
			return null;
		} catch (RuntimeException ex) {
			return null; // NumberFormatException and friends
		}
	}

	/**
	 * An absent key or a dangling reference returns def silently. A value that is present but
	 * unparseable, including an array, warns and returns def.
	 */
	static int col(String key, int def) {
		JsonElement e = raw(key);
		if (e == null)
			return def;
		Integer v = parseColor(e);
		if (v == null) {
			warn(key);
			return def;
		}
		return v;
	}

	/**
	 * Reads flat directly instead of through raw, so an @ reference standing in for the whole
	 * array is not followed and counts as invalid.
	 */
	static int[] cols(String key, int[] def) {
		JsonElement e = flat.get(key);
		if (e == null)
			return def;
		// An empty array is rejected rather than producing a zero-length palette.
		if (!e.isJsonArray() || e.getAsJsonArray().isEmpty()) {
			warn(key);
			return def;
		}
		JsonArray a = e.getAsJsonArray();
		int[] out = new int[a.size()];
		for (int i = 0; i < out.length; i++) {
			Integer v = parseColor(a.get(i));
			// One bad element discards the whole array and returns def, so a partly valid list
			// never yields a shorter palette.
			if (v == null) {
				warn(key);
				return def;
			}
			out[i] = v;
		}
		return out;
	}

	/**
	 * Accepts only JSON numbers. A numeric string such as "0.5" is rejected with a warning, and so
	 * are NaN and infinities.
	 */
	static double num(String key, double def) {
		JsonElement e = raw(key);
		if (e == null)
			return def;
		try {
			if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber()) {
				double v = e.getAsDouble();
				if (!Double.isNaN(v) && !Double.isInfinite(v))
					return v;
			}
		} catch (RuntimeException ex) {
			// fall through to the warning below
		}
		warn(key);
		return def;
	}

	/**
	 * Clamps after reading, so an out-of-range value is pinned without a warning. For example,
	 * num(key, 10, 1, 40) with 55 in the file returns 40, and the default itself is clamped the
	 * same way.
	 */
	static double num(String key, double def, double min, double max) {
		return Math.max(min, Math.min(max, num(key, def)));
	}

	/**
	 * Only JSON true and false count; the string "true" or the number 1 warns and returns def.
	 */
	static boolean bool(String key, boolean def) {
		JsonElement e = raw(key);
		if (e == null)
			return def;
		if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isBoolean())
			return e.getAsBoolean();
		warn(key);
		return def;
	}

	/**
	 * The counter increments on every call but logs only while its previous value is below five.
	 * The sixth and later invalid keys show up only in load's summary.
	 */
	private static void warn(String key) {
		if (warnings++ < 5)
			LOG.warn("theme.json: invalid value for '{}', using the default", key);
	}

	// --------------------------------------------------------------------
	// Fallbacks: the built-in theme. They apply when theme.json is absent,
	// incomplete or invalid.
	// --------------------------------------------------------------------

	static double POPUP_DIM = 0.75;
	static double POPUP_VIGNETTE = 0.35;
	static double POPUP_GLOW = 0.22;
	static double POPUP_POP_MS = 170;
	static double POPUP_SCALE_FROM = 0.94;
	static boolean POPUP_SCAN = true;

	static boolean HEADER_UPPER = true;
	static boolean HEADER_LEDS = true;
	static double HEADER_GLOW = 0.18;
	static double HEADER_RUN_MS = 2600;

	/**
	 * The initializers here match the defaults bind passes for the same keys, so the interface has
	 * these values before the first load.
	 */
	static int BAR_SEGMENT = 8;
	static double BAR_SEGMENT_ALPHA = 0.33;
	static double BAR_SHIMMER_MS = 2200;
	static double BAR_SHIMMER_ALPHA = 0.345;
	static double SLIM_SHIMMER_MS = 2600;
	static double SLIM_SHIMMER_ALPHA = 0.31;
	static boolean BAR_SHIMMER = true;

	static double BTN_GLOW = 0.30;
	static double BTN_SHINE_ALPHA = 0.16;
	static double BTN_SHINE_MS = 900;
	static boolean BTN_SHINE = true;

	static boolean FRAME_LIGHT = true;
	static boolean SCAN_LINE = true;
	static int FRAME_LIGHT_LEN = 34;
	static int PARTICLES = 26;
	static int SCAN_HEIGHT = 10;
	static double FRAME_LIGHT_MS = 9000;
	static double LED_MS = 700;
	static double PARTICLE_ALPHA_MIN = 0.10;
	static double PARTICLE_ALPHA_RANGE = 0.22;
	static double SCAN_ALPHA = 0.035;
	static double SCAN_MS = 7000;

	static double PULSE_SPEED = 0.07;
	static double PULSE_GLOW = 0.16;
	static int PULSE_TAIL = 10;
	static int PULSE_MAX = 60;

	static boolean HALO = true;
	static int HALO_MAX_NODES = 160;
	static int HALO_EXTRA = 13;
	static double HALO_MIN_ZOOM = 0.5;
	static double HALO_READY = 0.45;
	static double HALO_READY_PULSE = 0.25;
	static double HALO_DONE = 0.4;
	static double HALO_MASTER = 0.55;

	static double NODE_HOLD_GROW = 0.28;
	static double NODE_HOLD_SHAKE = 2.2;
	static double NODE_BOUNCE = 0.38;
	static double NODE_BOUNCE_MS = 520;
	static double NODE_WAVE_GROW = 0.42;
	static double FLASH_MS = 2200;
	static int ITEM_BUDGET = 140;
	static double ITEM_MIN_ZOOM = 0.55;
	static double CODEX_CASCADE_MS = 45;
	static double CODEX_FILL_MS = 700;
	static boolean CODEX_SPARKLES = true;
	static double CELEB_SCALE = 1.0;

	/** Connector lines by connection state. */
	static int LINE_LOCKED = UiFx.N3;
	static int LINE_AVAILABLE = UiFx.LINE_WHITE;
	/**
	 * -1 is 0xFFFFFFFF as an ARGB int, and bind passes the same -1 as this key's default.
	 */
	static int LINE_AVAILABLE_GLOW = -1;
	static int LINE_READY = UiFx.CY2;
	static int LINE_READY_GLOW = UiFx.CY4;
	static int LINE_DONE = UiFx.GREEN;
	static int LINE_DONE_GLOW = UiFx.GREEN_HI;
	static int LINE_MASTER = UiFx.PU2;
	static int LINE_MASTER_GLOW = UiFx.PU_HI;
	static int LINE_WAVE = UiFx.PU2;
	static int LINE_WAVE_GLOW = UiFx.PU_HI;
	/** Halo rings per node state. */
	static int HALO_C_READY = UiFx.CY3;
	static int HALO_C_DONE = UiFx.GREEN;
	static int HALO_C_MASTER = UiFx.PU3;
	/** Node selection, hover and search-flash colors. */
	static int SELECT = UiFx.CY3;
	static int SELECT_MARCH = UiFx.CY4;
	static int HOVER_BRACKET = -1;
	static int FLASH = -1;
	/** Veils over locked and undiscovered nodes. */
	static int LOCK_SHADE = 0xAA050816;
	static int MASK_SHADE = 0xEE050816;
	/** Locked slot outline and box selection. */
	static int LOCK_OUTLINE = 0xAAFF4F6A;
	static int MARQUEE_FILL = 0x331FC4E4;
	static int MARQUEE_EDGE = 0xCC2FE4FF;
	/** Ambience colors. */
	static int LED_ON_A = UiFx.CY3;
	static int LED_ON_B = UiFx.GREEN;
	static int LED_OFF = UiFx.EDGE_DIM;
	static int FRAME_HEAD = UiFx.SPARK_HI;
	static int FRAME_TAIL = UiFx.CY3;
	static int PARTICLE_A = UiFx.CY4;
	static int PARTICLE_B = UiFx.CY3;
	static int SCAN = UiFx.CY3;
	static int BTN_GLOW_C = UiFx.CY3;
	/** Popup backdrop/vignette + open-scan color. */
	static int POPUP_BACKDROP = 0xFF030610;
	static int POPUP_VIGNETTE_C = 0xFF000000;
	static int POPUP_GLOW_C = UiFx.CY3;
	static int POPUP_SCAN_C = UiFx.CY4;
	/** Header colors. */
	static int HEADER_GLOW_C = UiFx.CY3;
	static int HEADER_HIGHLIGHT = UiFx.CY4;
	static int HEADER_LINE = UiFx.CY1;
	/**
	 * bind replaces both arrays with new ones, so code that keeps an earlier reference keeps the
	 * old colors.
	 */
	static int[] CONFETTI_TREE = {0xFF9FF6FF, 0xFF4FE0F0, 0xFF22B4CC, 0xFFFFFFFF, 0xFFF0594A, 0xFFFFC13D};
	static int[] CONFETTI_CODEX = {0xFFE4D6FF, 0xFFA982F5, 0xFF7A4FD6, 0xFFD9C6FF, 0xFF9FF6FF, 0xFFF0594A, 0xFFFFFFFF};

	/**
	 * Copies the loaded values into the palette and theme fields, falling back
	 * to the built-in defaults for every key that is missing or invalid.
	 */
	static void bind() {
		// Neutrals
		UiFx.OUT = col("palette.outline", 0xFF02040B);
		UiFx.N0 = col("palette.surface_0", 0xFF070B1A);
		UiFx.N1 = col("palette.surface_1", 0xFF0E1838);
		UiFx.N2 = col("palette.surface_2", 0xFF111C47);
		UiFx.N3 = col("palette.surface_3", 0xFF1C3C7E);
		UiFx.PANEL = col("palette.panel", 0xFF0A1128);

		// Accent scale
		UiFx.CY0 = col("palette.accent_0", 0xFF073746);
		UiFx.CY1 = col("palette.accent_1", 0xFF0E6F8C);
		UiFx.CY2 = col("palette.accent_2", 0xFF1FC4E4);
		UiFx.CY3 = col("palette.accent_3", 0xFF2FE4FF);
		UiFx.CY4 = col("palette.accent_4", 0xFF9FF6FF);
		UiFx.CY_DIM = col("palette.accent_dim", 0xFF11A8C9);
		UiFx.CY_SHADE = col("palette.accent_shade", 0xFF0A6A86);

		// Violet scale
		UiFx.PU0 = col("palette.violet_0", 0xFF1A0C40);
		UiFx.PU1 = col("palette.violet_1", 0xFF35187F);
		UiFx.PU2 = col("palette.violet_2", 0xFF6A3FE0);
		UiFx.PU3 = col("palette.violet_3", 0xFF8A5CFF);
		UiFx.PU_HI = col("palette.violet_hi", 0xFFF3EAFF);
		UiFx.PU_TINT = col("palette.violet_tint", 0xFFA982F5);
		UiFx.PU_SOFT = col("palette.violet_soft", 0xFFD9C6FF);
		UiFx.PU_SOFT2 = col("palette.violet_text", 0xFFC9AEFF);

		// Accents
		UiFx.GOLD = col("palette.gold", 0xFFFFC531);
		UiFx.GOLD_HI = col("palette.gold_hi", 0xFFFFE98A);
		UiFx.AMBER = col("palette.amber", 0xFFC98A0F);
		UiFx.RED = col("palette.danger", 0xFFFF4F6A);
		UiFx.DANGER_SOFT = col("palette.danger_soft", 0xFFFF9CB4);
		UiFx.BAD = col("palette.danger_dark", 0xFFC21F45);
		UiFx.GREEN = col("palette.success", 0xFF25E39A);
		UiFx.GREEN_HI = col("palette.success_hi", 0xFFA6FFD8);
		UiFx.GREEN_DIM = col("palette.success_dim", 0xFF0F8A5E);

		// Text
		UiFx.LINE_WHITE = col("palette.text", 0xFFDCE8FF);
		UiFx.TEXT_SOFT = col("palette.text_soft", 0xFFB9C8EE);
		UiFx.GRAY = col("palette.text_muted", 0xFF9FB0D8);
		UiFx.DIM = col("palette.text_dim", 0xFF6A7CAE);
		UiFx.DISABLED = col("palette.text_disabled", 0xFF4A5A80);
		UiFx.ON_ACTIVE = col("palette.text_on_active", 0xFF03222B);
		UiFx.MYSTERY = col("palette.mystery", 0xFF8EA6E0);
		UiFx.HOVER_TINT = col("palette.hover_tint", 0xFF4FE0F0);

		// Sparkle soft tints
		UiFx.SPARK_HI = col("palette.spark", 0xFFEAFFFF);
		UiFx.SPARK_CY = col("palette.spark_soft", 0xFFBFF6FF);
		UiFx.SPARK_PU = col("palette.spark_violet", 0xFFE4D6FF);

		// Rows, edges and dividers
		UiFx.ROW = col("palette.row", 0xFF0F1A3E);
		UiFx.ROW_HOVER = col("palette.row_hover", 0xFF1B3A7C);
		UiFx.ROW_ALT = col("palette.row_dark", 0xFF0B1230);
		UiFx.ROW_GRAD = col("palette.row_gradient", 0xFF12275A);
		UiFx.EDGE = col("palette.edge", 0xFF2A4A9A);
		UiFx.EDGE_DIM = col("palette.edge_dim", 0xFF27428F);
		UiFx.DIVIDER = col("palette.divider", 0xFF18326E);

		// Viewport
		UiFx.VOID = col("palette.void", 0xFF050816);
		UiFx.VOID_TOP = col("palette.viewport_top", 0xFF0A1330);
		UiFx.VOID_BOT = col("palette.viewport_bottom", 0xFF060914);
		UiFx.GRID_MAJOR = col("palette.grid_major", 0xFF2A5AB0);
		UiFx.GRID_MINOR = col("palette.grid_minor", 0xFF1A2C62);
		UiFx.AXIS = col("palette.axis", 0xFF16306A);

		// Header
		UiFx.HEADER_TOP = col("palette.header_top", 0xFF14214F);
		UiFx.HEADER_BOT = col("palette.header_bottom", 0xFF0A1230);
		UiFx.HEADER_TEXT = col("palette.header_text", 0xFFE6FFFF);

		// Bars, toggles and links
		UiFx.BAR_TIP = col("palette.bar_tip", 0xFFE8FDFF);
		UiFx.TG_HOT = col("palette.toggle_hover", 0xFF7E9BE8);
		UiFx.TG_OFF = col("palette.toggle_off", 0xFF5878D0);
		UiFx.TG_DOT = col("palette.toggle_dot", 0xFF3A5FD0);
		UiFx.TG_TRACK = col("palette.toggle_track", 0xFF1A2A66);
		UiFx.LINK_GLOW = col("palette.link_glow", 0xFFFFB0BC);
		UiFx.LINK_BAD = col("palette.link_invalid", 0xFF8A3040);
		UiFx.LINK_BAD_GLOW = col("palette.link_invalid_glow", 0xFFB06070);

		// Rebuild the color ramps once the palette is bound
		UiFx.rebuildRamps();

		// These defaults read UiFx fields assigned above, so the palette must be bound first. A
		// pack that changes only palette.surface_3 therefore also changes lines.locked unless that
		// key is set itself.
		LINE_LOCKED = col("lines.locked", UiFx.N3);
		LINE_AVAILABLE = col("lines.available", UiFx.LINE_WHITE);
		// With no key, the result is -1, the same value the field starts with.
		LINE_AVAILABLE_GLOW = col("lines.available_glow", -1);
		LINE_READY = col("lines.ready", UiFx.CY2);
		LINE_READY_GLOW = col("lines.ready_glow", UiFx.CY4);
		LINE_DONE = col("lines.done", UiFx.GREEN);
		LINE_DONE_GLOW = col("lines.done_glow", UiFx.GREEN_HI);
		LINE_MASTER = col("lines.master", UiFx.PU2);
		LINE_MASTER_GLOW = col("lines.master_glow", UiFx.PU_HI);
		LINE_WAVE = col("lines.wave", UiFx.PU2);
		LINE_WAVE_GLOW = col("lines.wave_glow", UiFx.PU_HI);
		// Bounds 0 to 2: a file speed of 3 becomes 2, and a negative speed becomes 0.
		PULSE_SPEED = num("lines.pulse.speed", 0.07, 0, 2);
		// The cast comes after clamping and truncates. A tail of 12.7 becomes 12, and 0.5 is first
		// raised to 1.
		PULSE_TAIL = (int) num("lines.pulse.tail", 10, 1, 40);
		PULSE_GLOW = num("lines.pulse.glow_alpha", 0.16, 0, 1);
		// A max_per_frame of 0 is allowed by the clamp's lower bound.
		PULSE_MAX = (int) num("lines.pulse.max_per_frame", 60, 0, 1000);

		HALO = bool("halo.enabled", true);
		HALO_C_READY = col("halo.ready", UiFx.CY3);
		HALO_C_DONE = col("halo.done", UiFx.GREEN);
		HALO_C_MASTER = col("halo.master", UiFx.PU3);
		HALO_READY = num("halo.ready_opacity", 0.45, 0, 1);
		HALO_READY_PULSE = num("halo.ready_pulse", 0.25, 0, 1);
		HALO_DONE = num("halo.done_opacity", 0.4, 0, 1);
		HALO_MASTER = num("halo.master_opacity", 0.55, 0, 1);
		HALO_EXTRA = (int) num("halo.radius_extra", 13, 0, 80);
		// The upper bound of 5000 also keeps the int cast well inside int range.
		HALO_MAX_NODES = (int) num("halo.max_nodes", 160, 0, 5000);
		HALO_MIN_ZOOM = num("halo.min_zoom", 0.5, 0, 3);

		SELECT = col("nodes.selection", UiFx.CY3);
		SELECT_MARCH = col("nodes.selection_march", UiFx.CY4);
		HOVER_BRACKET = col("nodes.hover_brackets", -1);
		FLASH = col("nodes.search_flash", -1);
		// Unlike the 0..1 alphas, durations have a positive floor. For example, a search_flash_ms
		// of 50 becomes 200.
		FLASH_MS = num("nodes.search_flash_ms", 2200, 200, 20000);
		LOCK_SHADE = col("nodes.locked_shade", 0xAA050816);
		MASK_SHADE = col("nodes.undiscovered_shade", 0xEE050816);
		NODE_HOLD_GROW = num("nodes.hold_grow", 0.28, 0, 2);
		NODE_HOLD_SHAKE = num("nodes.hold_shake", 2.2, 0, 20);
		NODE_BOUNCE = num("nodes.bounce", 0.38, 0, 2);
		// bounce_ms is clamped to 50..5000, so a 0 in the file gives 50.
		NODE_BOUNCE_MS = num("nodes.bounce_ms", 520, 50, 5000);
		NODE_WAVE_GROW = num("nodes.wave_grow", 0.42, 0, 2);
		ITEM_BUDGET = (int) num("nodes.max_item_icons", 140, 0, 2000);
		ITEM_MIN_ZOOM = num("nodes.item_min_zoom", 0.55, 0, 3);

		FRAME_LIGHT = bool("ambient.frame_light.enabled", true);
		// Both the length and the period are clamped before use. A length of 1 becomes 2, and
		// 500000 ms becomes 120000.
		FRAME_LIGHT_LEN = (int) num("ambient.frame_light.length", 34, 2, 400);
		FRAME_LIGHT_MS = num("ambient.frame_light.period_ms", 9000, 500, 120000);
		// SPARK_HI was just bound from palette.spark, so changing that palette key also moves this
		// default.
		FRAME_HEAD = col("ambient.frame_light.head", UiFx.SPARK_HI);
		FRAME_TAIL = col("ambient.frame_light.tail", UiFx.CY3);
		LED_MS = num("ambient.corner_leds.period_ms", 700, 100, 20000);
		LED_ON_A = col("ambient.corner_leds.on_a", UiFx.CY3);
		LED_ON_B = col("ambient.corner_leds.on_b", UiFx.GREEN);
		LED_OFF = col("ambient.corner_leds.off", UiFx.EDGE_DIM);
		// count is truncated by the cast after clamping to 0..300; 26.9 gives 26.
		PARTICLES = (int) num("ambient.particles.count", 26, 0, 300);
		PARTICLE_ALPHA_MIN = num("ambient.particles.alpha_min", 0.10, 0, 1);
		PARTICLE_ALPHA_RANGE = num("ambient.particles.alpha_range", 0.22, 0, 1);
		PARTICLE_A = col("ambient.particles.color_bright", UiFx.CY4);
		PARTICLE_B = col("ambient.particles.color", UiFx.CY3);
		SCAN_LINE = bool("ambient.scan_line.enabled", true);
		SCAN = col("ambient.scan_line.color", UiFx.CY3);
		SCAN_ALPHA = num("ambient.scan_line.alpha", 0.035, 0, 1);
		SCAN_MS = num("ambient.scan_line.period_ms", 7000, 500, 120000);
		SCAN_HEIGHT = (int) num("ambient.scan_line.height", 10, 1, 100);

		// These literal defaults carry their own alpha bytes, 0x33 and 0xCC, so a six-digit
		// override becomes fully opaque.
		MARQUEE_FILL = col("ambient.box_select.fill", 0x331FC4E4);
		MARQUEE_EDGE = col("ambient.box_select.edge", 0xCC2FE4FF);
		LOCK_OUTLINE = col("ambient.locked_slot_outline", 0xAAFF4F6A);

		POPUP_DIM = num("popup.backdrop_alpha", 0.75, 0, 1);
		POPUP_BACKDROP = col("popup.backdrop", 0xFF030610);
		POPUP_VIGNETTE = num("popup.vignette_alpha", 0.35, 0, 1);
		POPUP_VIGNETTE_C = col("popup.vignette", 0xFF000000);
		POPUP_GLOW = num("popup.glow_alpha", 0.22, 0, 1);
		POPUP_GLOW_C = col("popup.glow", UiFx.CY3);
		POPUP_POP_MS = num("popup.open_ms", 170, 1, 3000);
		// The lower bound is 0.3 rather than 0, so an open_scale of 0.1 in the file gives 0.3.
		POPUP_SCALE_FROM = num("popup.open_scale", 0.94, 0.3, 1);
		POPUP_SCAN = bool("popup.open_scan_line", true);
		POPUP_SCAN_C = col("popup.open_scan_line_color", UiFx.CY4);

		HEADER_UPPER = bool("header.uppercase", true);
		HEADER_GLOW = num("header.glow_alpha", 0.18, 0, 1);
		HEADER_GLOW_C = col("header.glow", UiFx.CY3);
		HEADER_RUN_MS = num("header.highlight_period_ms", 2600, 200, 60000);
		HEADER_HIGHLIGHT = col("header.highlight", UiFx.CY4);
		HEADER_LINE = col("header.underline", UiFx.CY1);
		HEADER_LEDS = bool("header.leds", true);

		BTN_GLOW = num("button.hover_glow", 0.30, 0, 1);
		BTN_GLOW_C = col("button.glow", UiFx.CY3);
		BTN_SHINE = bool("button.shine", true);
		BTN_SHINE_ALPHA = num("button.shine_alpha", 0.16, 0, 1);
		BTN_SHINE_MS = num("button.shine_period_ms", 900, 100, 20000);

		// Clamped to 2..64 and then truncated, so 8.9 gives 8 and 1 gives 2.
		BAR_SEGMENT = (int) num("bars.segment_px", 8, 2, 64);
		BAR_SEGMENT_ALPHA = num("bars.segment_alpha", 0.33, 0, 1);
		BAR_SHIMMER = bool("bars.shimmer", true);
		BAR_SHIMMER_MS = num("bars.shimmer_period_ms", 2200, 200, 60000);
		BAR_SHIMMER_ALPHA = num("bars.shimmer_alpha", 0.345, 0, 1);
		SLIM_SHIMMER_MS = num("bars.slim_shimmer_period_ms", 2600, 200, 60000);
		SLIM_SHIMMER_ALPHA = num("bars.slim_shimmer_alpha", 0.31, 0, 1);

		CODEX_CASCADE_MS = num("codex.card_cascade_ms", 45, 0, 500);
		CODEX_FILL_MS = num("codex.bar_fill_ms", 700, 1, 10000);
		CODEX_SPARKLES = bool("codex.sparkles", true);

		// A fresh default array is built on each bind, so the returned default is never shared
		// with an earlier load.
		CONFETTI_TREE = cols("celebration.confetti_tree",
				new int[]{0xFF9FF6FF, 0xFF4FE0F0, 0xFF22B4CC, 0xFFFFFFFF, 0xFFF0594A, 0xFFFFC13D});
		CONFETTI_CODEX = cols("celebration.confetti_codex",
				new int[]{0xFFE4D6FF, 0xFFA982F5, 0xFF7A4FD6, 0xFFD9C6FF,
						0xFF9FF6FF, 0xFFF0594A, 0xFFFFFFFF});
		// celebration.amount is clamped to 0..5; a value of 0 is kept as it is.
		CELEB_SCALE = num("celebration.amount", 1.0, 0, 5);

		// Let the research screen pick up the freshly bound values.
		ResearchScreen.applyTheme();
	}
}
