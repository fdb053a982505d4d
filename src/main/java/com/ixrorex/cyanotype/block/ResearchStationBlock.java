/*
 * Defines the research station block. It creates a ResearchStationBE for its position and returns
 * the server or client ticker according to the level's side flag. When the bucketFill setting
 * allows it, a use with a held stack goes to Platform.interactFluid; otherwise the server opens
 * the station menu through Platform. When the block is replaced by a different block, the block
 * entity's input, feed and output stacks are spawned as items before the superclass's removal
 * runs.
 */
package com.ixrorex.cyanotype.block;

import com.ixrorex.cyanotype.data.ServerSettings;
import com.ixrorex.cyanotype.platform.Platform;
import com.mojang.serialization.MapCodec;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2237;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2680;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_5558;
import net.minecraft.class_9062;

/** The research station: opens its menu, takes fluids from held containers, ticks its block entity. */
public class ResearchStationBlock extends class_2237 {
	/**
	 * The codec builds the block from its properties with the constructor and is returned by
	 * method_53969.
	 */
	public static final MapCodec<ResearchStationBlock> CODEC = method_54094(ResearchStationBlock::new);

	public ResearchStationBlock(class_4970.class_2251 props) {
		super(props);
	}

	@Override
	protected MapCodec<? extends class_2237> method_53969() {
		return CODEC;
	}

	@Override
	public class_2586 method_10123(class_2338 pos, class_2680 state) {
		return new ResearchStationBE(pos, state);
	}

	/** Server and client tickers of the station's own block entity. */
	@Override
	@SuppressWarnings("unchecked")
	public <T extends class_2586> class_5558<T> method_31645(class_1937 level, class_2680 state, class_2591<T> type) {
		// Picks clientTick when the level's side flag is set, and serverTick otherwise.
		class_5558<ResearchStationBE> t = level.field_9236 ? ResearchStationBE::clientTick : ResearchStationBE::serverTick;
		// The cast goes through Object because the ticker is typed for ResearchStationBE; this
		// relies on method_10123 always creating a ResearchStationBE.
		return (class_5558<T>) (Object) t;
	}

	/** While buckets may fill the station, a held fluid container is emptied into or filled from it before the menu opens. */
	@Override
	protected class_9062 method_55765(class_1799 stack, class_2680 state, class_1937 level, class_2338 pos,
		class_1657 player, class_1268 hand, class_3965 hit) {
		// Platform.interactFluid is checked last, so it is only tried when the setting is on, the
		// stack is not empty and a station entity exists; only its true result leads to the
		// side-based result.
		if (ServerSettings.bucketFill && !stack.method_7960() && level.method_8321(pos) instanceof ResearchStationBE be
			&& Platform.interactFluid(player, hand, be))
			return class_9062.method_55644(level.field_9236);
		return class_9062.field_47731;
	}

	@Override
	protected class_1269 method_55766(class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_3965 hit) {
		// The menu opens only on the server, only for a server player and only when the station
		// entity exists; the returned result depends only on the side flag.
		if (!level.field_9236 && player instanceof class_3222 sp && level.method_8321(pos) instanceof ResearchStationBE be)
			Platform.openMenu(sp, be, pos);
		return class_1269.method_29236(level.field_9236);
	}

	/** Removing the station drops its input, feed and output contents. */
	@Override
	protected void method_9536(class_2680 state, class_1937 level, class_2338 pos, class_2680 newState, boolean moved) {
		// Contents drop only when the new state belongs to a different block, so a state change of
		// the station itself keeps them; from the inventory, only slot 0 is dropped.
		if (!state.method_27852(newState.method_26204()) && level.method_8321(pos) instanceof ResearchStationBE be) {
			drop(level, pos, be.getInventory().method_5438(0));
			for (int i = 0; i < be.feed.getSlots(); i++) drop(level, pos, be.feed.getStackInSlot(i));
			for (int i = 0; i < be.out.getSlots(); i++) drop(level, pos, be.out.getStackInSlot(i));
		}
		super.method_9536(state, level, pos, newState, moved);
	}

	private static void drop(class_1937 level, class_2338 pos, class_1799 stack) {
		// Empty stacks are skipped; each other stack is copied and spawned at the centre of the
		// block (plus 0.5 on each axis).
		if (!stack.method_7960())
			level.method_8649(new class_1542(level, pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5, stack.method_7972()));
	}
}
