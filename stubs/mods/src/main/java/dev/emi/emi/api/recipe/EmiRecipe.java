package dev.emi.emi.api.recipe;

import dev.emi.emi.api.stack.EmiStack;

import java.util.List;

import net.minecraft.class_2960;

/** Stand-in for EMI's EmiRecipe. */
public interface EmiRecipe {
    /** The recipe id, or null. */
    class_2960 getId();

    /** The output stacks. */
    List<EmiStack> getOutputs();
}
