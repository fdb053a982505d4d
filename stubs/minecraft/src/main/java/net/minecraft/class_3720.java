package net.minecraft;

/** Stand-in for Minecraft's block/entity/BlastFurnaceBlockEntity. */
public class class_3720 extends class_2609 {
}
