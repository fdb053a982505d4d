package com.ixrorex.cyanotype.util;

import net.minecraft.class_1799;

/**
 * An {@link ItemHandler} whose slots can be set directly.
 */
public interface ItemHandlerModifiable extends ItemHandler {
    /**
     * Replaces the slot contents outright, with no validity or limit check.
     */
    void setStackInSlot(int slot, class_1799 stack);
}
