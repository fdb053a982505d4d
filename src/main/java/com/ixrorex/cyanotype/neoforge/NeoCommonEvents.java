/*
 * Forwards NeoForge game events to the shared handlers in ServerEvents, RestrictionEvents,
 * TaskEvents and ExtraTaskEvents, unpacking each event into plain arguments. The restriction
 * listeners run at HIGH priority and act on a true result by canceling the event, refusing the
 * pickup or removing drops. Listeners added without a receive-canceled flag are skipped for events
 * that are already canceled. So the normal-priority furnace-tracking and task listeners on
 * right-click, break and place see only the actions that the restrictions let through. Listeners
 * on the same event type and priority run in the order they are registered.
 */
package com.ixrorex.cyanotype.neoforge;

import com.ixrorex.cyanotype.event.ExtraTaskEvents;
import com.ixrorex.cyanotype.event.RestrictionEvents;
import com.ixrorex.cyanotype.event.ServerEvents;
import com.ixrorex.cyanotype.event.TaskEvents;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.item.ItemTossEvent;
import net.neoforged.neoforge.event.entity.living.AnimalTameEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;
import net.neoforged.neoforge.event.entity.player.ItemFishedEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.entity.player.TradeWithVillagerEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/** Forwards the NeoForge common game events into the shared coordinators. */
final class NeoCommonEvents {
    private NeoCommonEvents() { }

