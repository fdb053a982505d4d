package net.minecraft;

/** Stand-in for Minecraft's recipe/input/RecipeInput: the stacks a recipe is matched against. */
public interface class_9695 {
    /** getStackInSlot */ class_1799 getStackInSlot(int slot);
    /** getSize */ int getSize();
}
