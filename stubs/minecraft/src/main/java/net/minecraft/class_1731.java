package net.minecraft;

/** Stand-in for Minecraft's inventory/CraftingResultInventory: one result slot, taken whole. */
public class class_1731 extends class_1277 {
    public class_1731() { super(1); }

    @Override public class_1799 method_5434(int slot, int amount) { return method_5441(slot); }
}
