/*
 * Sets up the Forge side of the mod when Forge constructs it: stores the mod bus and network
 * channel on ForgePlatform, installs the Forge config backend, runs the shared init, then adds
 * capability and event listeners to the mod bus and the Forge game bus.
 */
package com.ixrorex.cyanotype.forge;

import com.ixrorex.cyanotype.ClientConfig;
import com.ixrorex.cyanotype.Cyanotype;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

/** Forge mod entry. Client-only setup is gated on the environment dist so a dedicated
 * server never loads client classes. */
@Mod("cyanotype")
public final class CyanotypeForge {
    public CyanotypeForge(FMLJavaModLoadingContext context) {
        IEventBus modBus = context.getModEventBus();
        // Stored before Cyanotype.init() runs, so the field is already set during init.
        ForgePlatform.modBus = modBus;
        ClientConfig.install(new ForgeClientConfig());
        // SPEC is built from ClientConfig.all() in ForgeClientConfig's static block, which runs
        // when the backend above is created.
        context.registerConfig(ModConfig.Type.CLIENT, ForgeClientConfig.SPEC);
        Cyanotype.init();

        ForgePlatform.channel = ForgeNet.build();
        modBus.addListener(EventPriority.NORMAL, false, RegisterCapabilitiesEvent.class, ForgeCaps::onRegister);
        ForgeCaps.register(MinecraftForge.EVENT_BUS);
        ForgeCommonEvents.register(MinecraftForge.EVENT_BUS);
        if (FMLEnvironment.dist == Dist.CLIENT) {
            ForgeClientEvents.registerModBus(modBus);
            ForgeClientEvents.registerGameBus(MinecraftForge.EVENT_BUS);
        }
    }
}
