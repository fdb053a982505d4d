package net.minecraftforge.energy;

/** Stand-in for Forge's IEnergyStorage: a Forge Energy buffer. */
public interface IEnergyStorage {
    int receiveEnergy(int toReceive, boolean simulate);

    int extractEnergy(int toExtract, boolean simulate);

    int getEnergyStored();

    int getMaxEnergyStored();

    boolean canExtract();

    boolean canReceive();
}
