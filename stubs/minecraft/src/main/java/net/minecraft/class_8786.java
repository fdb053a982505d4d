package net.minecraft;

/** Stand-in for Minecraft's recipe/RecipeEntry. */
public class class_8786<T extends class_1860<?>> {
    /** id */ public class_2960 comp_1932() { return null; }
    /** value */ public class_1860 comp_1933() { return null; }
    /** id */ public class_2960 comp_1932;
    /** value */ public class_1860 comp_1933;
}
