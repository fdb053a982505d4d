package mezz.jei.api.ingredients;

/** Stand-in for JEI's IIngredientType: a kind of ingredient (items, fluids, ...). */
public interface IIngredientType<T> {
}
