package net.fabricmc.fabric.api.transfer.v1.fluid;

import net.fabricmc.fabric.api.lookup.v1.block.BlockApiLookup;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.minecraft.class_2350;
import net.minecraft.class_2960;

/** Stand-in for Fabric API's FluidStorage: the lookup for fluid storages of blocks, by side. 81000 droplets make a bucket. */
public final class FluidStorage {
    private FluidStorage() {}

    @SuppressWarnings("unchecked")
    public static final BlockApiLookup<Storage<FluidVariant>, class_2350> SIDED = BlockApiLookup.get(
            class_2960.method_60655("fabric", "sided_fluid_storage"),
            (Class<Storage<FluidVariant>>) (Class<?>) Storage.class, class_2350.class);
}
