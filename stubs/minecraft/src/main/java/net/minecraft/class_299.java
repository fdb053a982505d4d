package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Minecraft's client/recipebook/ClientRecipeBook: the recipes it was last fed. */
public class class_299 {
    /** The recipes of the last reload. */
    public final List<class_8786<?>> recipes = new ArrayList<>();

    /** reload */ public void method_1401(Iterable<class_8786<?>> entries, class_5455 registries) {
        // Only stores the recipes. Minecraft also sorts them into the book's groups.
        recipes.clear();
        entries.forEach(recipes::add);
    }
}
