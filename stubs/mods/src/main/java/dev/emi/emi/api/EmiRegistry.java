package dev.emi.emi.api;

import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.widget.Bounds;

import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.class_437;

/** Stand-in for EMI's EmiRegistry. */
public interface EmiRegistry {
    /** Removes every recipe the predicate accepts; EMI tests each loaded recipe. */
    void removeRecipes(Predicate<EmiRecipe> predicate);

    /** Adds an area, per screen, where EMI draws nothing. */
    void addGenericExclusionArea(BiConsumer<class_437, Consumer<Bounds>> area);
}
