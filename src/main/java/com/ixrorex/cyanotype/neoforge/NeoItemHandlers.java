package com.ixrorex.cyanotype.neoforge;

import com.ixrorex.cyanotype.util.ItemHandler;
import com.ixrorex.cyanotype.util.ItemHandlerModifiable;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

/** The mod's {@link ItemHandler} as a NeoForge {@link IItemHandler} and back; each call goes to the
 * wrapped handler's method of the same name. */
final class NeoItemHandlers {
    private NeoItemHandlers() {}

    /**
     * Only forwarding is done here, so a change made through either view is seen through the
     * other.
     */
    static IItemHandler expose(ItemHandler h) {
        return new IItemHandler() {
            @Override public int getSlots() { return h.getSlots(); }
            @Override public ItemStack getStackInSlot(int slot) { return h.getStackInSlot(slot); }
            @Override public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) { return h.insertItem(slot, stack, simulate); }
            @Override public ItemStack extractItem(int slot, int amount, boolean simulate) { return h.extractItem(slot, amount, simulate); }
            @Override public int getSlotLimit(int slot) { return h.getSlotLimit(slot); }
            @Override public boolean isItemValid(int slot, ItemStack stack) { return h.isItemValid(slot, stack); }
        };
    }

    /** Null for null: a capability look-up gives null where the block or stack has no handler. A NeoForge
     * handler hands out its live stacks, so {@code realStacks()} keeps its default. */
    static ItemHandler wrap(IItemHandler h) {
        if (h == null) return null;
        return new Wrapped<>(h);
    }

    /**
     * Overloads are chosen by static type: a handler typed only as IItemHandler goes to the other
     * wrap and loses setStackInSlot. This one does not map null to null.
     */
    static ItemHandlerModifiable wrap(IItemHandlerModifiable h) {
        return new WrappedModifiable(h);
    }

    private static class Wrapped<H extends IItemHandler> implements ItemHandler {
        final H h;

        Wrapped(H h) { this.h = h; }

        @Override public int getSlots() { return h.getSlots(); }
        @Override public ItemStack getStackInSlot(int slot) { return h.getStackInSlot(slot); }
        @Override public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) { return h.insertItem(slot, stack, simulate); }
        @Override public ItemStack extractItem(int slot, int amount, boolean simulate) { return h.extractItem(slot, amount, simulate); }
        @Override public int getSlotLimit(int slot) { return h.getSlotLimit(slot); }
        @Override public boolean isItemValid(int slot, ItemStack stack) { return h.isItemValid(slot, stack); }
    }

    /**
     * The type parameter keeps h typed as IItemHandlerModifiable, so setStackInSlot reaches it
     * without a cast.
     */
    private static final class WrappedModifiable extends Wrapped<IItemHandlerModifiable> implements ItemHandlerModifiable {
        WrappedModifiable(IItemHandlerModifiable h) { super(h); }

        @Override public void setStackInSlot(int slot, ItemStack stack) { h.setStackInSlot(slot, stack); }
    }
}
