package net.minecraft;

/** Stand-in for Minecraft's recipe/RecipeType: an id-named kind of recipe, registered in Registries.RECIPE_TYPE. */
public interface class_3956<T extends class_1860<?>> {
    /** CRAFTING */ class_3956<?> field_17545 = register("crafting");
    /** SMELTING */ class_3956<?> field_17546 = register("smelting");
    /** BLASTING */ class_3956<?> field_17547 = register("blasting");
    /** SMOKING */ class_3956<?> field_17548 = register("smoking");
    /** CAMPFIRE_COOKING */ class_3956<?> field_17549 = register("campfire_cooking");
    /** STONECUTTING */ class_3956<?> field_17641 = register("stonecutting");
    /** SMITHING */ class_3956<?> field_25388 = register("smithing");

    /** register: a new type named minecraft:name (its toString). */
    static <T extends class_1860<?>> class_3956<T> register(String name) {
        class_2960 id = class_2960.method_60655("minecraft", name);
        class_3956<T> type = new class_3956<>() {
            @Override public String toString() { return id.toString(); }
        };
        // Minecraft always registers; here the type stays unregistered if the registry is not yet
        // made.
        if (class_7923.field_41188 != null) class_2378.method_10230(class_7923.field_41188, id, type);
        return type;
    }
}
