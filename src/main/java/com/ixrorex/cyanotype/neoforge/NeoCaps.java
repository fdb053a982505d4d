/*
 * Attaches the station's item, fluid, energy and Source handlers to the station block entity type
 * when NeoForge collects block capabilities, then lets the optional Botania and Mekanism bridges
 * add theirs.
 */
package com.ixrorex.cyanotype.neoforge;

import com.ixrorex.cyanotype.api.CyanotypeCapabilities;
import com.ixrorex.cyanotype.compat.BotaniaManaBridge;
import com.ixrorex.cyanotype.compat.MekanismChemicalBridge;
import com.ixrorex.cyanotype.registry.ModRegistry;

import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

/** NeoForge capabilities exposed by the research station. */
final class NeoCaps {

    private NeoCaps() {}

    static void onCaps(RegisterCapabilitiesEvent e) {
        // The side argument is ignored, so every face gives the same handler; items come from
        // feedFace, fluids from tankFace, and each energy query wraps be.energy in a new
        // NeoEnergy.
        e.registerBlockEntity(Capabilities.ItemHandler.BLOCK, ModRegistry.STATION_BE.get(),
                (be, side) -> NeoItemHandlers.expose(be.feedFace));

        e.registerBlockEntity(Capabilities.FluidHandler.BLOCK, ModRegistry.STATION_BE.get(),
                (be, side) -> NeoFluids.expose(be.tankFace));

        e.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, ModRegistry.STATION_BE.get(),
                (be, side) -> new NeoEnergy(be.energy));

        // Every side exposes the station's Source handler.
        e.registerBlockEntity(com.ixrorex.cyanotype.api.CyanotypeCapabilities.SOURCE_HANDLER,
                ModRegistry.STATION_BE.get(), (be, side) -> be.sources);

        // These hook only when their mod is loaded.
        BotaniaManaBridge.register(e);
        // Each bridge catches its own failures, so a broken hook does not undo the registrations
        // above.
        MekanismChemicalBridge.register(e);
    }
}
