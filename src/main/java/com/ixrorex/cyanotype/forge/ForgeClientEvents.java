/*
 * Connects the shared client classes to Forge events. Mod-bus listeners register the station menu
 * screen, two block-entity renderers, the theme reload listener, shaders, two key mappings and a
 * lock decorator for items. Game-bus listeners forward logout, tick, tooltip, screen and key
 * events to ClientEvents and Keys, unpacking each event into plain arguments.
 */
package com.ixrorex.cyanotype.forge;

import com.ixrorex.cyanotype.client.BarrierGateRenderer;
import com.ixrorex.cyanotype.client.BgShaders;
import com.ixrorex.cyanotype.client.ClientEvents;
import com.ixrorex.cyanotype.client.Keys;
import com.ixrorex.cyanotype.client.LockDecorator;
import com.ixrorex.cyanotype.client.ResearchScreen;
import com.ixrorex.cyanotype.client.ResearchStationRenderer;
import com.ixrorex.cyanotype.client.Theme;
import com.ixrorex.cyanotype.menu.ResearchMenu;
import com.ixrorex.cyanotype.registry.ModRegistry;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.IItemDecorator;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterItemDecorationsEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/** Forge client-side event wiring, split by bus: mod-bus setup/registration in
 * {@link #registerModBus}, game-bus client events in {@link #registerGameBus}.
 * Referenced only from {@link CyanotypeForge} under the client dist check, so this class
 * is loaded only on the physical client. */
final class ForgeClientEvents {
    private ForgeClientEvents() {}

    /**
     * Listeners are added with receiveCanceled false, so this one is skipped for any event an
     * earlier listener has already canceled.
     */
    private static <T extends Event> void on(IEventBus bus, Class<T> type, Consumer<T> handler) {
        bus.addListener(EventPriority.NORMAL, false, type, handler);
    }

    private static <T extends Event> void on(IEventBus bus, EventPriority p, Class<T> type, Consumer<T> handler) {
        bus.addListener(p, false, type, handler);
    }

    static void registerModBus(IEventBus modBus) {
        // enqueueWork runs the screen registration on the main thread after the parallel setup
        // phase; the cast fixes the menu and screen types so ResearchScreen::new fits MenuScreens'
        // constructor interface.
        on(modBus, FMLClientSetupEvent.class, e -> e.enqueueWork(() ->
            MenuScreens.register(ModRegistry.STATION_MENU.get(),
                (MenuScreens.ScreenConstructor<ResearchMenu, ResearchScreen>)
                    ResearchScreen::new)));
        // Both renderer factories ignore the context and create a new renderer each time they are
        // called.
        on(modBus, EntityRenderersEvent.RegisterRenderers.class, e -> {
            e.registerBlockEntityRenderer(ModRegistry.STATION_BE.get(),
                ctx -> new ResearchStationRenderer());
            e.registerBlockEntityRenderer(ModRegistry.BARRIER_BE.get(),
                ctx -> new BarrierGateRenderer());
        });
        on(modBus, RegisterClientReloadListenersEvent.class, e ->
            e.registerReloadListener(new Theme()));
        // BgShaders gets the event's resource provider and a callback for registering shaders.
        on(modBus, RegisterShadersEvent.class, e ->
            BgShaders.register(e.getResourceProvider(), e::registerShader));
        on(modBus, RegisterKeyMappingsEvent.class, e -> {
            e.register(Keys.OPEN_PORTABLE);
            e.register(Keys.LINK_ITEM);
        });
        on(modBus, RegisterItemDecorationsEvent.class, e -> {
            IItemDecorator d = new IItemDecorator() {
                @Override
                public boolean render(GuiGraphics g, Font font, ItemStack stack, int x, int y) {
                    LockDecorator.render(g, stack, x, y);
                    return false;
                }
            };
            // One decorator instance is registered for every item in the registry when the event
            // fires, so the per-stack check happens inside LockDecorator.render.
            for (Item item : BuiltInRegistries.ITEM) e.register(item, d);
        });
    }

    static void registerGameBus(IEventBus bus) {
        on(bus, ClientPlayerNetworkEvent.LoggingOut.class, e -> ClientEvents.onLogout());
        on(bus, TickEvent.ClientTickEvent.class, e -> {
            // The client tick event fires at both START and END of each tick; forwarding only END
            // makes onTick run once per tick.
            if (e.phase == TickEvent.Phase.END) ClientEvents.onTick();
        });
        on(bus, ItemTooltipEvent.class, e ->
            ClientEvents.onTooltip(e.getItemStack(), e.getToolTip(), e.getFlags()));
        // LOWEST priority makes onScreenInit run after the normal-priority init listeners,
        // including Keys.onInit below.
        on(bus, EventPriority.LOWEST, ScreenEvent.Init.Post.class, e ->
            ClientEvents.onScreenInit(e.getScreen()));
        on(bus, ScreenEvent.Init.Post.class, e -> Keys.onInit(e.getScreen()));
        on(bus, ScreenEvent.Render.Pre.class, e -> Keys.onRenderPre(e.getScreen()));
        on(bus, ScreenEvent.Render.Post.class, e ->
            Keys.onRenderPost(e.getScreen(), e.getGuiGraphics(),
                e.getMouseX(), e.getMouseY(), e.getPartialTick()));
        on(bus, InputEvent.Key.class, e ->
            Keys.onKey(e.getKey(), e.getScanCode(), e.getAction()));
        // HIGHEST priority lets the edit-key check see the key first. Canceling here stops the
        // normal-priority onScreenKey listener below, which does not receive canceled events.
        on(bus, EventPriority.HIGHEST, ScreenEvent.KeyPressed.Pre.class, e -> {
            if (Keys.onEditKey(e.getScreen(),
                    e.getKeyCode(), e.getScanCode(), e.getModifiers())) {
                e.setCanceled(true);
            }
        });
        on(bus, ScreenEvent.KeyPressed.Pre.class, e -> {
            // A true result cancels the key press so the screen does not handle it as well.
            if (Keys.onScreenKey(e.getScreen(), e.getKeyCode(), e.getScanCode())) {
                e.setCanceled(true);
            }
        });
    }
}
