package net.minecraft;

import java.util.LinkedHashSet;
import java.util.Set;

/** Stand-in for Minecraft's recipe/book/RecipeBook: the ids of the recipes a player has unlocked. */
public class class_3439 {
    protected final Set<class_2960> recipes = new LinkedHashSet<>();

    /** contains */ public boolean method_22845(class_2960 id) { return recipes.contains(id); }
    /** add */ public void add(class_2960 id) { recipes.add(id); }
    /** remove */ public void remove(class_2960 id) { recipes.remove(id); }
}
