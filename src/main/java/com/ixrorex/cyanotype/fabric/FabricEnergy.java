package com.ixrorex.cyanotype.fabric;

import com.ixrorex.cyanotype.block.ResearchStationBE;
import com.ixrorex.cyanotype.registry.ModRegistry;

import net.fabricmc.fabric.api.transfer.v1.storage.StoragePreconditions;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;
import net.fabricmc.fabric.api.transfer.v1.transaction.base.SnapshotParticipant;

import team.reborn.energy.api.EnergyStorage;

/**
 * Bridges the machine to Team Reborn Energy: a transactional, insert-only view over the
 * station's {@link ResearchStationBE.StationEnergy}.
 */
final class FabricEnergy extends SnapshotParticipant<Integer> implements EnergyStorage {

  private final ResearchStationBE.StationEnergy energy;

  FabricEnergy(ResearchStationBE be) {
    this.energy = be.energy;
  }

  /** Registered on all sides of the machine. */
  static void register() {
    EnergyStorage.SIDED.registerForBlockEntity((be, dir) -> new FabricEnergy(be), ModRegistry.STATION_BE.get());
  }

  @Override
  public boolean supportsExtraction() {
    // Extraction is never offered, so extract always returns 0.
    return false; // consumer machine, transfer nodes must not try to drain it
  }

  @Override
  public long insert(long maxAmount, TransactionContext transaction) {
    StoragePreconditions.notNegative(maxAmount);
    // A simulated receive sizes the accept first; amounts above Integer.MAX_VALUE are capped
    // before the int cast.
    int r = energy.receiveEnergy((int) Math.min(maxAmount, Integer.MAX_VALUE), true); // probe, no side effect
    if (r <= 0) return 0;
    // The snapshot must be taken before mutating, so a rollback restores the pre-insert energy
    // level.
    updateSnapshots(transaction); // restore point for a rolled back transaction
    // Inserts only the probed amount, which the simulation reported as acceptable.
    return energy.receiveEnergy(r, false); // real accept
  }

  @Override
  public long extract(long maxAmount, TransactionContext transaction) {
    return 0; // nothing to take out of a consumer
  }

  @Override
  public long getAmount() {
    return energy.getEnergyStored();
  }

  @Override
  public long getCapacity() {
    return energy.getMaxEnergyStored();
  }

  @Override
  protected Integer createSnapshot() {
    return energy.getEnergyStored();
  }

  @Override
  protected void readSnapshot(Integer snapshot) {
    // Writes the stored amount back directly on rollback, bypassing receiveEnergy.
    energy.set(snapshot);
  }
}
