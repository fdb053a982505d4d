/*
 * Implements IPlatform on NeoForge and maps each loader-neutral request to the matching FML or
 * NeoForge call. It covers mod lookup, config path, current server, registration, menu types,
 * networking, event posting, item capabilities, worn-equipment slots and fluid bucket use.
 * Registration keeps one lazily created DeferredRegister per registry, and each one attaches
 * itself to modBus when it is first made. Menu opening and the menu type pass a BlockPos through
 * the extra-data buffer. Curios is reached only through reflection.
 */
package com.ixrorex.cyanotype.neoforge;

import com.ixrorex.cyanotype.api.CyanotypeEvents;
import com.ixrorex.cyanotype.block.ResearchStationBE;
import com.ixrorex.cyanotype.platform.IPlatform;
import com.ixrorex.cyanotype.platform.PosMenuFactory;
import com.ixrorex.cyanotype.util.ItemHandler;
import com.ixrorex.cyanotype.util.ItemHandlerModifiable;
import com.ixrorex.cyanotype.util.WornExtras;

import java.nio.file.Path;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.jetbrains.annotations.Nullable;

/**
 * NeoForge implementation of {@link IPlatform}.
 */
public final class NeoForgePlatform implements IPlatform {
    /**
     * Must hold the mod event bus before register first meets a registry. Each new
     * DeferredRegister is attached to this bus, and with null that attachment fails. Volatile
     * makes a value set on one thread visible to the others.
     */
    static volatile IEventBus modBus;

    /**
     * Keyed by Registry identity, not equals, so each registry instance gets exactly one
     * DeferredRegister. The synchronized register method is the only code that reads or writes it.
     */
    private final Map<Registry<?>, DeferredRegister<?>> registers = new IdentityHashMap<>();

    @Override public String loaderName() { return "neoforge"; }

    @Override public boolean isModLoaded(String modId) {
        // Returns false instead of throwing when the mod list does not exist yet.
        return ModList.get() != null && ModList.get().isLoaded(modId);
    }

    @Override public String modName(String modId) {
        // Falls back to the id itself when no mod container is loaded under that id.
        return ModList.get().getModContainerById(modId)
                .map(c -> c.getModInfo().getDisplayName()).orElse(modId);
    }

    @Override public Path configDir() { return FMLPaths.CONFIGDIR.get(); }

    @Override public @Nullable MinecraftServer currentServer() {
        return ServerLifecycleHooks.getCurrentServer();
    }

    @Override public boolean isClient() { return FMLEnvironment.dist == Dist.CLIENT; }

    @SuppressWarnings("unchecked")
    @Override public synchronized <R, T extends R> Supplier<T> register(Registry<R> registry, String name,
                                                                        Supplier<T> factory) {
        DeferredRegister<R> dr = (DeferredRegister<R>) registers.get(registry);
        if (dr == null) {
            // Every entry is registered under the "cyanotype" namespace. For example, the name
            // "station" becomes cyanotype:station in that registry.
            dr = DeferredRegister.create(registry, "cyanotype");
            dr.register(modBus);
            registers.put(registry, dr);
        }
        // The returned holder only resolves after the registry event has run on the mod bus, so
        // callers must call get later, not during setup.
        return dr.register(name, factory);
    }

    @Override public <T extends BlockEntity> BlockEntityType<T> blockEntityType(
            BiFunction<BlockPos, BlockState, T> factory, Block... blocks) {
        // The null argument is the vanilla data-fixer type, meaning these block entities get no
        // data fixing.
        return BlockEntityType.Builder.<T>of(factory::apply, blocks).build(null);
    }

    @Override public CreativeModeTab.Builder creativeTabBuilder() { return CreativeModeTab.builder(); }

    @Override public <M extends AbstractContainerMenu> MenuType<M> menuType(PosMenuFactory<M> factory) {
        // The client reads one BlockPos from the extra data, which matches the single
        // writeBlockPos in openMenu. Changing what one side writes or reads breaks the other.
        return IMenuTypeExtension.create((id, inv, buf) -> factory.create(id, inv, buf.readBlockPos()));
    }

