package mezz.jei.api.recipe;

import net.minecraft.class_2960;

/** Stand-in for JEI's RecipeType: a category's id and recipe class. */
public final class RecipeType<T> {
    private final class_2960 uid;

    /**
     * recipeClass is not kept.
     */
    public RecipeType(class_2960 uid, Class<? extends T> recipeClass) {
        this.uid = uid;
    }

    /** The category id. */
    public class_2960 getUid() {
        return uid;
    }
}
