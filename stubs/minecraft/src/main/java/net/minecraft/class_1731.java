package net.minecraft;

/** Stand-in for Minecraft's inventory/CraftingResultInventory. */
public class class_1731 implements class_1263 {
}
