package net.minecraft;

/** Stand-in for Minecraft's recipe/RecipeType. */
public interface class_3956<T extends class_1860<?>> {
    /** CRAFTING (by declaration order) */ public static final class_3956 field_17545 = null;
    /** SMELTING (by declaration order) */ public static final class_3956 field_17546 = null;
    /** BLASTING (by declaration order) */ public static final class_3956 field_17547 = null;
    /** SMOKING (by declaration order) */ public static final class_3956 field_17548 = null;
    /** CAMPFIRE_COOKING (by declaration order) */ public static final class_3956 field_17549 = null;
    /** STONECUTTING (by declaration order) */ public static final class_3956 field_17641 = null;
    /** SMITHING (by declaration order) */ public static final class_3956 field_25388 = null;
}
