/*
 * Block entity behind a barrier gate: stores a cleaned barrier id and a flag for non-player
 * entities, persists both in its tag, and answers canPass, which checks ProgressData for server
 * players and ClientData otherwise.
 */
package com.ixrorex.cyanotype.block;

import com.ixrorex.cyanotype.client.ClientData;
import com.ixrorex.cyanotype.data.ProgressData;
import com.ixrorex.cyanotype.registry.ModRegistry;

import java.util.Locale;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1922;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_2596;
import net.minecraft.class_2602;
import net.minecraft.class_2622;
import net.minecraft.class_2680;
import net.minecraft.class_3222;
import net.minecraft.class_7225;

import org.jetbrains.annotations.Nullable;

/** Holds the gate's barrier id and mob flag. */
public class BarrierGateBE extends class_2586 {
	public static final int MAX_ID = 48;

	private String barrierId = "";
	private boolean allowMobs = false;

	public BarrierGateBE(class_2338 pos, class_2680 state) {
		super(ModRegistry.BARRIER_BE.get(), pos, state);
	}

	public String barrierId() {
		return barrierId;
	}

	public boolean allowMobs() {
		return allowMobs;
	}

	/**
	 * Trims, lowercases, replaces every character outside a-z, 0-9 and _ . : / - with an
	 * underscore, then cuts to MAX_ID; "  Gate One! " becomes "gate_one_", and null becomes empty.
	 */
	public static String cleanId(String s) {
		if (s == null)
			return "";
		String c = s.trim().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_.:/-]", "_");
		return c.length() > MAX_ID ? c.substring(0, MAX_ID) : c;
	}

	public void set(String id, boolean mobs) {
		// Both set and loading pass through cleanId, so barrierId always holds cleaned text.
		this.barrierId = cleanId(id);
		this.allowMobs = mobs;
		method_5431();
		if (field_11863 != null)
			field_11863.method_8413(field_11867, method_11010(), method_11010(), 3);
	}

	@Override
	protected void method_11007(class_2487 tag, class_7225.class_7874 reg) {
		super.method_11007(tag, reg);
		tag.method_10582("barrier_id", barrierId);
		// The flag is written only when true, so a false flag leaves no key in the tag.
		if (allowMobs)
			tag.method_10556("allow_mobs", true);
	}

	@Override
	protected void method_11014(class_2487 tag, class_7225.class_7874 reg) {
		super.method_11014(tag, reg);
		this.barrierId = cleanId(tag.method_10558("barrier_id"));
		this.allowMobs = tag.method_10577("allow_mobs");
	}

	@Override
	public class_2487 method_16887(class_7225.class_7874 reg) {
		return method_38244(reg);
	}

	@Nullable
	@Override
	public class_2596<class_2602> method_38235() {
		return class_2622.method_38585(this);
	}

	/**
	 * Creative and spectator players always pass; other players need the barrier
	 * opened (server progress, or the client's synced state); non-players need allowMobs.
	 */
	public boolean canPass(@Nullable class_1297 e, class_1922 getter) {
		if (e == null)
			return false;

		if (e instanceof class_1657 p) {
			if (p.method_7337() || p.method_7325())
				return true;
			// An empty id blocks every non-creative, non-spectator player, even when mobs may
			// pass.
			if (barrierId.isEmpty())
				return false;
			if (p instanceof class_3222 sp)
				return ProgressData.get(sp.method_5682()).barrierOpen(sp.method_5667(), barrierId);

			// Players that are not server players pass only on a level whose field_9236 flag is
			// set, using ClientData's view of open barriers.
			return field_11863 != null && field_11863.field_9236 && ClientData.barrierOpen(barrierId);
		}

		return allowMobs;
	}

	public static boolean isMobLike(class_1297 e) {
		return e instanceof class_1309;
	}
}
