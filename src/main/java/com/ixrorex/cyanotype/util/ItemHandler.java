package com.ixrorex.cyanotype.util;

import net.minecraft.class_1799;

/**
 * Cyanotype's own loader-neutral per-slot item handler face.
 */
public interface ItemHandler {
    /**
     * Number of slots; valid slot indices are 0 to getSlots() - 1.
     */
    int getSlots();

    /** The stack in slot {@code i}. */
    class_1799 getStackInSlot(int i);

    /**
     * When simulate is true the slot is left unchanged; the returned stack is the part that was
     * not inserted.
     */
    class_1799 insertItem(int slot, class_1799 stack, boolean simulate);

    /**
     * Takes up to amount from the slot; simulate leaves the slot unchanged.
     */
    class_1799 extractItem(int slot, int amount, boolean simulate);

    /**
     * Largest count this slot accepts.
     */
    int getSlotLimit(int slot);

    /**
     * Whether the stack is allowed in the slot at all.
     */
    boolean isItemValid(int slot, class_1799 stack);

    /** Whether this handler hands out real stack instances; true by default. */
    default boolean realStacks() {
        return true;
    }

    /**
     * What stands for slot {@code slot} itself, so two handlers over one inventory share it; the
     * live stack by default.
     */
    default Object slotIdentity(int slot) {
        return getStackInSlot(slot);
    }
}
