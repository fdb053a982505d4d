package team.reborn.energy.api;

import net.fabricmc.fabric.api.lookup.v1.block.BlockApiLookup;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;
import net.minecraft.class_2350;
import net.minecraft.class_2960;

/** Stand-in for Team Reborn Energy's EnergyStorage: an energy buffer found through a block API lookup. */
public interface EnergyStorage {
    /** Energy storages of blocks, queried with the side. */
    BlockApiLookup<EnergyStorage, class_2350> SIDED =
            BlockApiLookup.get(class_2960.method_60655("team_reborn_energy", "sided_energy"), EnergyStorage.class, class_2350.class);

    /**
     * Abstract here; the library's default returns true.
     */
    boolean supportsExtraction();

    /** Inserts up to maxAmount in the transaction; returns what was inserted. */
    long insert(long maxAmount, TransactionContext transaction);

    /** Extracts up to maxAmount in the transaction; returns what was extracted. */
    long extract(long maxAmount, TransactionContext transaction);

    long getAmount();

    long getCapacity();
}
