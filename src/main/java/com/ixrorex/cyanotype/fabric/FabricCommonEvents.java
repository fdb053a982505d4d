package com.ixrorex.cyanotype.fabric;

import com.ixrorex.cyanotype.Cyanotype;
import com.ixrorex.cyanotype.event.ExtraTaskEvents;
import com.ixrorex.cyanotype.event.RestrictionEvents;
import com.ixrorex.cyanotype.event.ServerEvents;
import com.ixrorex.cyanotype.event.TaskEvents;

import java.util.List;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1799;
import net.minecraft.class_2960;

/**
 * Server lifecycle, commands, player sessions, restriction and task hooks, bridged onto the
 * shared <code>*Events</code> handlers.
 */
final class FabricCommonEvents {

  private FabricCommonEvents() {}

  /** Makes our cancel/replace hooks fire ahead of default-phase hooks. */
  private static final class_2960 EARLY = Cyanotype.id("early");

  static void register() {
    ServerLifecycleEvents.SERVER_STARTING.register(server -> {
      // Published before the about-to-start handler runs so shared code can reach the server
      // during it.
      FabricPlatform.server = server;
      ServerEvents.onServerAboutToStart(server);
    });
    // SERVER_STARTED is mapped onto the shared onServerStarting handler.
    ServerLifecycleEvents.SERVER_STARTED.register(ServerEvents::onServerStarting);
    ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
      ServerEvents.onServerStopped();
      // Cleared after the stop handler so it can still use the server reference.
      FabricPlatform.server = null;
    });
    // Fabric has no player tick event: each online player's pre and post hooks run around the world
    // tick, the post ones ahead of the server tick handler, as Forge ticks players before it.
    ServerTickEvents.START_SERVER_TICK.register(server ->
        server.method_3760().method_14571().forEach(TaskEvents::onPlayerTickPre));
    ServerTickEvents.END_SERVER_TICK.register(server ->
        server.method_3760().method_14571().forEach(TaskEvents::onPlayerTickPost));
    ServerTickEvents.END_SERVER_TICK.register(ServerEvents::onServerTick);
    CommandRegistrationCallback.EVENT.register((dispatcher, ctx, env) -> ServerEvents.onCommands(dispatcher, ctx));
    ServerPlayConnectionEvents.JOIN.register((h, sender, server) -> ServerEvents.onLogin(h.field_14140));
    ServerPlayConnectionEvents.DISCONNECT.register((h, server) -> ServerEvents.onLogout(h.field_14140));
    // Fires per player, so each sync is sent as a one-element list.
    ServerLifecycleEvents.SYNC_DATA_PACK_CONTENTS.register((player, joined) -> ServerEvents.onDatapackSync(List.of(player)));

    // restrictions run as early-phase hooks that can cancel the action
    order(UseBlockCallback.EVENT);
    UseBlockCallback.EVENT.register(EARLY, (player, level, hand, hit) -> RestrictionEvents.onRightClickBlock(
        player, level, hit.method_17777(), player.method_5998(hand))
            ? class_1269.field_5814 : class_1269.field_5811);
    order(UseItemCallback.EVENT);
    UseItemCallback.EVENT.register(EARLY, (player, level, hand) -> {
      class_1799 held = player.method_5998(hand);
      return RestrictionEvents.onRightClickItem(player, level, held)
          ? class_1271.method_22431(held) : class_1271.method_22430(held);
    });
    order(PlayerBlockBreakEvents.BEFORE);
    PlayerBlockBreakEvents.BEFORE.register(EARLY, (level, player, pos, state, be) ->
        !RestrictionEvents.onBreak(player, state));

    // furnace lifecycle observers
    UseBlockCallback.EVENT.register((player, level, hand, hit) -> {
      ServerEvents.onFurnaceOpen(player, level, hit.method_17777());
      return class_1269.field_5811;
    });
    // AFTER fires only once the break actually happened, so broken furnaces are never reported for
    // cancelled breaks.
    PlayerBlockBreakEvents.AFTER.register((level, player, pos, state, be) ->
        ServerEvents.onFurnaceBroken(player, level, pos, state));

    // task reward hooks
    ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
      TaskEvents.onKill(source, entity);
      ExtraTaskEvents.onDeath(source, entity);
    });
    // The damage actually taken, after armour and other reductions.
    ServerLivingEntityEvents.AFTER_DAMAGE.register((entity, source, base, taken, blocked) ->
        ExtraTaskEvents.onDamage(source, entity, taken));
    UseEntityCallback.EVENT.register((player, level, hand, entity, hit) -> {
      ExtraTaskEvents.onEntityInteract(player, entity, hand);
      // Passing keeps vanilla and other mods handling the interaction as usual.
      return class_1269.field_5811; // observer only, never consume the interaction
    });
    UseBlockCallback.EVENT.register((player, level, hand, hit) -> {
      ExtraTaskEvents.onRightClickBlock(player, hit.method_17777(), hand);
      return class_1269.field_5811;
    });
    UseItemCallback.EVENT.register((player, level, hand) -> {
      class_1799 held = player.method_5998(hand);
      ExtraTaskEvents.onRightClickItem(player, held);
      // Passing leaves the held stack unchanged and the use continues.
      return class_1271.method_22430(held);
    });
    PlayerBlockBreakEvents.AFTER.register((level, player, pos, state, be) ->
        ExtraTaskEvents.onBreak(player, state));
  }

  /** Orders the early phase ahead of the event's default phase. */
  private static <T> void order(Event<T> event) {
    event.addPhaseOrdering(EARLY, Event.DEFAULT_PHASE);
  }
}
