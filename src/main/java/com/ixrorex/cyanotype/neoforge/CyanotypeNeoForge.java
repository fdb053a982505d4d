/*
 * NeoForge entry point for the cyanotype mod: it wires the client config, runs the shared
 * Cyanotype.init, and adds the network, capability and common game listeners.
 */
package com.ixrorex.cyanotype.neoforge;

import com.ixrorex.cyanotype.ClientConfig;
import com.ixrorex.cyanotype.Cyanotype;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;

@Mod("cyanotype")
public final class CyanotypeNeoForge {

    public CyanotypeNeoForge(IEventBus modBus, ModContainer container) {
        // Stored before Cyanotype.init and the registrations below run.
        NeoForgePlatform.modBus = modBus;

        ClientConfig.install(new NeoClientConfig());
        container.registerConfig(ModConfig.Type.CLIENT, NeoClientConfig.SPEC);

        Cyanotype.init();

        modBus.addListener(NeoNet::onRegister);
        modBus.addListener(NeoCaps::onCaps);

        NeoCommonEvents.register(NeoForge.EVENT_BUS);

        // Client-only listeners are added only on the physical client, so a dedicated server never
        // calls into NeoClientEvents.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            NeoClientEvents.registerModBus(modBus);
            NeoClientEvents.registerGameBus(NeoForge.EVENT_BUS);
        }
    }
}
