package net.minecraft;

/** Stand-in for Minecraft's recipe/input/SingleStackRecipeInput: one stack (a furnace's or stonecutter's input). */
public record class_9696(class_1799 item) implements class_9695 {
    /**
     * Any slot number gives the one stack here, unlike Minecraft, which throws for slots other
     * than 0.
     */
    @Override public class_1799 getStackInSlot(int slot) { return item; }
    @Override public int getSize() { return 1; }
}
