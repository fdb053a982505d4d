/*
 * Wraps slots equipped through the Trinkets and Accessories mods, found by reflection at run time,
 * as ItemHandlerModifiable views. trinkets and accessories each look up their reflective Methods
 * once and cache them in static fields. Each then collects one Slot per equipped stack that fails
 * the method_7960 check and wraps the list in a Snapshot, and join can chain both results into one
 * handler. Any reflective, runtime or linkage failure sets a per-mod flag, after which that method
 * returns null on every later call.
 */
package com.ixrorex.cyanotype.util;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.BiConsumer;

import net.minecraft.class_1263;
import net.minecraft.class_1309;
import net.minecraft.class_1799;

import org.jetbrains.annotations.Nullable;

/**
 * Reads items equipped through two compatibility mods — Trinkets and Accessories — reflectively,
 * so neither is a hard dependency. The equipped, non-empty slots are captured as
 * {@link ItemHandlerModifiable} snapshots that can be read, replaced and extracted from, but not inserted into.
 */
public final class WornExtras {
    private WornExtras() {}

    // One equipped slot: reads its stack and writes back through a setter, removing or replacing an item in place.
    private interface Slot {
        class_1799 get();

        void set(class_1799 stack);
    }

    /**
     * Holds the slot list fixed at capture, and indices are positions in that list. An index
     * outside 0 to getSlots()-1 therefore throws from List.get.
     */
    public static final class Snapshot implements ItemHandlerModifiable {
        private final List<Slot> slots;

        Snapshot(List<Slot> slots) {
            this.slots = slots;
        }

        @Override public int getSlots() { return slots.size(); }

        @Override public class_1799 getStackInSlot(int index) {
            return this.slots.get(index).get();
        }

        @Override public void setStackInSlot(int index, class_1799 stack) {
            this.slots.get(index).set(stack);
        }

        /**
         * Hands the stack back unchanged, so no insert ever happens; isItemValid likewise rejects
         * every stack.
         */
        @Override public class_1799 insertItem(int index, class_1799 stack, boolean simulate) {
            return stack;
        }

        @Override public class_1799 extractItem(int index, int amount, boolean simulate) {
            class_1799 current = this.slots.get(index).get();
            // A method_7960 stack or a non-positive amount yields field_8037 without touching the
            // slot.
            if (current.method_7960() || amount <= 0) return class_1799.field_8037;
            // Takes at most what the slot holds: asking for 16 when method_7947 reports 10 gives a
            // stack of 10.
            class_1799 out = current.method_46651(Math.min(amount, current.method_7947()));
            if (!simulate) {
                // Only a non-simulated call shrinks the live stack, so a simulated call reports
                // the same result while leaving the slot untouched.
                current.method_7934(out.method_7947());
                // Once shrinking makes the held stack pass method_7960, the slot is set to
                // field_8037 through its setter instead of keeping the drained object.
                if (current.method_7960()) this.slots.get(index).set(class_1799.field_8037);
            }
            return out;
        }

        /**
         * Reports 64 for every index, whatever the slot holds.
         */
        @Override public int getSlotLimit(int index) { return 64; }
        @Override public boolean isItemValid(int index, class_1799 stack) { return false; }
    }

    /** Merges two handlers into one (slots of {@code first}, then {@code second}); passes through when one is null. */
    public static @Nullable ItemHandlerModifiable join(@Nullable ItemHandlerModifiable first, @Nullable ItemHandlerModifiable second) {
        // Returns null only when both inputs are null.
        if (first == null) return second;
        if (second == null) return first;
        return new ItemHandlerModifiable() {
            @Override public int getSlots() { return first.getSlots() + second.getSlots(); }

            @Override public class_1799 getStackInSlot(int index) {
                // Indices past first's slots shift into second: with 3 and 2 slots, index 4 reads
                // second's index 1.
                return index < first.getSlots() ? first.getStackInSlot(index) : second.getStackInSlot(index - first.getSlots());
            }

            @Override public void setStackInSlot(int index, class_1799 stack) {
                if (index < first.getSlots()) first.setStackInSlot(index, stack);
                else second.setStackInSlot(index - first.getSlots(), stack);
            }

            @Override public class_1799 insertItem(int index, class_1799 stack, boolean simulate) { return stack; }

            @Override public class_1799 extractItem(int index, int amount, boolean simulate) {
                return index < first.getSlots() ? first.extractItem(index, amount, simulate) : second.extractItem(index - first.getSlots(), amount, simulate);
            }

            @Override public int getSlotLimit(int index) { return 64; }
            @Override public boolean isItemValid(int index, class_1799 stack) { return false; }
        };
    }

    // Trinkets — dev.emi.trinkets.api.
    private static Method trinketsGet, trinketsForEach, refInventory, refIndex;
    /**
     * Once set, trinkets returns null without retrying the lookup for the rest of the run.
     */
    private static boolean trinketsFailed;