    @Override public void openMenu(net.minecraft.server.level.ServerPlayer player,
                                   net.minecraft.world.MenuProvider provider, BlockPos pos) {
        player.openMenu(provider, buf -> buf.writeBlockPos(pos));
    }

    @Override public void sendToServer(CustomPacketPayload payload) {
        PacketDistributor.sendToServer(payload);
    }

    @Override public void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        PacketDistributor.sendToPlayer(player, payload);
    }

    @Override public void sendToAllPlayers(CustomPacketPayload payload) {
        PacketDistributor.sendToAllPlayers(payload);
    }

    @Override public void postEvent(Object event) {
        // A NeoForge bus event goes on the NeoForge bus; the mod's own events go to CyanotypeEvents.
        if (event instanceof net.neoforged.bus.api.Event busEvent) {
            NeoForge.EVENT_BUS.post(busEvent);
        } else {
            CyanotypeEvents.post(event);
        }
    }

    // == Interop: item storages are looked up live from the loader capabilities ==
    @Override public @Nullable ItemHandler itemStorageAt(ServerLevel level, BlockPos pos) {
        return NeoItemHandlers.wrap(level.getCapability(
                net.neoforged.neoforge.capabilities.Capabilities.ItemHandler.BLOCK, pos, null));
    }

    @Override public @Nullable ItemHandler itemStorageOf(ItemStack stack) {
        return NeoItemHandlers.wrap(stack.getCapability(
                net.neoforged.neoforge.capabilities.Capabilities.ItemHandler.ITEM));
    }

    @Override public @Nullable ItemHandlerModifiable wornExtras(net.minecraft.server.level.ServerPlayer player) {
        // Each source is null when its mod is absent or unreachable, and WornExtras.join receives
        // both.
        return WornExtras.join(curios(player),
                isModLoaded("accessories") ? WornExtras.accessories(player) : null);
    }

    private @Nullable ItemHandlerModifiable curios(net.minecraft.server.level.ServerPlayer player) {
        if (!isModLoaded("curios")) return null;
        try {
            // The Curios class is resolved by name at runtime, so this code needs Curios only when
            // the mod is actually loaded.
            Object opt = Class.forName("top.theillusivec4.curios.api.CuriosApi")
                    .getMethod("getCuriosInventory", net.minecraft.world.entity.LivingEntity.class)
                    .invoke(null, player);
            // Gives null when the API returns anything other than a present Optional.
            if (!(opt instanceof java.util.Optional<?> o) || o.isEmpty()) return null;
            // getEquippedCurios is looked up on the runtime class of the Optional's value, since
            // that type is unknown here.
            Object h = o.get().getClass().getMethod("getEquippedCurios").invoke(o.get());
            // Only a modifiable NeoForge item handler is wrapped. Any other result means no Curios
            // slots.
            return h instanceof net.neoforged.neoforge.items.IItemHandlerModifiable inv
                    ? NeoItemHandlers.wrap(inv) : null;
        } catch (ReflectiveOperationException | RuntimeException ex) {
            return null;                                    // Curios API not reachable by reflection
        }
    }

    // == Fluids: FluidUtil bucket interaction against the machine's exposure adapter ==
    @Override public boolean interactFluid(Player player, InteractionHand hand, ResearchStationBE machine) {
        // The adapter's drain methods always return empty, so a bucket can fill the machine's tank
        // but can never take fluid out of it.
        return net.neoforged.neoforge.fluids.FluidUtil.interactWithFluidHandler(
                player, hand, NeoFluids.expose(machine.tankFace));
    }

    @Override public Component fluidDisplayName(Fluid fluid) {
        // The name comes from the fluid's NeoForge FluidType description, not from the fluid
        // registry.
        return fluid.getFluidType().getDescription();
    }
}
