/*
 * Stores energy up to a fixed capacity and accepts at most maxReceive per call. Energy can only be
 * received, never extracted.
 */
package com.ixrorex.cyanotype.util;

import net.minecraft.class_3532;

/** Tiny insert-only energy store. */
public class MachineEnergy {
    protected int energy;
    protected final int capacity, maxReceive;

    public MachineEnergy(int capacity, int maxReceive) {
        this.capacity = capacity;
        this.maxReceive = maxReceive;
    }

    public int receiveEnergy(int toReceive, boolean simulate) {
        // The free room is clamped to between 0 and min(maxReceive, toReceive). With capacity
        // 1000, energy 900, maxReceive 200 and toReceive 500, the room of 100 is accepted.
        int received = class_3532.method_15340(capacity - energy, 0, Math.min(maxReceive, toReceive));
        if (!simulate) energy += received;
        return received;
    }

    public int getEnergyStored() {
        return Math.min(energy, capacity);
    }

    public int getMaxEnergyStored() {
        return capacity;
    }

    public boolean canReceive() {
        return true;
    }

    public boolean canExtract() {
        return false;
    }
}
