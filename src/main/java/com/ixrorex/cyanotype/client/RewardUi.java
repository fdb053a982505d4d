package com.ixrorex.cyanotype.client;

import com.ixrorex.cyanotype.data.CurrencyDefs;
import com.ixrorex.cyanotype.data.ItemCost;
import com.ixrorex.cyanotype.data.Reward;
import com.ixrorex.cyanotype.data.RewardTable;
import com.ixrorex.cyanotype.registry.ModRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_156;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_332;

/**
 * Shared presentation for {@link Reward}s.
 */
final class RewardUi {
	private RewardUi() {}

	/** Draws the icon a reward reads as; currencies use their own sprite. */
	static void drawIcon(class_332 g, Reward r, int x, int y) {
		if (r.kind == Reward.Kind.CURRENCY) {
			CurrencyDefs.Def d = CurrencyDefs.get(r.arg(0));
			if (d != null) {
				// Currency rewards with a known definition draw their own sprite and skip the item
				// icon; an unknown currency id falls through to the generic currency item.
				g.method_52706(ResearchScreen.spr("cur16_" + d.icon()), x, y, 16, 16);
				return;
			}
		}
		g.method_51427(icon(r), x, y);
	}

	static class_1799 icon(Reward r) {
		return switch (r.kind) {
			// A blank item id shows a barrier stack, so an unconfigured item reward still draws
			// something.
			case ITEM -> new ItemCost(r.arg(0).isBlank() ? "minecraft:barrier" : r.arg(0), 1)
					.displayStack(class_156.method_658());
			default -> kindIcon(r.kind);
		};
	}

	static class_1799 kindIcon(Reward.Kind k) {
		// The switch names every kind, so a new Reward.Kind will not compile here until it is
		// given an icon.
		return new class_1799(switch (k) {
			case ITEM -> class_1802.field_8106;
			case XP_LEVELS, XP_POINTS -> class_1802.field_8287;
			case MESSAGE -> class_1802.field_8674;
			case COMMAND -> class_1802.field_8866;
			case ADVANCEMENT -> class_1802.field_8361;
			case TOAST -> class_1802.field_16315;
			case TITLE -> class_1802.field_8788;
			case SOUND -> class_1802.field_8643;
			case EFFECT -> class_1802.field_8574;
			case LOOT_TABLE -> class_1802.field_16307;
			case STAGE -> class_1802.field_8448;
			case RECIPE -> class_1802.field_8465;
			case TABLE -> class_1802.field_8466;
			case FUNCTION -> class_1802.field_8468;
			case CHOICE -> class_1802.field_8239;
			case CURRENCY -> class_1802.field_8397;
			case OPEN_BARRIER -> ModRegistry.BARRIER_ITEM.get();
			case SUMMON -> class_1802.field_8441;
			case ATTRIBUTE -> class_1802.field_8463;
			case WHEEL -> class_1802.field_38747;
		});
	}

	static class_2561 kindName(Reward.Kind k) { return class_2561.method_43471("reward.cyanotype." + k.id); }

	static class_2561 kindDesc(Reward.Kind k) { return class_2561.method_43471("reward.cyanotype." + k.id + ".desc"); }

	/** The display name of a reward table, falling back to its id. */
	static String tableName(String id) {
		RewardTable t = ClientData.TABLES.get(id.trim());
		// Both the lookup and the fallback use the trimmed id; a table with an empty name shows
		// its own id.
		return t == null ? id.trim() : t.name.isEmpty() ? t.id : t.name;
	}

