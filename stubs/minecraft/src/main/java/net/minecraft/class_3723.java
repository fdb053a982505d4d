package net.minecraft;

/** Stand-in for Minecraft's block/entity/SmokerBlockEntity. */
public class class_3723 extends class_2609 {
}
