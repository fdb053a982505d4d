package net.minecraft;

/** Stand-in for Minecraft's recipe/input/SingleStackRecipeInput. */
public class class_9696 {
}
