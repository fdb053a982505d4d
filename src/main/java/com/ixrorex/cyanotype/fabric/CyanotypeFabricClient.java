/*
 * Sets up the client side once at startup. It installs the file-backed config backend and
 * registers the packet handlers and the two gameplay key bindings. It binds the station menu type
 * to a factory that builds a ResearchScreen, and the station and barrier block entity types to
 * their renderers. It then registers the reload listeners and the client event hooks.
 */
package com.ixrorex.cyanotype.fabric;

import com.ixrorex.cyanotype.ClientConfig;
import com.ixrorex.cyanotype.client.BarrierGateRenderer;
import com.ixrorex.cyanotype.client.Keys;
import com.ixrorex.cyanotype.client.ResearchScreen;
import com.ixrorex.cyanotype.client.ResearchStationRenderer;
import com.ixrorex.cyanotype.registry.ModRegistry;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_3929;
import net.minecraft.class_5616;

public final class CyanotypeFabricClient implements ClientModInitializer {

  @Override
  public void onInitializeClient() {
    ClientConfig.install(new FabricClientConfig());
    FabricClientNet.registerHandlers();
    // gameplay keys
    KeyBindingHelper.registerKeyBinding(Keys.OPEN_PORTABLE);
    KeyBindingHelper.registerKeyBinding(Keys.LINK_ITEM);
    class_3929.method_17542(ModRegistry.STATION_MENU.get(),
        (menu, inv, title) -> new ResearchScreen(menu, inv, title));
    // Both renderer factories ignore the context argument and build a fresh renderer each time
    // they are called.
    class_5616.method_32144(ModRegistry.STATION_BE.get(), ctx -> new ResearchStationRenderer());
    class_5616.method_32144(ModRegistry.BARRIER_BE.get(), ctx -> new BarrierGateRenderer());
    FabricReloadListeners.register();
    FabricClientEvents.register();
  }
}
