package com.ixrorex.cyanotype.compat;

import com.ixrorex.cyanotype.registry.ModRegistry;
import com.ixrorex.cyanotype.util.ManaProxy;
import com.mojang.logging.LogUtils;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

/**
 * Botania mana as an input for Sources. A Source opts in by using the adapter
 * {@code botania_mana}.
 *
 * <p>Only hooked when Botania is loaded. Botania's {@code ManaReceiver} block
 * capability is looked up by reflection and exposed on the station, so a Mana
 * Spreader can send mana into it.
 */
public final class BotaniaManaBridge {

    public static final String ADAPTER = "botania_mana";

    private BotaniaManaBridge() {}

    public static void register(RegisterCapabilitiesEvent e) {
        // Without Botania loaded nothing is registered, so the station exposes no mana receiver
        // capability at all.
        if (!ModList.get().isLoaded("botania")) return;
        try {
            // Looked up by name so this class loads and runs without Botania on the classpath; a
            // missing class lands in the catch below.
            Class<?> receiver = Class.forName("vazkii.botania.api.mana.ManaReceiver");
            BlockCapability<Object, Direction> cap = BlockCapability.create(
                    ResourceLocation.parse("botania:mana_receiver"), (Class<Object>) receiver, Direction.class);
            e.registerBlockEntity(cap, ModRegistry.STATION_BE.get(),
                    (be, side) -> ManaProxy.proxy(receiver, be));
            LogUtils.getLogger().info("Cyanotype Research: Botania found, the machine accepts mana from spreaders (Source with adapter '{}').", ADAPTER);
        } catch (Throwable t) {
            LogUtils.getLogger().warn("Cyanotype Research: could not hook the Botania mana receiver (the rest works): {}", t.toString());
        }
    }

    /** Is any mapped Source currently wanting Botania mana as an input? */
    public static boolean wanted() { return ManaProxy.wanted(); }
}
