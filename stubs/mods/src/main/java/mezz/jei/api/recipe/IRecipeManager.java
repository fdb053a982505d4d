package mezz.jei.api.recipe;

import java.util.Collection;

/** Stand-in for JEI's IRecipeManager. */
public interface IRecipeManager {
    /** Hides these recipes of the type. */
    <T> void hideRecipes(RecipeType<T> recipeType, Collection<T> recipes);

    /** Shows these hidden recipes of the type again. */
    <T> void unhideRecipes(RecipeType<T> recipeType, Collection<T> recipes);
}
