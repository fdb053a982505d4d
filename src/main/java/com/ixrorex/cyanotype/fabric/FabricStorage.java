/*
 * Connects Fabric's transfer API to the research station and to foreign item storages. wrap
 * snapshots another block's or item's storage views into an extract-only ItemHandler. items()
 * exposes the machine as an item storage that inserts into the feed slots and extracts from, and
 * lists, only the out slots. tank() exposes an insertion-only fluid storage that converts droplets
 * to millibuckets. Both machine adapters are SnapshotParticipants that call updateSnapshots before
 * each real change, so an aborted transaction restores the captured slot stacks or fluid list
 * through readSnapshot.
 */
package com.ixrorex.cyanotype.fabric;

import com.ixrorex.cyanotype.block.ResearchStationBE;
import com.ixrorex.cyanotype.util.ItemHandler;
import com.ixrorex.cyanotype.util.ResFluid;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.fabricmc.fabric.api.transfer.v1.fluid.FluidVariant;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.storage.StoragePreconditions;
import net.fabricmc.fabric.api.transfer.v1.storage.StorageView;
import net.fabricmc.fabric.api.transfer.v1.storage.base.InsertionOnlyStorage;
import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;
import net.fabricmc.fabric.api.transfer.v1.transaction.base.SnapshotParticipant;
import net.minecraft.class_1799;

/**
 * Transfer-API adapters for the research station's item and fluid
 * storage, plus an {@link ItemHandler} view over foreign item storages.
 */
final class FabricStorage {

    private FabricStorage() {}

    /** 81 droplets per millibucket; the machine books fluid in millibuckets. */
    private static final long DROPLETS_PER_MB = 81L;

    /** {@link ItemHandler} over a transfer-API snapshot of the target. */
    static ItemHandler wrap(Storage<ItemVariant> storage) {
        // Views are collected once, so the slot count and order are fixed at wrap time while each
        // call still reads amounts from the captured views.
        List<StorageView<ItemVariant>> views = new ArrayList<>();
        for (StorageView<ItemVariant> v : storage) views.add(v);
        return new ItemHandler() {
            @Override public int getSlots() { return views.size(); }

            @Override public class_1799 getStackInSlot(int slot) {
                StorageView<ItemVariant> v = views.get(slot);
                if (v.isResourceBlank() || v.getAmount() <= 0) return class_1799.field_8037;
                // Amounts above Integer.MAX_VALUE are clamped, e.g. a view holding 5,000,000,000
                // reports a stack count of 2,147,483,647.
                return v.getResource().toStack((int) Math.min(v.getAmount(), Integer.MAX_VALUE));
            }

            @Override
            public class_1799 insertItem(int slot, class_1799 stack, boolean simulate) {
                // Returning the whole stack tells callers nothing was accepted.
                return stack;   // extract-only handler
            }

            @Override
            public class_1799 extractItem(int slot, int amount, boolean simulate) {
                StorageView<ItemVariant> v = views.get(slot);
                if (v.isResourceBlank() || amount <= 0) return class_1799.field_8037;
                ItemVariant variant = v.getResource();
                // Each call opens its own outer transaction, so it must not run while another
                // transaction is open on this thread. Simulation simply skips commit, and closing
                // the uncommitted transaction rolls the extraction back.
                try (Transaction tx = Transaction.openOuter()) {
                    long n = v.extract(variant, amount, tx);
                    if (n <= 0) return class_1799.field_8037;
                    if (!simulate) tx.commit();
                    return variant.toStack((int) n);
                }
            }

            @Override public int getSlotLimit(int slot) {
                return (int) Math.min(views.get(slot).getCapacity(), Integer.MAX_VALUE);
            }

            @Override public boolean isItemValid(int slot, class_1799 stack) {
                return false;
            }

            @Override public boolean realStacks() { return false; }

            // Returns the captured view, so a slot yields the same object on every call.
            @Override public Object slotIdentity(int slot) { return views.get(slot); }
        };
    }

    // ---- Machine-backed transfer storages ---------------------------------

    private record ItemSnap(class_1799[] feed, class_1799[] out) {}

    /**
     * Each call builds a new adapter with its own snapshot state.
     */
    static Storage<ItemVariant> items(ResearchStationBE be) {
        return new MachineItems(be);
    }

