/*
 * Hooks the research station into two optional mods at startup, each only when the Fabric loader
 * reports that mod as loaded. Team Reborn Energy registration is delegated to FabricEnergy.
 * Botania's mana receiver interface is loaded by reflection and served by a ManaProxy wrapping the
 * station block entity. Each hook catches Throwable and logs a warning, so a failed hook leaves
 * startup and the other hook running.
 */
package com.ixrorex.cyanotype.fabric;

import com.ixrorex.cyanotype.block.ResearchStationBE;
import com.ixrorex.cyanotype.registry.ModRegistry;
import com.ixrorex.cyanotype.util.ManaProxy;
import com.mojang.logging.LogUtils;

import net.fabricmc.fabric.api.lookup.v1.block.BlockApiLookup;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2350;
import net.minecraft.class_2960;

final class FabricCompat {

  private FabricCompat() {}

  static void register() {
    if (FabricLoader.getInstance().isModLoaded("team_reborn_energy")) {
      try {
        FabricEnergy.register();
        LogUtils.getLogger().info("Cyanotype Research: Team Reborn Energy found, the machine accepts energy.");
      } catch (Throwable t) { // degrade, do not kill startup
        LogUtils.getLogger().warn("Cyanotype Research: could not hook Team Reborn Energy (the rest works): {}", t.toString());
      }
    }
    if (FabricLoader.getInstance().isModLoaded("botania")) {
      botania();
    }
  }

  /**
   * Exposes the machine as a Botania mana receiver through the block API lookup. The receiver
   * interface is only resolved reflectively at runtime.
   */
  @SuppressWarnings("unchecked")
  private static void botania() {
    try {
      // Throws ClassNotFoundException if the interface is absent, which the catch below turns into
      // a warning.
      Class<?> receiver = Class.forName("vazkii.botania.api.mana.ManaReceiver");
      // Raw types are used because the receiver type is known only at runtime as Class<?>; the id
      // and classes have to match Botania's own lookup so that its queries reach this
      // registration.
      BlockApiLookup lookup = BlockApiLookup.get(
          class_2960.method_60654("botania:mana_receiver"), (Class) receiver, class_2350.class);
      // Builds a new proxy on every lookup and assumes the block entity is a ResearchStationBE.
      lookup.registerForBlockEntity((be, dir) -> ManaProxy.proxy(receiver, (ResearchStationBE) be),
          ModRegistry.STATION_BE.get());
      LogUtils.getLogger().info("Cyanotype Research: Botania found, the machine accepts mana from spreaders (Source with adapter '{}').",
          "botania_mana");
    } catch (Throwable t) { // degrade, never break startup
      LogUtils.getLogger().warn("Cyanotype Research: could not hook the Botania mana receiver (the rest works): {}", t.toString());
    }
  }
}
