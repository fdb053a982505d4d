package net.minecraft;

/** Stand-in for Minecraft's recipe/RecipeSerializer: how a recipe is written and read. */
public interface class_1865<T extends class_1860<?>> {
    /** codec */ com.mojang.serialization.MapCodec<T> method_53736();
}
