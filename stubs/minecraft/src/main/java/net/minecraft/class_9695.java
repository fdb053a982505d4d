package net.minecraft;

/** Stand-in for Minecraft's recipe/input/RecipeInput. */
public interface class_9695 {
}
