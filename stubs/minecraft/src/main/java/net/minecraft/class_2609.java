package net.minecraft;

/** Stand-in for Minecraft's block/entity/AbstractFurnaceBlockEntity. */
public abstract class class_2609 extends class_2586 implements class_1263 {
}
