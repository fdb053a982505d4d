/*
 * Holds a research machine's state and exposes it to transports through feedFace and tankFace: one
 * input slot, nine feed slots, nine output slots, and fluid, per-id source and energy buffers.
 * Buffer changes call markSync, which only sets syncPending. serverTick clears that flag at most
 * once every 10 ticks and sends one update, so a burst of changes becomes one sync. serverTick
 * also prunes the buffers when the tree or run revision changes, runs auto research every 20 ticks
 * and runs a proximity scan once per 20 ticks. All state is written and read through the NBT pair,
 * and the full save tag doubles as the client update data.
 */
package com.ixrorex.cyanotype.block;

import com.ixrorex.cyanotype.ClientConfig;
import com.ixrorex.cyanotype.data.MachineRes;
import com.ixrorex.cyanotype.data.ResearchService;
import com.ixrorex.cyanotype.data.ServerSettings;
import com.ixrorex.cyanotype.data.TreeManager;
import com.ixrorex.cyanotype.event.ProximityScan;
import com.ixrorex.cyanotype.menu.ResearchMenu;
import com.ixrorex.cyanotype.registry.ModRegistry;
import com.ixrorex.cyanotype.util.FluidFace;
import com.ixrorex.cyanotype.util.ItemHandler;
import com.ixrorex.cyanotype.util.ItemInv;
import com.ixrorex.cyanotype.util.MachineEnergy;
import com.ixrorex.cyanotype.util.ResFluid;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2596;
import net.minecraft.class_2602;
import net.minecraft.class_2622;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3419;
import net.minecraft.class_3908;
import net.minecraft.class_7225;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoBlockEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Block entity of the Research Station: holds the input slot, feed and output
 * slots, fluid, source and energy buffers, and drives auto research on the server.
 */

@SuppressWarnings("null")

public class ResearchStationBE extends class_2586 implements GeoBlockEntity, class_3908 {

    /**
     * The single controller in registerControllers loops this animation unconditionally, so it
     * plays whether or not work is happening.
     */
    private static final RawAnimation RUNNING = RawAnimation.begin()
            .thenLoop("animation.research_station.running");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /** Single-slot input inventory. */
    private final class_1277 inventory = new class_1277(1) {
        @Override
        public void method_5431() {
            super.method_5431();
            // The level is null before placement, so the update is skipped then. Otherwise
            // input-slot changes are saved and pushed at once rather than waiting for syncPending.
            if (field_11863 != null) {
                ResearchStationBE.this.method_5431();
                field_11863.method_8413(field_11867, ResearchStationBE.this.method_11010(), ResearchStationBE.this.method_11010(), 3);
            }
        }
    };

    /** Sync watchdog — any non-item state change flips this, the tick pushes it to clients. */
    private boolean syncPending = false;
    /**
     * Cheap to call many times; it only sets a flag that serverTick reads.
     */
    public void markSync() { syncPending = true; }

    /** Nine feed-only slots — auxiliary item buffers; items are routed in when wanted. */
    public final ItemInv feed = new ItemInv(9) {
        @Override public boolean isItemValid(int s, class_1799 st) { return MachineRes.wantsItem(st); }
        @Override protected void onContentsChanged(int s) { markSync(); }
        @Override public class_1799 insertItem(int s, class_1799 stack, boolean sim) {
            // Client-side or level-less calls refuse everything by returning the stack unchanged,
            // so only the server changes feed contents.
            if (stack.method_7960() || field_11863 == null || field_11863.field_9236) return stack;
            int room = MachineRes.roomItem(ResearchStationBE.this, stack);
            if (room <= 0) return stack;
            if (stack.method_7947() <= room) return super.insertItem(s, stack, sim);         // fits whole — normal limit logic
            // Worked example: a stack of 40 with room 25, where the slot takes only 20. A copy of
            // 25 is inserted and 5 come back, so the returned stack has 40 - 25 + 5 = 20 items.
            class_1799 rest = super.insertItem(s, stack.method_46651(room), sim);
            return stack.method_46651(stack.method_7947() - room + rest.method_7947());        // honor real per-slot space, never overfill
        }
    };
    /** Multiple fluid buffers. */
    public final FluidBuffer fluids = new FluidBuffer(this);
    /** Per-id source storage. */
    public final SourceStore sources = new SourceStore(this);
    public transient Object manaProxy;
    public transient Object chemProxy;


