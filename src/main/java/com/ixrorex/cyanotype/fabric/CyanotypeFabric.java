package com.ixrorex.cyanotype.fabric;

import com.ixrorex.cyanotype.Cyanotype;
import com.ixrorex.cyanotype.api.CyanotypeCapabilities;
import com.ixrorex.cyanotype.registry.ModRegistry;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.transfer.v1.fluid.FluidStorage;
import net.fabricmc.fabric.api.transfer.v1.item.ItemStorage;

/** Fabric entrypoint. */
public final class CyanotypeFabric implements ModInitializer {

  @Override
  public void onInitialize() {
    // Shared init runs first so the registry entries looked up below by get() already exist.
    Cyanotype.init();
    FabricNet.register();
    // expose the machine as item / fluid / source storage (automation reads these)
    ItemStorage.SIDED.registerForBlockEntity((be, dir) -> FabricStorage.items(be), ModRegistry.STATION_BE.get());
    FluidStorage.SIDED.registerForBlockEntity((be, dir) -> FabricStorage.tank(be), ModRegistry.STATION_BE.get());
    // Every side of the station exposes the same sources object, the direction is ignored.
    CyanotypeCapabilities.SOURCE_HANDLER.registerForBlockEntity((be, dir) -> be.sources, ModRegistry.STATION_BE.get());
    // optional integrations when the other mod is present
    FabricCompat.register();
    // Event hooks are registered last, after all lookups are in place.
    FabricCommonEvents.register();
  }
}
