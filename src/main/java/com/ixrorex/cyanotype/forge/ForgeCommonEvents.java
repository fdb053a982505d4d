/*
 * Forwards Forge game-bus events to the shared ServerEvents, RestrictionEvents, TaskEvents and
 * ExtraTaskEvents handlers, unpacking each event into plain arguments. Restriction handlers return
 * true to block an action, and the listener then cancels the event. Every listener here is added
 * with receiveCanceled false, so a right-click, break or place canceled at HIGH never reaches the
 * furnace and task listeners that handle the same event at NORMAL.
 */
package com.ixrorex.cyanotype.forge;

import com.ixrorex.cyanotype.event.ExtraTaskEvents;
import com.ixrorex.cyanotype.event.RestrictionEvents;
import com.ixrorex.cyanotype.event.ServerEvents;
import com.ixrorex.cyanotype.event.TaskEvents;

import java.util.function.Consumer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.living.AnimalTameEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;
import net.minecraftforge.event.entity.player.ItemFishedEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.entity.player.TradeWithVillagerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;

/** Forge game-bus wiring for the server, restriction and task events. */
final class ForgeCommonEvents {
    private ForgeCommonEvents() {}

    /**
     * receiveCanceled is false, so events already canceled by an earlier listener are skipped.
     */
    private static <T extends Event> void on(IEventBus bus, Class<T> type, Consumer<T> handler) {
        bus.addListener(EventPriority.NORMAL, false, type, handler);
    }

    private static <T extends Event> void on(IEventBus bus, EventPriority p, Class<T> type, Consumer<T> handler) {
        bus.addListener(p, false, type, handler);
    }