    /**
     * Adds every listener to the given bus and registers nothing else, so a second call would
     * attach a second copy of each listener.
     */
    static void register(IEventBus bus) {
        bus.addListener((ServerAboutToStartEvent e) -> ServerEvents.onServerAboutToStart(e.getServer()));
        bus.addListener((ServerStartingEvent e) -> ServerEvents.onServerStarting(e.getServer()));
        bus.addListener((ServerStoppedEvent e) -> ServerEvents.onServerStopped());
        bus.addListener((ServerTickEvent.Post e) -> ServerEvents.onServerTick(e.getServer()));
        bus.addListener((RegisterCommandsEvent e) -> ServerEvents.onCommands(e.getDispatcher(), e.getBuildContext()));
        // Only server-side players are forwarded on login, while the logout listener passes the
        // player as it is.
        bus.addListener((PlayerEvent.PlayerLoggedInEvent e) -> { if (e.getEntity() instanceof ServerPlayer sp) ServerEvents.onLogin(sp); });
        bus.addListener((PlayerEvent.PlayerLoggedOutEvent e) -> ServerEvents.onLogout(e.getEntity()));
        // getRelevantPlayers is a stream, so it is collected into a list once before the handler
        // sees it.
        bus.addListener((OnDatapackSyncEvent e) -> ServerEvents.onDatapackSync(e.getRelevantPlayers().toList()));

        // player restrictions, run at high priority
        bus.addListener(EventPriority.HIGH, (PlayerInteractEvent.RightClickBlock e) -> {
            // A true result means the click is restricted. Canceling alone stops further handling,
            // and the FAIL cancellation result makes the click report failure instead of the
            // default result.
            if (RestrictionEvents.onRightClickBlock(e.getEntity(), e.getLevel(), e.getPos(), e.getItemStack())) {
                e.setCanceled(true);
                e.setCancellationResult(InteractionResult.FAIL);
            }
        });
        // This has the same cancel-and-FAIL treatment as the block click above, here for using the
        // held item in the air.
        bus.addListener(EventPriority.HIGH, (PlayerInteractEvent.RightClickItem e) -> {
            if (RestrictionEvents.onRightClickItem(e.getEntity(), e.getLevel(), e.getItemStack())) {
                e.setCanceled(true);
                e.setCancellationResult(InteractionResult.FAIL);
            }
        });
        // Canceling a break keeps the block in place, and normal-priority break listeners below do
        // not run.
        bus.addListener(EventPriority.HIGH, (BlockEvent.BreakEvent e) -> {
            if (RestrictionEvents.onBreak(e.getPlayer(), e.getState())) e.setCanceled(true);
        });
        bus.addListener(EventPriority.HIGH, (BlockEvent.EntityPlaceEvent e) -> {
            if (RestrictionEvents.onPlace(e.getEntity(), e.getPlacedBlock())) e.setCanceled(true);
        });
        // Pickup is refused through the tri-state flag rather than by canceling. Other items stay
        // pickable, because only blocked stacks are marked.
        bus.addListener((ItemEntityPickupEvent.Pre e) -> {
            if (RestrictionEvents.pickupBlocked(e.getPlayer(), e.getItemEntity().getItem()))
                e.setCanPickup(TriState.FALSE);
        });
        bus.addListener((BlockDropsEvent e) -> {
            // Drops from breaks with no breaking entity are left untouched. Otherwise each dropped
            // stack is checked on its own, so only the blocked ones are removed.
            if (e.getBreaker() != null)
                e.getDrops().removeIf(d -> RestrictionEvents.lootBlocked(e.getBreaker(), d.getItem()));
        });
        bus.addListener((LivingDropsEvent e) -> {
            // The killer is the source's responsible entity, for example the shooter rather than
            // the arrow. When it is null, as in an environmental death, every drop is kept.
            Entity killer = e.getSource().getEntity();
            if (killer != null)
                e.getDrops().removeIf(d -> RestrictionEvents.lootBlocked(killer, d.getItem()));
        });
        bus.addListener((ItemTossEvent e) -> {
            // A canceled toss keeps the item with the player instead of spawning it in the world.
            if (RestrictionEvents.onToss(e.getPlayer(), e.getEntity().getItem())) e.setCanceled(true);
        });

        // furnace tracking
        bus.addListener((PlayerInteractEvent.RightClickBlock e) -> ServerEvents.onFurnaceOpen(e.getEntity(), e.getLevel(), e.getPos()));
        // getLevel yields a level accessor, so placement is tracked only when it is a full Level.
        bus.addListener((BlockEvent.EntityPlaceEvent e) -> { if (e.getLevel() instanceof Level lvl) ServerEvents.onFurnacePlaced(e.getEntity(), lvl, e.getPos(), e.getPlacedBlock()); });
        bus.addListener((BlockEvent.BreakEvent e) -> { if (e.getLevel() instanceof Level lvl) ServerEvents.onFurnaceBroken(e.getPlayer(), lvl, e.getPos(), e.getState()); });

        // task engine player ticks
        bus.addListener((PlayerTickEvent.Pre e) -> { if (e.getEntity() instanceof ServerPlayer sp) TaskEvents.onPlayerTickPre(sp); });
        bus.addListener((PlayerTickEvent.Post e) -> { if (e.getEntity() instanceof ServerPlayer sp) TaskEvents.onPlayerTickPost(sp); });

        // task-progress signals
        bus.addListener((LivingDeathEvent e) -> TaskEvents.onKill(e.getSource(), e.getEntity()));
        bus.addListener((LivingDeathEvent e) -> ExtraTaskEvents.onDeath(e.getSource(), e.getEntity()));
        bus.addListener((PlayerInteractEvent.EntityInteract e) -> ExtraTaskEvents.onEntityInteract(e.getEntity(), e.getTarget(), e.getHand()));
        bus.addListener((PlayerInteractEvent.RightClickBlock e) -> ExtraTaskEvents.onRightClickBlock(e.getEntity(), e.getPos(), e.getHand()));
        bus.addListener((PlayerInteractEvent.RightClickItem e) -> ExtraTaskEvents.onRightClickItem(e.getEntity(), e.getItemStack()));
        bus.addListener((LivingEntityUseItemEvent.Finish e) -> ExtraTaskEvents.onFinishUse(e.getEntity(), e.getItem()));
        bus.addListener((BlockEvent.BreakEvent e) -> ExtraTaskEvents.onBreak(e.getPlayer(), e.getState()));
        bus.addListener((AnimalTameEvent e) -> ExtraTaskEvents.onTame(e.getTamer(), e.getAnimal()));
        bus.addListener((ItemFishedEvent e) -> ExtraTaskEvents.onFished(e.getEntity(), e.getDrops()));
        bus.addListener((TradeWithVillagerEvent e) ->
                ExtraTaskEvents.onTrade(e.getEntity(), e.getAbstractVillager(), e.getMerchantOffer()));
        // getNewDamage is the amount after any modifications made by listeners that ran earlier,
        // not the raw incoming damage.
        bus.addListener((LivingDamageEvent.Pre e) -> ExtraTaskEvents.onDamage(e.getSource(), e.getEntity(), e.getNewDamage()));
    }
}
