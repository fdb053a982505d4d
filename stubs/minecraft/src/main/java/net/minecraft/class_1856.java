package net.minecraft;

/** Stand-in for Minecraft's recipe/Ingredient. */
public class class_1856 implements java.util.function.Predicate<class_1799> {
}