    public static @Nullable ItemHandlerModifiable trinkets(class_1309 living) {
        if (trinketsFailed) return null;
        try {
            // trinketsGet is assigned last, so a non-null value means the other three Methods are
            // already resolved.
            if (trinketsGet == null) {
                Class<?> api = Class.forName("dev.emi.trinkets.api.TrinketsApi");
                Class<?> component = Class.forName("dev.emi.trinkets.api.TrinketComponent");
                Class<?> slotRef = Class.forName("dev.emi.trinkets.api.SlotReference");
                trinketsForEach = component.getMethod("forEach", BiConsumer.class);
                refInventory = slotRef.getMethod("inventory");
                refIndex = slotRef.getMethod("index");
                trinketsGet = api.getMethod("getTrinketComponent", class_1309.class);
            }
            Object optional = trinketsGet.invoke(null, living);
            // A non-Optional or empty result means the entity has no Trinkets component, which
            // gives null rather than an empty Snapshot.
            if (!(optional instanceof Optional<?> opt) || opt.isEmpty()) return null;

            List<Slot> slots = new ArrayList<>();
            BiConsumer<Object, Object> collect = (reference, stackObj) -> {
                try {
                    // Skips entries whose value is not a class_1799 or passes method_7960.
                    if (!(stackObj instanceof class_1799 equipped) || equipped.method_7960()) return;
                    Object inventoryObj = refInventory.invoke(reference);
                    if (!(inventoryObj instanceof class_1263 container)) return;
                    // Each captured Slot reads and writes the container at this index live, so it
                    // follows later changes to that container.
                    int index = (Integer) refIndex.invoke(reference);
                    slots.add(new Slot() {
                        @Override public class_1799 get() { return container.method_5438(index); }
                        @Override public void set(class_1799 stack) { container.method_5447(index, stack); }
                    });
                } catch (ReflectiveOperationException e) {
                    // Wrapping the failure lets it escape forEach and reach the outer catch, which
                    // disables Trinkets.
                    throw new IllegalStateException(e);
                }
            };
            // Slots are added in the order forEach visits them, and that order fixes the Snapshot
            // indices.
            trinketsForEach.invoke(opt.get(), collect);
            return new Snapshot(slots);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            // Disables Trinkets for all later calls, including when one entity's data throws
            // rather than the mod being absent.
            trinketsFailed = true;
            return null;
        }
    }

    // Accessories — io.wispforest.accessories.api.
    private static Method accGet, accAll, entryRef, entryStack, refSetStack;
    private static boolean accFailed;

    public static @Nullable ItemHandlerModifiable accessories(class_1309 living) {
        // Same one-shot disable rule as trinkets, kept in a separate flag so one mod failing
        // leaves the other usable.
        if (accFailed) return null;
        try {
            // accGet is assigned last, so a non-null value means the other Methods are already
            // resolved.
            if (accGet == null) {
                Class<?> capability = Class.forName("io.wispforest.accessories.api.AccessoriesCapability");
                Class<?> entry = Class.forName("io.wispforest.accessories.api.slot.SlotEntryReference");
                Class<?> slotRef = Class.forName("io.wispforest.accessories.api.slot.SlotReference");
                accAll = capability.getMethod("getAllEquipped");
                entryRef = entry.getMethod("reference");
                entryStack = entry.getMethod("stack");
                refSetStack = slotRef.getMethod("setStack", class_1799.class);
                accGet = capability.getMethod("get", class_1309.class);
            }
            Object capability = accGet.invoke(null, living);
            // A null capability means this entity has no Accessories data, so the result is null
            // and not an empty Snapshot.
            if (capability == null) return null;
            List<Slot> slots = new ArrayList<>();
            // Assumes getAllEquipped returns a List; anything else throws ClassCastException, and
            // the outer catch then disables Accessories.
            for (Object entry : (List<?>) accAll.invoke(capability)) {
                if (!(entryStack.invoke(entry) instanceof class_1799 equipped) || equipped.method_7960()) continue;
                final Object reference = entryRef.invoke(entry);
                // Holds the stack seen at capture time, updated on each write-back.
                slots.add(new Slot() {
                    private class_1799 cached = equipped;
                    @Override public class_1799 get() { return this.cached; }
                    @Override public void set(class_1799 stack) {
                        try {
                            // The cache changes only after setStack succeeds, so a failed write
                            // leaves get() returning the earlier stack.
                            refSetStack.invoke(reference, stack);
                            this.cached = stack;
                        } catch (ReflectiveOperationException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                });
            }
            return new Snapshot(slots);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            // Disables Accessories for all later calls, the same way trinketsFailed does for
            // Trinkets.
            accFailed = true;
            return null;
        }
    }
}
