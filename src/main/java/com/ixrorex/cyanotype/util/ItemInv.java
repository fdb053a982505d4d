/*
 * Holds a fixed array of slot contents that callers can read, replace, insert into and take from.
 * insertItem and extractItem first work out how many items move, write the slot only when simulate
 * is false, and then call onContentsChanged, so a simulated call returns the same result without
 * changing anything. serializeNBT writes only the filled slots with their index, and
 * deserializeNBT clears every slot before restoring, so a saved inventory reads back to the same
 * layout.
 */
package com.ixrorex.cyanotype.util;

import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_7225;

/**
 * A fixed number of item slots: the station's feed and output inventories. Insertion honours
 * {@link #isItemValid} and the slot limit; every real change calls {@link #onContentsChanged}.
 */
public class ItemInv implements ItemHandlerModifiable {
    private final class_1799[] stacks;

    public ItemInv(int size) {
        stacks = new class_1799[size];
        // Filling with field_8037 gives each slot a value instead of null before anything is
        // inserted.
        java.util.Arrays.fill(stacks, class_1799.field_8037);
    }

    @Override public int getSlots() { return stacks.length; }

    @Override public class_1799 getStackInSlot(int i) { return stacks[i]; }

    @Override public void setStackInSlot(int slot, class_1799 stack) {
        stacks[slot] = stack;
        onContentsChanged(slot);
    }

    @Override public class_1799 insertItem(int slot, class_1799 stack, boolean simulate) {
        if (stack.method_7960() || !isItemValid(slot, stack)) return stack;
        class_1799 cur = stacks[slot];
        // A filled slot accepts only a stack for which method_31577 holds against its content;
        // otherwise the whole stack comes back unchanged.
        if (!cur.method_7960() && !class_1799.method_31577(cur, stack)) return stack;
        // The cap is the smaller of the slot limit and the stack's own method_7914, e.g. 64 and 16
        // give 16.
        int limit = Math.min(getSlotLimit(slot), stack.method_7914());
        // Example: the slot holds 10, the cap is 16 and 12 arrive, so take = min(12, 16 - 10) = 6,
        // the slot ends at 16 and 6 come back.
        int take = Math.min(stack.method_7947(), limit - cur.method_7947());
        // A slot already at or above the cap moves nothing and hands back the input as it was.
        if (take <= 0) return stack;
        if (!simulate) {
            stacks[slot] = stack.method_46651(cur.method_7947() + take);
            onContentsChanged(slot);
        }
        // Simulated and real calls return the same leftover, so a caller can test the fit first.
        return take == stack.method_7947() ? class_1799.field_8037 : stack.method_46651(stack.method_7947() - take);
    }

    @Override public class_1799 extractItem(int slot, int amount, boolean simulate) {
        class_1799 cur = stacks[slot];
        // The take is clamped to the slot's count, and an amount of zero or below moves nothing.
        int take = Math.min(amount, cur.method_7947());
        if (cur.method_7960() || take <= 0) return class_1799.field_8037;
        if (!simulate) {
            // Taking the whole count resets the slot to field_8037 instead of leaving a zero-count
            // stack.
            stacks[slot] = take == cur.method_7947() ? class_1799.field_8037 : cur.method_46651(cur.method_7947() - take);
            onContentsChanged(slot);
        }
        return cur.method_46651(take);
    }

    /**
     * insertItem reads both this limit and isItemValid, so overriding either one changes what the
     * slots accept.
     */
    @Override public int getSlotLimit(int slot) { return 64; }

    @Override public boolean isItemValid(int slot, class_1799 stack) { return true; }

    /** Called after every real change of a slot. */
    protected void onContentsChanged(int slot) {
    }

    /** The non-empty slots as a list of stacks tagged with their slot. */
    public class_2487 serializeNBT(class_7225.class_7874 registries) {
        class_2499 list = new class_2499();
        for (int i = 0; i < stacks.length; i++) {
            // Empty slots are left out of the list; deserializeNBT restores them through its
            // clearing fill.
            if (stacks[i].method_7960()) continue;
            class_2487 t = (class_2487) stacks[i].method_57358(registries);
            t.method_10569("Slot", i);
            list.add(t);
        }
        class_2487 tag = new class_2487();
        tag.method_10566("Items", list);
        return tag;
    }

    /** Replaces every slot with what the tag holds. */
    public void deserializeNBT(class_7225.class_7874 registries, class_2487 tag) {
        // Clearing first empties any slot that the tag does not list.
        java.util.Arrays.fill(stacks, class_1799.field_8037);
        class_2499 list = tag.method_10554("Items", 10);
        for (int i = 0; i < list.size(); i++) {
            class_2487 t = list.method_10602(i);
            int slot = t.method_10550("Slot");
            // A Slot index outside this inventory's size is dropped, and an entry that fails to
            // read leaves the slot at field_8037.
            if (slot >= 0 && slot < stacks.length) stacks[slot] = class_1799.method_57360(registries, t).orElse(class_1799.field_8037);
        }
    }
}