	/** One-line label for a reward. Container rewards show how many entries they hold. */
	static class_2561 label(Reward r) {
		return switch (r.kind) {
			// Counts below 1, including a missing count, display as 1x.
			case ITEM -> class_2561.method_43470(Math.max(1, r.argInt(1, 1)) + "x ")
					.method_10852(new ItemCost(r.arg(0), 1).displayName());
			case XP_LEVELS -> class_2561.method_43469("gui.cyanotype.reward_levels", r.argInt(0, 0));
			case XP_POINTS -> class_2561.method_43469("gui.cyanotype.reward_points", r.argInt(0, 0));
			// Formatting codes such as &a or &l are stripped so the quoted text reads plainly.
			case MESSAGE -> class_2561.method_43470("\u201c" + r.arg(0).replaceAll("(?i)&[0-9a-fk-or]", "") + "\u201d");
			case COMMAND -> class_2561.method_43470("> " + r.arg(0));
			case TABLE -> class_2561.method_43469("reward.cyanotype.table.label", tableName(r.arg(0)));
			case CHOICE -> class_2561.method_43469("reward.cyanotype.choice.label", r.children.size());
			case CURRENCY -> {
				CurrencyDefs.Def d = CurrencyDefs.get(r.arg(0));
				// Non-negative amounts get an explicit plus sign, so 5 reads "+5" and -3 reads
				// "-3".
				yield class_2561.method_43470((r.argInt(1, 0) >= 0 ? "+" : "") + r.argInt(1, 0)
						+ " " + (d == null ? r.arg(0) : d.name()));
			}
			case WHEEL -> class_2561.method_43469("reward.cyanotype.wheel.label", r.children.size());
			default -> class_2561.method_43469(
					"reward.cyanotype." + r.kind.id + ".label", r.arg(0), r.arg(1), r.arg(2));
		};
	}

	/**
	 * Whether a reward is listed for players. {@code COMMAND}, {@code FUNCTION}, {@code STAGE},
	 * {@code SOUND} and {@code SUMMON} rewards are not.
	 */
	static boolean playerVisible(Reward r) {
		return r.kind != Reward.Kind.COMMAND && r.kind != Reward.Kind.FUNCTION && r.kind != Reward.Kind.STAGE
				&& r.kind != Reward.Kind.SOUND && r.kind != Reward.Kind.SUMMON;
	}

	private static String pct(double v) {
		// Whole values print without decimals and others with one, in the root locale so the
		// decimal mark is always a dot: 25.0 gives "25%", 33.333 gives "33.3%".
		return (v == Math.rint(v) ? String.valueOf((long) v) : String.format(Locale.ROOT, "%.1f", v)) + "%";
	}

	/**
	 * What a {@link Reward.Kind#TABLE} draws: its mode and a probability column per entry. Under
	 * {@code ONE} that column is the entry's share of the total weight; under {@code EACH} it is the
	 * entry's weight as a percentage. Rows that aren't player-visible are hidden unless {@code dev};
	 * at most 10 rows are listed.
	 */
	static List<class_2561> tableLines(String id, boolean dev) {
		List<class_2561> out = new ArrayList<>();
		RewardTable t = ClientData.TABLES.get(id.trim());
		if (t == null) {
			out.add(class_2561.method_43471("reward.cyanotype.table.missing"));
			return out;
		}
		out.add(class_2561.method_43471("reward.cyanotype.table.mode." + t.mode.id));
		double sum = 0;
		// Negative weights count as zero in the total, so they cannot shrink the other entries'
		// shares.
		for (Reward e : t.entries) sum += Math.max(0, e.weight);

		int shown = 0;
		for (Reward e : t.entries) {
			if (!dev && !playerVisible(e)) continue;
			// The counter only grows for rows that pass the visibility filter; the eleventh
			// visible row becomes an ellipsis and the loop stops.
			if (shown++ >= 10) {
				out.add(class_2561.method_43470("\u2026"));
				break;
			}

			String pre = switch (t.mode) {
				case ALL -> "";
				case EACH -> pct(e.weight) + "  ";
				// With weights 1 and 3 the shares read 25% and 75%; when the total is zero no
				// percentage is shown, which avoids dividing by zero.
				case ONE -> sum <= 0 ? "" : pct(e.weight * 100.0 / sum) + "  ";
			};
			out.add(class_2561.method_43470("\u2022 " + pre).method_10852(label(e)));
		}
		return out;
	}
}