    private static final class MachineItems
            extends SnapshotParticipant<ItemSnap> implements Storage<ItemVariant> {
        private final ResearchStationBE be;

        MachineItems(ResearchStationBE be) { this.be = be; }

        /**
         * Records every feed and out slot in index order; readSnapshot writes them back by index,
         * returning both inventories to their state before the transaction's first change.
         */
        @Override protected ItemSnap createSnapshot() {
            class_1799[] feed = new class_1799[be.feed.getSlots()];
            class_1799[] out = new class_1799[be.out.getSlots()];
            for (int i = 0; i < feed.length; i++) feed[i] = be.feed.getStackInSlot(i).method_7972();
            for (int i = 0; i < out.length; i++) out[i] = be.out.getStackInSlot(i).method_7972();
            return new ItemSnap(feed, out);
        }

        @Override protected void readSnapshot(ItemSnap s) {
            for (int i = 0; i < s.feed.length; i++) be.feed.setStackInSlot(i, s.feed[i]);
            for (int i = 0; i < s.out.length; i++) be.out.setStackInSlot(i, s.out[i]);
        }

        @Override
        public long insert(ItemVariant resource, long maxAmount, TransactionContext transaction) {
            StoragePreconditions.notBlankNotNegative(resource, maxAmount);
            // At most one stack per call: simulate across the feed slots, then insert for real.
            int n = (int) Math.min(maxAmount, resource.getItem().method_7882());
            if (n <= 0) return 0;
            class_1799 stack = resource.toStack(n);
            class_1799 rest = stack;
            for (int i = 0; i < be.feed.getSlots() && !rest.method_7960(); i++) {
                rest = be.feed.insertItem(i, rest, true);
            }
            // Example: offering 100 of an item whose method_7882 is 64 gives n = 64. If the
            // simulated pass leaves 24, the real pass runs and reports 40; a remainder of 64
            // returns 0 without joining the transaction.
            if (rest.method_7947() >= n) return 0;   // nowhere to put them
            updateSnapshots(transaction);
            // Restart from the untouched stack, since the simulated pass only produced remainders.
            rest = stack;
            for (int i = 0; i < be.feed.getSlots() && !rest.method_7960(); i++) {
                rest = be.feed.insertItem(i, rest, false);
            }
            return n - rest.method_7947();
        }

        @Override
        public long extract(ItemVariant resource, long maxAmount, TransactionContext transaction) {
            StoragePreconditions.notBlankNotNegative(resource, maxAmount);
            long left = maxAmount;
            for (int i = 0; i < be.out.getSlots() && left > 0; i++) {
                class_1799 in = be.out.getStackInSlot(i);
                if (in.method_7960() || !resource.matches(in)) continue;
                int want = (int) Math.min(left, in.method_7947());
                // Snapshot before each real extraction; the participant records state once per
                // transaction, and an abort restores it. Example: asking for 10 with matching
                // slots holding 4 and 8 takes 4, then 6, and returns 10.
                updateSnapshots(transaction);
                left -= be.out.extractItem(i, want, false).method_7947();
            }
            return maxAmount - left;
        }

        @Override
        public Iterator<StorageView<ItemVariant>> iterator() {
            // A fresh OutView per out slot on every call; feed slots are never listed, so inserted
            // items stay invisible to iteration.
            List<StorageView<ItemVariant>> list = new ArrayList<>();
            for (int i = 0; i < be.out.getSlots(); i++) list.add(new OutView(i));
            return list.iterator();
        }

        @Override public boolean supportsInsertion() { return true; }

        /** View of ONE output slot. */
        private final class OutView implements StorageView<ItemVariant> {
            private final int slot;

            OutView(int slot) { this.slot = slot; }

            @Override
            public long extract(ItemVariant resource, long maxAmount, TransactionContext transaction) {
                StoragePreconditions.notBlankNotNegative(resource, maxAmount);
                class_1799 in = be.out.getStackInSlot(slot);
                if (in.method_7960() || !resource.matches(in)) return 0;
                updateSnapshots(transaction);
                // Capped at the slot's current count, so one view never takes from neighbouring
                // slots.
                return be.out.extractItem(slot, (int) Math.min(maxAmount, in.method_7947()), false)
                        .method_7947();
            }

            @Override public boolean isResourceBlank() { return be.out.getStackInSlot(slot).method_7960(); }
            @Override public ItemVariant getResource() { return ItemVariant.of(be.out.getStackInSlot(slot)); }
            @Override public long getAmount() { return be.out.getStackInSlot(slot).method_7947(); }
            @Override public long getCapacity() { return be.out.getSlotLimit(slot); }
        }
    }

    static Storage<FluidVariant> tank(ResearchStationBE be) {
        return new MachineTank(be);
    }

    private static final class MachineTank extends SnapshotParticipant<List<ResFluid>>
            implements InsertionOnlyStorage<FluidVariant> {
        private final ResearchStationBE be;

        MachineTank(ResearchStationBE be) { this.be = be; }

        @Override protected List<ResFluid> createSnapshot() { return be.fluids.list(); }
        @Override protected void readSnapshot(List<ResFluid> snapshot) { be.fluids.restore(snapshot); }

        @Override
        public long insert(FluidVariant resource, long maxAmount, TransactionContext transaction) {
            StoragePreconditions.notBlankNotNegative(resource, maxAmount);
            // Integer division drops partial millibuckets: 100 droplets become 1 mb and 80 become
            // 0, which returns 0 below.
            int mb = (int) Math.min(maxAmount / DROPLETS_PER_MB, Integer.MAX_VALUE);
            if (mb <= 0) return 0;
            ResFluid res = new ResFluid(resource.getFluid(), mb, resource.getComponents());
            // Only a fill that the simulation accepts joins the transaction.
            if (be.fluids.fill(res, true) <= 0) return 0;   // simulate first
            updateSnapshots(transaction);
            // Reports accepted droplets as filled millibuckets times 81, so offering 100 droplets
            // can report 81, and a full 81000-droplet bucket reports at most 81000.
            return be.fluids.fill(res, false) * DROPLETS_PER_MB;
        }
    }
}
