package mezz.jei.api.constants;

import mezz.jei.api.recipe.RecipeType;

import net.minecraft.class_2960;
import net.minecraft.class_8786;

/** Stand-in for JEI's RecipeTypes: the vanilla categories. */
public final class RecipeTypes {
    public static final RecipeType<class_8786<?>> CRAFTING = of("crafting"), SMELTING = of("smelting"),
            BLASTING = of("blasting"), SMOKING = of("smoking"), CAMPFIRE_COOKING = of("campfire_cooking"),
            STONECUTTING = of("stonecutting"), SMITHING = of("smithing");

    private RecipeTypes() {
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static RecipeType<class_8786<?>> of(String path) {
        return new RecipeType(class_2960.method_60655("minecraft", path), class_8786.class);
    }
}
