package net.minecraft;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/** Stand-in for Minecraft's recipe/RecipeManager: the loaded recipes by id, in the order added. */
public class class_1863 {
    private final Map<class_2960, class_8786<?>> recipes = new LinkedHashMap<>();

    /** setRecipes: replaces all recipes. */
    public void method_20702(Iterable<class_8786<?>> entries) {
        recipes.clear();
        for (class_8786<?> e : entries) add(e);
    }

    /** Adds a recipe (replacing one of the same id); for the host. */
    public void add(class_8786<?> entry) { recipes.put(entry.comp_1932(), entry); }

    /** values */ public Collection<class_8786<?>> method_8126() { return Collections.unmodifiableCollection(recipes.values()); }
    /** get */ public Optional<class_8786<?>> method_8130(class_2960 id) { return Optional.ofNullable(recipes.get(id)); }

    /** getFirstMatch: the first recipe of this type that matches the input. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Optional<class_8786<?>> method_8132(class_3956<?> type, class_9695 input, class_1937 world) {
        for (class_8786<?> e : recipes.values())
            if (e.comp_1933().method_17716() == type && ((class_1860) e.comp_1933()).matches(input, world)) return Optional.of(e);
        return Optional.empty();
    }
}
