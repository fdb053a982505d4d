/*
 * Only block capabilities for items, fluids and energy, plus one item capability, unlike
 * NeoForge's class, which also has entity capabilities and more.
 */
package net.neoforged.neoforge.capabilities;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;

/** Stand-in for NeoForge's Capabilities: the item, fluid and energy capabilities. */
public final class Capabilities {
    private Capabilities() {
    }

    public static final class ItemHandler {
        public static final BlockCapability<IItemHandler, net.minecraft.core.Direction> BLOCK = BlockCapability.createSided(id("item_handler"), IItemHandler.class);
        public static final ItemCapability<IItemHandler, Void> ITEM = ItemCapability.createVoid(id("item_handler"), IItemHandler.class);
    }

    public static final class FluidHandler {
        public static final BlockCapability<IFluidHandler, net.minecraft.core.Direction> BLOCK = BlockCapability.createSided(id("fluid_handler"), IFluidHandler.class);
    }

    public static final class EnergyStorage {
        public static final BlockCapability<IEnergyStorage, net.minecraft.core.Direction> BLOCK = BlockCapability.createSided(id("energy"), IEnergyStorage.class);
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.method_60655("neoforge", path);
    }
}
