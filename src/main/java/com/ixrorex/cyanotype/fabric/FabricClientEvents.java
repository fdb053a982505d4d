/*
 * Forwards client disconnect, end-of-tick and tooltip events to ClientEvents, and attaches
 * per-screen hooks each time any screen finishes initializing. For that screen it notifies Keys
 * and ClientEvents, routes the before- and after-render callbacks to Keys, and adds two key-press
 * filters. The early-phase filter asks Keys.onEditKey, and the default-phase one asks
 * Keys.onScreenKey. A handler that returns true makes its filter return false, which blocks the
 * key press.
 */
package com.ixrorex.cyanotype.fabric;

import com.ixrorex.cyanotype.Cyanotype;
import com.ixrorex.cyanotype.client.ClientEvents;
import com.ixrorex.cyanotype.client.Keys;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_2960;

/** Client lifecycle, tooltip and screen key hooks routed through Fabric events. */
final class FabricClientEvents {

  private FabricClientEvents() {}

  /**
   * Phase id for the edit-key filter; it is ordered ahead of the default phase on each screen's
   * key event.
   */
  private static final class_2960 EARLY = Cyanotype.id("early");

  static void register() {
    ClientPlayConnectionEvents.DISCONNECT.register((h, c) -> ClientEvents.onLogout());
    ClientTickEvents.END_CLIENT_TICK.register(c -> ClientEvents.onTick());
    ItemTooltipCallback.EVENT.register((stack, ctx, flag, lines) -> ClientEvents.onTooltip(stack, lines, flag));
    ScreenEvents.AFTER_INIT.register((client, screen, w, h) -> {
      Keys.onInit(screen);
      ClientEvents.onScreenInit(screen);
      ScreenEvents.beforeRender(screen).register((s, g, mx, my, pt) -> Keys.onRenderPre(s));
      ScreenEvents.afterRender(screen).register((s, g, mx, my, pt) -> Keys.onRenderPost(s, g, mx, my, pt));
      Event<ScreenKeyboardEvents.AllowKeyPress> keys = ScreenKeyboardEvents.allowKeyPress(screen);
      // Fabric's allow events stop at the first false, so an edit key consumed in the early phase
      // is never passed on to onScreenKey.
      keys.addPhaseOrdering(EARLY, Event.DEFAULT_PHASE);
      // edit keys are handled first (early phase), returning false cancels the key press
      keys.register(EARLY, (s, key, scancode, mods) -> !Keys.onEditKey(s, key, scancode, mods));
      // default-phase key dispatch
      keys.register((s, key, scancode, mods) -> !Keys.onScreenKey(s, key, scancode));
    });
  }
}
