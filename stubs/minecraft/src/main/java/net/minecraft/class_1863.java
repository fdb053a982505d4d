package net.minecraft;

/** Stand-in for Minecraft's recipe/RecipeManager. */
public class class_1863 {
    /** setRecipes */ public void method_20702(java.lang.Iterable a0) {  }
    /** values */ public java.util.Collection method_8126() { return null; }
    /** get */ public java.util.Optional method_8130(class_2960 a0) { return null; }
    /** getFirstMatch */ public java.util.Optional method_8132(class_3956 a0, class_9695 a1, class_1937 a2) { return null; }
}
