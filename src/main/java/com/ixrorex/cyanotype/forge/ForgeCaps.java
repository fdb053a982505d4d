/*
 * Exposes a research station's handlers to other mods through Forge capabilities. The mod bus
 * registers the ISourceHandler capability type, and the game-bus attach listener gives each
 * ResearchStationBE one Provider. The provider's lazy optionals build the item, fluid and energy
 * views on first request, and all four are invalidated together when the block entity's
 * capabilities are invalidated.
 */
package com.ixrorex.cyanotype.forge;

import com.ixrorex.cyanotype.Cyanotype;
import com.ixrorex.cyanotype.api.CyanotypeCapabilities;
import com.ixrorex.cyanotype.api.ISourceHandler;
import com.ixrorex.cyanotype.block.ResearchStationBE;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.energy.IEnergyStorage;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.items.IItemHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Machine capabilities for the Forge build: standard Forge item/fluid/energy
 * handlers plus the mod's {@code ISourceHandler}. The handler views live
 * on {@code ResearchStationBE}; this just exposes them. */
final class ForgeCaps {
    private ForgeCaps() {}

    /**
     * The same key is used for every station, since each block entity gets one provider.
     */
    private static final ResourceLocation ID = Cyanotype.id("station_caps");

    static void onRegister(RegisterCapabilitiesEvent e) {
        e.register(ISourceHandler.class);
    }

    static void register(IEventBus bus) {
        // The generic filter on BlockEntity.class limits this listener to attach events for block
        // entities, which is why the unchecked cast of the raw event holds.
        bus.addGenericListener(BlockEntity.class, EventPriority.NORMAL, false, AttachCapabilitiesEvent.class, e -> onAttach((AttachCapabilitiesEvent<BlockEntity>) e));
    }

    private static void onAttach(AttachCapabilitiesEvent<BlockEntity> e) {
        if (e.getObject() instanceof ResearchStationBE be) {
            Provider p = new Provider(be);
            e.addCapability(ID, p);
            // Invalidating runs any listeners registered on these optionals and makes later
            // resolves empty, so holders learn that the station's handlers are gone.
            e.addListener(p::invalidate);
        }
    }

    private static final class Provider implements ICapabilityProvider {
        private final LazyOptional<IItemHandler> items;
        private final LazyOptional<IFluidHandler> fluids;
        private final LazyOptional<IEnergyStorage> energy;
        private final LazyOptional<ISourceHandler> sources;

        Provider(ResearchStationBE be) {
            // Each supplier runs only when its optional is first resolved, and the result is then
            // cached, so one handler view serves all later lookups.
            items = LazyOptional.of(() -> ForgeItemHandlers.expose(be.feedFace));
            fluids = LazyOptional.of(() -> ForgeFluids.expose(be.tankFace));
            energy = LazyOptional.of(() -> new ForgeEnergy(be.energy));
            sources = LazyOptional.of(() -> be.sources);
        }

        void invalidate() {
            items.invalidate();
            fluids.invalidate();
            energy.invalidate();
            sources.invalidate();
        }

        @Override
        public @NotNull <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
            // The side is ignored: every face, and a null side, gets the same handlers.
            if (cap == ForgeCapabilities.ITEM_HANDLER) return items.cast();
            if (cap == ForgeCapabilities.FLUID_HANDLER) return fluids.cast();
            if (cap == ForgeCapabilities.ENERGY) return energy.cast();
            if (cap == CyanotypeCapabilities.SOURCE_HANDLER) return sources.cast();
            // Any other capability type is reported absent.
            return LazyOptional.empty();
        }
    }
}
