/*
 * Exposes a MachineEnergy buffer through the NeoForge energy capability. Receiving and the stored
 * and maximum values are passed straight through, while extraction always yields nothing.
 */
package com.ixrorex.cyanotype.neoforge;

import com.ixrorex.cyanotype.util.MachineEnergy;

import net.neoforged.neoforge.energy.IEnergyStorage;

/**
 * Adapts a {@link MachineEnergy} buffer to the NeoForge energy capability. Insert-only: extraction
 * always yields nothing.
 */
final class NeoEnergy implements IEnergyStorage {
    private final MachineEnergy energy;

    NeoEnergy(MachineEnergy energy) {
        this.energy = energy;
    }

    @Override
    public int receiveEnergy(int toReceive, boolean simulate) {
        // Both the amount and the simulate flag are passed through unchanged, so the result is
        // exactly what the buffer accepts.
        return energy.receiveEnergy(toReceive, simulate);
    }

    @Override
    public int extractEnergy(int toExtract, boolean simulate) {
        // Extraction always returns 0 and canExtract reports false, so the capability cannot pull
        // energy out of the machine.
        return 0;
    }

    @Override
    public int getEnergyStored() {
        return energy.getEnergyStored();
    }

    @Override
    public int getMaxEnergyStored() {
        return energy.getMaxEnergyStored();
    }

    @Override
    public boolean canExtract() {
        return false;
    }

    @Override
    public boolean canReceive() {
        return true;
    }
}
