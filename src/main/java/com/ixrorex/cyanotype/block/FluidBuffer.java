/*
 * Holds a research station's fluids as a list of ResFluid entries, one per distinct
 * fluid-and-components pair when filled through fill. fill and drain change amounts in place and
 * call the owner's markSync; list, first and restore work with copies, so outside code never
 * shares entries. write, read and readLegacy move the list to and from tags.
 */
package com.ixrorex.cyanotype.block;

import com.ixrorex.cyanotype.data.MachineRes;
import com.ixrorex.cyanotype.util.ResFluid;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_7225;

public final class FluidBuffer {
	private final ResearchStationBE owner;
	private final List<ResFluid> fluids = new ArrayList<>();

	FluidBuffer(ResearchStationBE owner) {
		this.owner = owner;
	}

	public List<ResFluid> list() {
		List<ResFluid> out = new ArrayList<>(fluids.size());
		for (ResFluid f : fluids)
			out.add(f.copy());
		return out;
	}

	public int total() {
		int n = 0;
		for (ResFluid f : fluids)
			n += f.getAmount();
		return n;
	}

	public ResFluid first() {
		return fluids.isEmpty() ? ResFluid.EMPTY : fluids.get(0).copy();
	}

	public int amountMatching(String pattern) {
		int n = 0;
		for (ResFluid f : fluids)
			if (MachineRes.fluidMatches(pattern, f))
				n += f.getAmount();
		return n;
	}

	/** Merges by (fluid, component) identity. */
	public int fill(ResFluid res, boolean simulate) {
		if (res.isEmpty() || owner.method_10997() == null || owner.method_10997().field_9236)
			return 0;

		// Accepts at most the room MachineRes reports: with 300 room and 1000 offered, 300 is
		// returned, and simulate returns that amount without storing anything.
		int room = MachineRes.roomFluid(owner, res);
		int take = Math.min(room, res.getAmount());
		if (take <= 0)
			return 0;

		if (!simulate) {
			boolean merged = false;
			for (ResFluid f : fluids)
				if (ResFluid.isSameFluidSameComponents(f, res)) {
					// Only the first matching entry grows; a new entry is a copy of res, so the
					// caller's object is never stored.
					f.grow(take);
					merged = true;
					break;
				}
			if (!merged)
				fluids.add(res.copyWithAmount(take));

			owner.markSync();
		}
		return take;
	}

	public int drain(String pattern, int mb) {
		int left = mb;
		// Takes from matching entries in list order: entries of 200 and 500 drained for 300 end at
		// 0 and 400, the emptied entry is removed, and 300 is returned.
		for (int i = 0; i < fluids.size() && left > 0; i++) {
			ResFluid f = fluids.get(i);
			if (MachineRes.fluidMatches(pattern, f)) {
				int t = Math.min(left, f.getAmount());
				f.shrink(t);
				left -= t;
			}
		}
		fluids.removeIf(ResFluid::isEmpty);
		if (left != mb)
			owner.markSync();
		return mb - left;
	}

	public void removeFluid(ResFluid f) {
		fluids.removeIf(x -> ResFluid.isSameFluidSameComponents(x, f));
		owner.markSync();
	}

	public void restore(List<ResFluid> snapshot) {
		fluids.clear();
		for (ResFluid f : snapshot)
			fluids.add(f.copy());
		owner.markSync();
	}

	public void clear() {
		fluids.clear();
		owner.markSync();
	}

	class_2499 write(class_7225.class_7874 reg) {
		class_2499 l = new class_2499();
		for (ResFluid f : fluids)
			l.add(f.save(reg));
		return l;
	}

	void read(class_7225.class_7874 reg, class_2499 l) {
		fluids.clear();
		for (int i = 0; i < l.size(); i++) {
			ResFluid f = ResFluid.parse(reg, l.method_10534(i)).orElse(ResFluid.EMPTY);
			if (!f.isEmpty())
				fluids.add(f);
		}
	}

	void readLegacy(class_7225.class_7874 reg, class_2487 tank) {
		fluids.clear();
		ResFluid f = ResFluid.parseOptional(reg, tank);
		if (!f.isEmpty())
			fluids.add(f);
	}
}