    /** FE buffer, capped by the server setting. */
    public static final class StationEnergy extends MachineEnergy {
        private final ResearchStationBE owner;
        /**
         * getMaxEnergyStored is overridden to report ServerSettings.bufferFe on each call, so the
         * reported maximum follows the setting rather than this constructor value.
         */
        StationEnergy(ResearchStationBE owner) { super(2_000_000_000, 100_000); this.owner = owner; }
        @Override public int getMaxEnergyStored() { return ServerSettings.bufferFe; }
        @Override public int receiveEnergy(int max, boolean simulate) {
            if (owner.field_11863 == null || owner.field_11863.field_9236) return 0;
            // The offer is cut to MachineRes.roomEnergy before the base receive sees it. For
            // example, an offer of 50,000 with room 12,000 passes 12,000, which the base class may
            // limit further.
            int room = MachineRes.roomEnergy(owner);
            if (room <= 0) return 0;
            int received = super.receiveEnergy(Math.min(max, room), simulate);
            // Simulated or empty transfers change nothing, so they schedule no sync.
            if (received > 0 && !simulate) owner.markSync();
            return received;
        }
        /** Spends energy and schedules a sync. */
        public void take(int amount) { energy = Math.max(0, energy - amount); owner.markSync(); }
        /** Load only. */
        public void set(int amount) { this.energy = Math.max(0, amount); }
    }
    public final StationEnergy energy = new StationEnergy(this);

    /** Nine output slots. */
    public final ItemInv out = new ItemInv(9) {
        @Override protected void onContentsChanged(int s) { markSync(); }
    };
    public class_1799 insertOut(class_1799 s) {
        class_1799 rest = s;
        // Tries output slots in order and stops once the stack is used up. The returned leftover
        // is what fit nowhere, and it is empty when everything fit.
        for (int i = 0; i < out.getSlots() && !rest.method_7960(); i++) rest = out.insertItem(i, rest, false);
        return rest;
    }
    /** Transport face: feed slots are insertable, out slots are not. */
    public final ItemHandler feedFace = new ItemHandler() {
        // Face slots below feed.getSlots() are feed slots and the rest are out slots, offset by
        // the feed count. With nine feed slots, face slot 11 is out slot 2.
        @Override public int getSlots() { return feed.getSlots() + out.getSlots(); }
        @Override public class_1799 getStackInSlot(int s) {
            return s < feed.getSlots() ? feed.getStackInSlot(s) : out.getStackInSlot(s - feed.getSlots());
        }
        @Override public class_1799 insertItem(int s, class_1799 st, boolean sim) {
            return s < feed.getSlots() ? feed.insertItem(s, st, sim) : st;
        }
        @Override public class_1799 extractItem(int s, int a, boolean sim) {
            // Feed contents can't be pulled through this face; only outputs are extractable.
            return s < feed.getSlots() ? class_1799.field_8037
                    : out.extractItem(s - feed.getSlots(), a, sim);
        }
        @Override public int getSlotLimit(int s) {
            return s < feed.getSlots() ? feed.getSlotLimit(s) : out.getSlotLimit(s - feed.getSlots());
        }
        @Override public boolean isItemValid(int s, class_1799 st) {
            return s < feed.getSlots() && feed.isItemValid(s, st);
        }
    };
    /** Transport face over the fluid buffers. */
    public final FluidFace tankFace = new FluidFace() {
        // Reports at least one tank even when nothing is stored; fluidInTank returns
        // ResFluid.EMPTY for that placeholder tank or any out-of-range index.
        @Override public int tanks() { return Math.max(1, fluids.list().size()); }
        @Override public ResFluid fluidInTank(int t) {
            List<ResFluid> l = fluids.list();
            return t >= 0 && t < l.size() ? l.get(t) : ResFluid.EMPTY;
        }
        // Every tank index reports the same ServerSettings.bufferMb capacity.
        @Override public int tankCapacity(int t) { return ServerSettings.bufferMb; }
        @Override public boolean isFluidValid(int t, ResFluid f) { return MachineRes.wantsFluid(f); }
        // fill takes no tank index, so FluidBuffer decides where the fluid goes.
        @Override public int fill(ResFluid f, boolean sim) { return fluids.fill(f, sim); }
    };

    /** Owner of the station. */
    public UUID owner;
    /** Selected tree id; empty when none is set. */
    public String treeId = "";

    /**
     * Counts down each server tick. Auto research runs when it reaches zero, and the count then
     * resets to 20.
     */
    private int autoCooldown = 0;
    /**
     * Holds the last revision key seen. The initial Integer.MIN_VALUE makes the first check prune
     * unless the computed key happens to equal it.
     */
    private int pruneKey = Integer.MIN_VALUE;

    /** Server tick: pushes pending syncs, prunes on revision change, runs auto research and the proximity scan. */
    public static void serverTick(class_1937 level, class_2338 pos,
                                   class_2680 state, ResearchStationBE be) {
        // Updates go out only on ticks divisible by 10, so changes within one window share a
        // single sync.
        if (be.syncPending && level.method_8510() % 10 == 0) {
            be.syncPending = false;
            be.method_5431();
            level.method_8413(pos, state, state, 3);
        }
        if (level.method_8510() % 20 == 11) {
            // Folds both revisions into one int; revision 4 with runRevision 2 gives 4 * 31 + 2 =
            // 126. A change to either normally changes the key and triggers MachineRes.prune.
            int key = TreeManager.revision() * 31 + ServerSettings.runRevision;
            if (key != be.pruneKey) { be.pruneKey = key; MachineRes.prune(be); }
        }
        // The counter is decremented before the test, so a freshly loaded station (counter 0) runs
        // on its first tick. The counter is reset only when the level is a server level.
        if (--be.autoCooldown <= 0 && level instanceof class_3218 sl) {
            be.autoCooldown = 20;
            ResearchService.autoRun(sl.method_8503(), be);
        }
        // Offset 3 keeps the scan on a different tick of each 20-tick cycle from the prune check
        // at 11.
        if (level.method_8510() % 20 == 3 && level instanceof class_3218 sl) {
            ProximityScan.scan(sl, pos, be);
        }
    }

