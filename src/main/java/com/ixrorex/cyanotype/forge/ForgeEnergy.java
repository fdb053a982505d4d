/*
 * Adapts a MachineEnergy to Forge's energy interface. Receive calls and stored amounts pass
 * straight through, so capacity and simulate behaviour come from MachineEnergy.
 */
package com.ixrorex.cyanotype.forge;

import com.ixrorex.cyanotype.util.MachineEnergy;

import net.minecraftforge.energy.IEnergyStorage;

/** {@link IEnergyStorage} view of {@link MachineEnergy}. Receive-only
 * ({@code extractEnergy} returns 0, {@code canExtract()} false). */
final class ForgeEnergy implements IEnergyStorage {
    /**
     * Holds no state of its own; ForgeCaps creates this wrapper around the station's energy once
     * per provider, on first lookup.
     */
    private final MachineEnergy e;

    ForgeEnergy(MachineEnergy e) {
        this.e = e;
    }

    @Override
    public int receiveEnergy(int toReceive, boolean simulate) {
        return e.receiveEnergy(toReceive, simulate);
    }

    @Override
    public int extractEnergy(int toExtract, boolean simulate) {
        return 0;
    }

    @Override
    public int getEnergyStored() {
        return e.getEnergyStored();
    }

    @Override
    public int getMaxEnergyStored() {
        return e.getMaxEnergyStored();
    }

    @Override
    public boolean canExtract() {
        return false;
    }

    @Override
    public boolean canReceive() {
        // Reports that receiving is possible even when storage is full; the amount actually
        // accepted comes from receiveEnergy.
        return true;
    }
}
