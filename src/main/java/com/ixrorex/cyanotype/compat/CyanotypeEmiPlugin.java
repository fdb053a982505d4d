package com.ixrorex.cyanotype.compat;

import com.ixrorex.cyanotype.client.RecipeHider;
import com.ixrorex.cyanotype.client.ResearchScreen;

import dev.emi.emi.api.EmiEntrypoint;
import dev.emi.emi.api.EmiPlugin;
import dev.emi.emi.api.EmiRegistry;
import dev.emi.emi.api.widget.Bounds;

/**
 * EMI integration. Removes every recipe whose output is locked, records all recipes EMI loads so
 * the index can be rebuilt live later, and keeps EMI off the research screen.
 */
@EmiEntrypoint
public class CyanotypeEmiPlugin implements EmiPlugin {
    @Override
    public void register(EmiRegistry registry) {
        // Runs before recording starts, so the hider knows EMI handles its recipes.
        RecipeHider.markEmiLoaded();
        EmiBridge.begin();
        // Called for every recipe, so each one is recorded, and it is removed when an output is
        // locked.
        registry.removeRecipes(EmiBridge::seen);
        registry.addGenericExclusionArea((screen, consumer) -> {
            // Covers the whole screen so EMI draws nothing over the research screen.
            if (screen instanceof ResearchScreen)
                consumer.accept(new Bounds(0, 0, screen.field_22789, screen.field_22790));
        });
    }
}