    static void register(IEventBus bus) {
        on(bus, ServerAboutToStartEvent.class, e ->
            ServerEvents.onServerAboutToStart(e.getServer()));
        on(bus, ServerStartingEvent.class, e -> ServerEvents.onServerStarting(e.getServer()));
        on(bus, ServerStoppedEvent.class, e -> ServerEvents.onServerStopped());
        on(bus, TickEvent.ServerTickEvent.class, e -> {
            // The server tick fires at START and END; only END is forwarded, so the handler runs
            // once per tick.
            if (e.phase == TickEvent.Phase.END) ServerEvents.onServerTick(e.getServer());
        });
        on(bus, RegisterCommandsEvent.class, e ->
            ServerEvents.onCommands(e.getDispatcher(), e.getBuildContext()));
        on(bus, PlayerEvent.PlayerLoggedInEvent.class, e -> {
            // onLogin takes a ServerPlayer, so other player types are skipped; logout passes the
            // player without a check.
            if (e.getEntity() instanceof ServerPlayer sp) ServerEvents.onLogin(sp);
        });
        on(bus, PlayerEvent.PlayerLoggedOutEvent.class, e -> ServerEvents.onLogout(e.getEntity()));
        on(bus, OnDatapackSyncEvent.class, e -> ServerEvents.onDatapackSync(e.getPlayers()));
        // Restriction gates are HIGH so they run before the normal-priority handlers.
        on(bus, EventPriority.HIGH, PlayerInteractEvent.RightClickBlock.class, e -> {
            if (RestrictionEvents.onRightClickBlock(e.getEntity(), e.getLevel(), e.getPos(), e.getItemStack())) {
                e.setCanceled(true);
                // The cancellation result makes the interaction report FAIL to its caller instead
                // of the default result.
                e.setCancellationResult(InteractionResult.FAIL);
            }
        });
        on(bus, EventPriority.HIGH, PlayerInteractEvent.RightClickItem.class, e -> {
            if (RestrictionEvents.onRightClickItem(e.getEntity(), e.getLevel(), e.getItemStack())) {
                e.setCanceled(true);
                e.setCancellationResult(InteractionResult.FAIL);
            }
        });
        on(bus, EventPriority.HIGH, BlockEvent.BreakEvent.class, e -> {
            // Canceling the break keeps the block in place, and the furnace and task break
            // listeners below then do not run.
            if (RestrictionEvents.onBreak(e.getPlayer(), e.getState())) e.setCanceled(true);
        });
        on(bus, EventPriority.HIGH, BlockEvent.EntityPlaceEvent.class, e -> {
            // Placement follows the same pattern: a blocked place cancels the event before
            // onFurnacePlaced sees it.
            if (RestrictionEvents.onPlace(e.getEntity(), e.getPlacedBlock())) e.setCanceled(true);
        });
        on(bus, EntityItemPickupEvent.class, e -> {
            // Canceling leaves the item entity in the world instead of moving it into the
            // inventory.
            if (RestrictionEvents.pickupBlocked(e.getEntity(), e.getItem().getItem())) e.setCanceled(true);
        });
        on(bus, LivingDropsEvent.class, e -> {
            Entity killer = e.getSource().getEntity();
            // Drops are filtered only when the damage source has an entity, so a fall or lava
            // death keeps every drop.
            if (killer != null) {
                // Each drop is checked against the killer by its own item stack, and blocked drops
                // are removed from the list.
                e.getDrops().removeIf(d -> RestrictionEvents.lootBlocked(killer, d.getItem()));
            }
        });
        on(bus, ItemTossEvent.class, e -> {
            if (RestrictionEvents.onToss(e.getPlayer(), e.getEntity().getItem())) {
                e.setCanceled(true);
            }
        });
        on(bus, PlayerInteractEvent.RightClickBlock.class, e ->
            ServerEvents.onFurnaceOpen(e.getEntity(), e.getLevel(), e.getPos()));
        on(bus, BlockEvent.EntityPlaceEvent.class, e -> {
            // getLevel returns a LevelAccessor; only full Level instances are forwarded, and other
            // accessors are skipped.
            if (e.getLevel() instanceof Level l) {
                ServerEvents.onFurnacePlaced(e.getEntity(), l, e.getPos(), e.getPlacedBlock());
            }
        });
        on(bus, BlockEvent.BreakEvent.class, e -> {
            if (e.getLevel() instanceof Level l) {
                ServerEvents.onFurnaceBroken(e.getPlayer(), l, e.getPos(), e.getState());
            }
        });
        on(bus, TickEvent.PlayerTickEvent.class, e -> {
            // Player ticks fire on both sides and in both phases. Only server players are handled:
            // START goes to the pre hook, and END goes to the post hook.
            if (e.player instanceof ServerPlayer sp) {
                if (e.phase == TickEvent.Phase.START) TaskEvents.onPlayerTickPre(sp);
                else TaskEvents.onPlayerTickPost(sp);
            }
        });
        // Two independent death listeners run, one for kill tasks and one for extra death tasks.
        on(bus, LivingDeathEvent.class, e ->
            TaskEvents.onKill(e.getSource(), e.getEntity()));
        on(bus, LivingDeathEvent.class, e ->
            ExtraTaskEvents.onDeath(e.getSource(), e.getEntity()));
        on(bus, PlayerInteractEvent.EntityInteract.class, e ->
            ExtraTaskEvents.onEntityInteract(e.getEntity(), e.getTarget(), e.getHand()));
        on(bus, PlayerInteractEvent.RightClickBlock.class, e ->
            ExtraTaskEvents.onRightClickBlock(e.getEntity(), e.getPos(), e.getHand()));
        on(bus, PlayerInteractEvent.RightClickItem.class, e ->
            ExtraTaskEvents.onRightClickItem(e.getEntity(), e.getItemStack()));
        on(bus, LivingEntityUseItemEvent.Finish.class, e ->
            ExtraTaskEvents.onFinishUse(e.getEntity(), e.getItem()));
        on(bus, BlockEvent.BreakEvent.class, e ->
            ExtraTaskEvents.onBreak(e.getPlayer(), e.getState()));
        on(bus, AnimalTameEvent.class, e ->
            ExtraTaskEvents.onTame(e.getTamer(), e.getAnimal()));
        // getDrops passes the full list of items caught in this one fishing event.
        on(bus, ItemFishedEvent.class, e ->
            ExtraTaskEvents.onFished(e.getEntity(), e.getDrops()));
        on(bus, TradeWithVillagerEvent.class, e ->
            ExtraTaskEvents.onTrade(e.getEntity(), e.getAbstractVillager(), e.getMerchantOffer()));
        on(bus, LivingDamageEvent.class, e ->
            ExtraTaskEvents.onDamage(e.getSource(), e.getEntity(), e.getAmount()));
    }
}