    private int soundCooldown = 40;

    /**
     * Client tick: plays the idle machine sound at random intervals when the
     * client setting allows it.
     */
    public static void clientTick(class_1937 level, class_2338 pos,
                                   class_2680 state, ResearchStationBE be) {
        if (--be.soundCooldown > 0) return;
        // Waits 70 ticks plus a random extra drawn from the level's random source with bound 90.
        be.soundCooldown = 70 + level.field_9229.method_43048(90);
        // The cooldown is reset before the config check. With the sound turned off the timer keeps
        // cycling, and re-enabling it plays at the next expiry rather than at once.
        if (!ClientConfig.get(ClientConfig.MACHINE_SOUND)) return;
        // Plays at the block's horizontal centre, 0.8 above its base, at volume 0.35, with pitch
        // 0.95 plus a random fraction times 0.1.
        level.method_8486(pos.method_10263() + 0.5, pos.method_10264() + 0.8, pos.method_10260() + 0.5,
                ModRegistry.MACHINE.get(),
                class_3419.field_15245, 0.35F, 0.95F + level.field_9229.method_43057() * 0.1F, false);
    }

    public ResearchStationBE(class_2338 pos, class_2680 state) {
        super(ModRegistry.STATION_BE.get(), pos, state);
    }

    /** Container accessor — menus/slots read the input item from here. */
    public class_1277 getInventory() {
        return inventory;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "main", 0,
                state -> state.setAndContinue(RUNNING)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public class_2561 method_5476() {
        return class_2561.method_43471("block.cyanotype.research_station");
    }

    @Override
    @Nullable
    public class_1703 createMenu(int containerId, class_1661 playerInventory, class_1657 player) {
        // The menu receives field_11867, the same value the inventory passes as the position in
        // its update call, rather than this instance.
        return new ResearchMenu(containerId, playerInventory, this.field_11867);
    }

    @Override
    protected void method_11007(class_2487 tag, class_7225.class_7874 registries) {
        super.method_11007(tag, registries);
        class_1799 input = inventory.method_5438(0);
        // An empty input writes no Input key; loading then restores an empty slot.
        if (!input.method_7960()) {
            tag.method_10566("Input", input.method_57358(registries));
        }
        tag.method_10566("Feed", feed.serializeNBT(registries));
        tag.method_10566("Out", out.serializeNBT(registries));
        // Owner and TreeId are left out of the tag when unset.
        if (owner != null) tag.method_25927("Owner", owner);
        if (!treeId.isEmpty()) tag.method_10582("TreeId", treeId);
        tag.method_10566("Fluids", fluids.write(registries));
        tag.method_10566("Sources", sources.write());
        tag.method_10569("Energy", energy.getEnergyStored());
    }

    @Override
    protected void method_11014(class_2487 tag, class_7225.class_7874 registries) {
        super.method_11014(tag, registries);
        // Defaults to empty, so a missing or unparsable Input entry clears the slot instead of
        // keeping the previous item.
        class_1799 input = class_1799.field_8037;
        if (tag.method_10545("Input")) {
            input = class_1799.method_57360(registries, tag.method_10580("Input")).orElse(class_1799.field_8037);
        }
        inventory.method_5447(0, input);
        // Feed and Out keep their current contents when their keys are absent.
        if (tag.method_10545("Feed")) feed.deserializeNBT(registries, tag.method_10562("Feed"));
        if (tag.method_10545("Out")) out.deserializeNBT(registries, tag.method_10562("Out"));
        owner = tag.method_25928("Owner") ? tag.method_25926("Owner") : null;
        treeId = tag.method_10558("TreeId");
        // A present Fluids list wins, and the Tank key is consulted only when Fluids is missing.
        if (tag.method_10545("Fluids")) fluids.read(registries, tag.method_10554("Fluids", 10));
        else if (tag.method_10545("Tank")) fluids.readLegacy(registries, tag.method_10562("Tank")); // old saves keep their fluid
        sources.read(tag.method_10562("Sources"));
        // set clamps negatives to zero and skips receiveEnergy's room check and sync scheduling.
        energy.set(tag.method_10550("Energy"));
    }

    @Override
    public class_2487 method_16887(class_7225.class_7874 registries) {
        // The update tag is the full saved state, so clients receive input, feed, out, fluids,
        // sources and energy alike.
        return method_38244(registries);
    }

    @Override
    @Nullable
    public class_2596<class_2602> method_38235() {
        return class_2622.method_38585(this);
    }
}
