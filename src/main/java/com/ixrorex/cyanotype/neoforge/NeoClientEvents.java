/*
 * Connects the mod's client code to NeoForge's client events: registerModBus adds the screen,
 * renderer, reload-listener, shader, key-mapping and item-decoration registrations, and
 * registerGameBus forwards logout, tick, tooltip, screen and key events to ClientEvents and Keys.
 * Both are called only on the physical client by CyanotypeNeoForge.
 */
package com.ixrorex.cyanotype.neoforge;

import com.ixrorex.cyanotype.client.BarrierGateRenderer;
import com.ixrorex.cyanotype.client.BgShaders;
import com.ixrorex.cyanotype.client.ClientEvents;
import com.ixrorex.cyanotype.client.Keys;
import com.ixrorex.cyanotype.client.LockDecorator;
import com.ixrorex.cyanotype.client.ResearchScreen;
import com.ixrorex.cyanotype.client.ResearchStationRenderer;
import com.ixrorex.cyanotype.client.Theme;
import com.ixrorex.cyanotype.registry.ModRegistry;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.IItemDecorator;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterItemDecorationsEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/** NeoForge adapter for client-side mod-bus and game-bus events. */
final class NeoClientEvents {

    private NeoClientEvents() {}

    static void registerModBus(IEventBus modBus) {
        // Opens a ResearchScreen for the station menu type.
        modBus.addListener((RegisterMenuScreensEvent e) -> e.register(ModRegistry.STATION_MENU.get(),
                (menu, inventory, title) -> new ResearchScreen(menu, inventory, title)));

        modBus.addListener((EntityRenderersEvent.RegisterRenderers e) -> {
            e.registerBlockEntityRenderer(ModRegistry.STATION_BE.get(), ctx -> new ResearchStationRenderer());
            e.registerBlockEntityRenderer(ModRegistry.BARRIER_BE.get(), ctx -> new BarrierGateRenderer());
        });

        // Theme is a reload listener, so it runs again whenever client resources reload.
        modBus.addListener((RegisterClientReloadListenersEvent e) ->
                e.registerReloadListener(new Theme()));

        // BgShaders receives the resource provider plus the event's registerShader callback and
        // registers its shaders through them.
        modBus.addListener((RegisterShadersEvent e) ->
                BgShaders.register(e.getResourceProvider(), e::registerShader));

        modBus.addListener((RegisterKeyMappingsEvent e) -> {
            e.register(Keys.OPEN_PORTABLE);
            e.register(Keys.LINK_ITEM);
        });

        // One shared decorator is registered for every item in the registry, so
        // LockDecorator.render sees each item stack drawn in a slot; it always returns false,
        // whatever LockDecorator draws.
        modBus.addListener((RegisterItemDecorationsEvent e) -> {
            IItemDecorator d = new IItemDecorator() {
                @Override
                public boolean render(GuiGraphics g, Font font,
                                      ItemStack stack, int x, int y) {
                    LockDecorator.render(g, stack, x, y);
                    return false;
                }
            };
            for (Item item : BuiltInRegistries.ITEM) e.register(item, d);
        });
    }

    static void registerGameBus(IEventBus bus) {
        bus.addListener((ClientPlayerNetworkEvent.LoggingOut e) -> ClientEvents.onLogout());

        bus.addListener((ClientTickEvent.Post e) -> ClientEvents.onTick());

        bus.addListener((ItemTooltipEvent e) ->
                ClientEvents.onTooltip(e.getItemStack(), e.getToolTip(), e.getFlags()));

        // LOWEST priority makes this run after listeners at higher priority have finished their
        // own screen setup.
        bus.addListener(EventPriority.LOWEST, (ScreenEvent.Init.Post e) -> ClientEvents.onScreenInit(e.getScreen()));

        bus.addListener((ScreenEvent.Init.Post e) -> Keys.onInit(e.getScreen()));
        bus.addListener((ScreenEvent.Render.Pre e) -> Keys.onRenderPre(e.getScreen()));
        bus.addListener((ScreenEvent.Render.Post e) ->
                Keys.onRenderPost(e.getScreen(), e.getGuiGraphics(), e.getMouseX(), e.getMouseY(), e.getPartialTick()));
        bus.addListener((InputEvent.Key e) -> Keys.onKey(e.getKey(), e.getScanCode(), e.getAction()));
        // HIGHEST priority lets edit keys be consumed first; once cancelled, the event does not
        // reach the normal-priority listener below or the screen's own key handling.
        bus.addListener(EventPriority.HIGHEST, (ScreenEvent.KeyPressed.Pre e) -> {
            if (Keys.onEditKey(e.getScreen(), e.getKeyCode(), e.getScanCode(), e.getModifiers())) e.setCanceled(true);
        });
        // Screen keys not consumed above can still be cancelled here.
        bus.addListener((ScreenEvent.KeyPressed.Pre e) -> {
            if (Keys.onScreenKey(e.getScreen(), e.getKeyCode(), e.getScanCode())) e.setCanceled(true);
        });
    }
}
