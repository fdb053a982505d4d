package mezz.jei.api.constants;

import mezz.jei.api.ingredients.IIngredientType;

import net.minecraft.class_1799;

/** Stand-in for JEI's VanillaTypes. */
public final class VanillaTypes {
    /** The item stack ingredient type. */
    public static final IIngredientType<class_1799> ITEM_STACK = new IIngredientType<>() {
    };

    private VanillaTypes() {
    }
}
