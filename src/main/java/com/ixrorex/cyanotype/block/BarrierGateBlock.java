/*
 * Barrier gate block that creates a BarrierGateBE and derives both of its entity-dependent shapes
 * from that entity's canPass, so blocked entities meet a full block. A player who passes the admin
 * check (method_5687(2) or method_7337) sets the id by using a field_8448 stack with the
 * field_49631 component on the gate, or reads the id and mob flag with an empty stack while
 * method_5715 is true. method_9567 with such a component on the stack also sets the id.
 */
package com.ixrorex.cyanotype.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_1268;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2237;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2464;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_3726;
import net.minecraft.class_3727;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_9062;
import net.minecraft.class_9334;

import org.jetbrains.annotations.Nullable;

/** Gate block that is solid except for entities its block entity lets pass. */
public class BarrierGateBlock extends class_2237 {
	public static final MapCodec<BarrierGateBlock> CODEC = method_54094(BarrierGateBlock::new);

	public BarrierGateBlock(class_4970.class_2251 props) {
		super(props);
	}

	@Override
	protected MapCodec<? extends class_2237> method_53969() {
		return CODEC;
	}

	@Override
	public class_2586 method_10123(class_2338 pos, class_2680 state) {
		return new BarrierGateBE(pos, state);
	}

	@Override
	protected class_2464 method_9604(class_2680 state) {
		return class_2464.field_11455;
	}

	/** Entities that may pass get an empty outline; everyone else a full block. */
	@Override
	protected class_265 method_9549(class_2680 state, class_1922 level, class_2338 pos, class_3726 ctx) {
		// Empty for any entity canPass allows, including creative or spectator players and, with
		// allowMobs on, non-player entities.
		if (ctx instanceof class_3727 ec && level.method_8321(pos) instanceof BarrierGateBE be
			&& be.canPass(ec.method_32480(), level))
			return class_259.method_1073();
		return class_259.method_1077();
	}

	@Override
	protected class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 ctx) {
		// Unlike the shape above, creative and spectator players are excluded here and get the
		// full block, as do non-player entities even with allowMobs on; only other players that
		// canPass get the empty shape.
		if (ctx instanceof class_3727 ec && ec.method_32480() instanceof class_1657 p
			&& !(p.method_7337() || p.method_7325()) && level.method_8321(pos) instanceof BarrierGateBE be
			&& be.canPass(p, level))
			return class_259.method_1073();
		return class_259.method_1077();
	}

	@Override
	protected class_265 method_9571(class_2680 state, class_1922 level, class_2338 pos) {
		return class_259.method_1073(); // no cave-culling of the world behind it
	}

	@Override
	protected boolean method_9522(class_2680 state, class_2680 adjacent, class_2350 dir) {
		// True only against another block of this same block.
		return adjacent.method_27852(this);
	}

	@Override
	protected float method_9575(class_2680 state, class_1922 level, class_2338 pos) {
		return 1.0F;
	}

	@Override
	protected boolean method_9579(class_2680 state, class_1922 level, class_2338 pos) {
		return true;
	}

	@Override
	public void method_9567(class_1937 level, class_2338 pos, class_2680 state, @Nullable class_1309 placer, class_1799 stack) {
		super.method_9567(level, pos, state, placer, stack);
		// Runs only when field_9236 is unset and the stack has the field_49631 component; an id
		// that cleans to empty leaves the block entity as it was, and the mob flag is kept.
		if (!level.field_9236 && stack.method_57826(class_9334.field_49631))
			if (level.method_8321(pos) instanceof BarrierGateBE be) {
				String id = BarrierGateBE.cleanId(stack.method_7964().getString());
				if (!id.isEmpty())
					be.set(id, be.allowMobs());
			}
	}

	@Override
	protected class_9062 method_55765(class_1799 stack, class_2680 state, class_1937 level, class_2338 pos,
		class_1657 player, class_1268 hand, class_3965 hit) {
		if (!(level.method_8321(pos) instanceof BarrierGateBE be))
			return class_9062.field_47731;

		// Non-admins get field_47731 before any stack is checked.
		boolean admin = player.method_5687(2) || player.method_7337();
		if (!admin)
			return class_9062.field_47731;

		if (stack.method_31574(class_1802.field_8448) && stack.method_57826(class_9334.field_49631)) {
			if (!level.field_9236) {
				// Unlike method_9567, an id that cleans to empty is stored here, clearing the
				// barrier; the mob flag is carried over, and "-" marks a missing id in the
				// message.
				String id = BarrierGateBE.cleanId(stack.method_7964().getString());
				be.set(id, be.allowMobs());
				player.method_7353(
					class_2561.method_43469("message.cyanotype.barrier_id", id.isEmpty() ? "-" : id), true);
			}
			// Both sides return the same result; only the side with field_9236 unset changes data
			// and sends the message.
			return class_9062.method_55644(level.field_9236);
		}
		if (stack.method_7960() && player.method_5715()) {
			if (!level.field_9236)
				player.method_7353(class_2561.method_43469("message.cyanotype.barrier_info",
					be.barrierId().isEmpty() ? "-" : be.barrierId(),
					class_2561.method_43471(be.allowMobs() ? "gui.cyanotype.on" : "gui.cyanotype.off")), true);
			return class_9062.method_55644(level.field_9236);
		}
		return class_9062.field_47731;
	}
}
