package net.minecraft;

/** Stand-in for Minecraft's block/entity/FurnaceBlockEntity. */
public class class_3866 extends class_2609 {
}
