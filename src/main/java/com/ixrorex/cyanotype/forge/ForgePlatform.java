/*
 * Supplies the Forge side of the platform abstraction: registration through one lazily created
 * DeferredRegister per registry, menus that carry a block position in their open buffer, payload
 * sending on a shared channel, event posting, and item, worn-slot and fluid access via Forge
 * capabilities. The static modBus and channel are assigned from outside this class and must hold
 * values before register or any send runs. Item handlers are wrapped by ForgeItemHandlers, and
 * fluid interaction goes through ForgeFluids.expose.
 */
package com.ixrorex.cyanotype.forge;

import com.ixrorex.cyanotype.api.CyanotypeEvents;
import com.ixrorex.cyanotype.block.ResearchStationBE;
import com.ixrorex.cyanotype.platform.IPlatform;
import com.ixrorex.cyanotype.platform.PosMenuFactory;
import com.ixrorex.cyanotype.util.ItemHandler;
import com.ixrorex.cyanotype.util.ItemHandlerModifiable;

import java.nio.file.Path;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Optional;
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
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.LivingEntity;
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
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fluids.FluidUtil;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.items.IItemHandlerModifiable;
import net.minecraftforge.network.Channel;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.jetbrains.annotations.Nullable;

/**
 * Forge implementation of {@link IPlatform}: DeferredRegister bundles, the network
 * channel, Forge capabilities, the event bus, and the Forge {@link ItemHandler} adapter.
 */
public final class ForgePlatform implements IPlatform {

    /**
     * Volatile so a value assigned on one thread is seen by later register or send calls on
     * another.
     */
    static volatile IEventBus modBus;
    static volatile Channel<CustomPacketPayload> channel;

    /**
     * Keyed by identity, one DeferredRegister per Registry instance; guarded by the synchronized
     * register method.
     */
    private final Map<Registry<?>, DeferredRegister<?>> registers = new IdentityHashMap<>();

    @Override
    public String loaderName() {
        return "forge";
    }

    @Override
    public boolean isModLoaded(String modId) {
        // The null check makes the call answer false while the mod list is not available.
        return ModList.get() != null && ModList.get().isLoaded(modId);
    }

    @Override
    public String modName(String modId) {
        // Falls back to the id itself when no mod container has that id.
        return ModList.get().getModContainerById(modId)
                .map(c -> c.getModInfo().getDisplayName()).orElse(modId);
    }

    @Override
    public Path configDir() {
        return FMLPaths.CONFIGDIR.get();
    }

    @Override
    @Nullable
    public MinecraftServer currentServer() {
        return ServerLifecycleHooks.getCurrentServer();
    }

    @Override
    public boolean isClient() {
        return FMLEnvironment.dist == Dist.CLIENT;
    }

    @SuppressWarnings("unchecked")
    @Override
    public synchronized <R, T extends R> Supplier<T> register(Registry<R> registry, String name, Supplier<T> factory) {
        DeferredRegister<R> dr = (DeferredRegister<R>) registers.get(registry);
        if (dr == null) {
            // First use of a registry creates its DeferredRegister under the cyanotype namespace
            // and attaches it to modBus, so modBus must be set by then; later calls for the same
            // registry reuse it.
            dr = DeferredRegister.create(registry.key(), "cyanotype");
            dr.register(modBus);
            registers.put(registry, dr);
        }
        return dr.register(name, factory);
    }

    @Override
    public <T extends BlockEntity> BlockEntityType<T> blockEntityType(BiFunction<BlockPos, BlockState, T> factory, Block... blocks) {
        // Passing null gives the type no data-fixer type.
        return BlockEntityType.Builder.of(factory::apply, blocks).build(null);
    }

    @Override
    public CreativeModeTab.Builder creativeTabBuilder() {
        return CreativeModeTab.builder();
    }

    @Override
    public <M extends AbstractContainerMenu> MenuType<M> menuType(PosMenuFactory<M> factory) {
        // The client side reads the block position that openMenu writes, so both must keep the
        // same buffer layout.
        return IForgeMenuType.create((id, inv, buf) -> factory.create(id, inv, buf.readBlockPos()));
    }

    @Override
    public void openMenu(ServerPlayer player, MenuProvider provider, BlockPos pos) {
        player.openMenu(provider, buf -> buf.writeBlockPos(pos));
    }

    @Override
    public void sendToServer(CustomPacketPayload payload) {
        // Each send uses the static channel, which has to be assigned before the first send.
        channel.send(payload, PacketDistributor.SERVER.noArg());
    }

    @Override
    public void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        channel.send(payload, PacketDistributor.PLAYER.with(player));
    }

    @Override
    public void sendToAllPlayers(CustomPacketPayload payload) {
        channel.send(payload, PacketDistributor.ALL.noArg());
    }

    @Override
    public void postEvent(Object event) {
        // A Forge Event goes on the Forge bus; the mod's own events go to CyanotypeEvents.
        if (event instanceof Event e) {
            MinecraftForge.EVENT_BUS.post(e);
        } else {
            CyanotypeEvents.post(event);
        }
    }

    @Override
    @Nullable
    public ItemHandler itemStorageAt(ServerLevel level, BlockPos pos) {
        // Returns null when there is no block entity at pos or it has no item capability; the null
        // side asks for the unsided handler.
        BlockEntity be = level.getBlockEntity(pos);
        if (be == null) {
            return null;
        }
        return be.getCapability(ForgeCapabilities.ITEM_HANDLER, null)
                .resolve().map(ForgeItemHandlers::wrap).orElse(null);
    }

    @Override
    @Nullable
    public ItemHandler itemStorageOf(ItemStack stack) {
        // Null when the stack exposes no item handler capability.
        return stack.getCapability(ForgeCapabilities.ITEM_HANDLER)
                .resolve().map(ForgeItemHandlers::wrap).orElse(null);
    }

    @Override
    @Nullable
    public ItemHandlerModifiable wornExtras(ServerPlayer player) {
        // Without Curios loaded there are no worn slots to offer, so the reflective lookup is
        // skipped.
        if (!isModLoaded("curios")) {
            return null;
        }
        // Curios is an optional dependency, so its API is reached reflectively.
        try {
            Object opt = Class.forName("top.theillusivec4.curios.api.CuriosApi")
                    .getMethod("getCuriosInventory", LivingEntity.class)
                    .invoke(null, player);
            // Anything other than a non-empty Optional from getCuriosInventory means no inventory.
            if (!(opt instanceof Optional<?> o) || o.isEmpty()) {
                return null;
            }
            // The handler is only used when it is an IItemHandlerModifiable, matching the
            // ItemHandlerModifiable return type.
            Object h = o.get().getClass().getMethod("getEquippedCurios").invoke(o.get());
            return h instanceof IItemHandlerModifiable inv
                    ? ForgeItemHandlers.wrap(inv) : null;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ex) {
            // Any reflective, runtime or linkage failure, such as a changed Curios API, is treated
            // like Curios being absent.
            return null;
        }
    }

    @Override
    public boolean interactFluid(Player player, InteractionHand hand, ResearchStationBE machine) {
        // The machine's tankFace is exposed as a fill-only handler, so a held container can pour
        // into the station but never drain from it.
        return FluidUtil.interactWithFluidHandler(player, hand, ForgeFluids.expose(machine.tankFace));
    }

    @Override
    public Component fluidDisplayName(Fluid fluid) {
        return fluid.getFluidType().getDescription();
    }
}
