package dev.emi.emi.api.stack;

import net.minecraft.class_1799;

/** Stand-in for EMI's EmiStack: one stack EMI shows. */
public abstract class EmiStack {
    /** The item stack, empty for non-items. */
    public abstract class_1799 getItemStack();
}
