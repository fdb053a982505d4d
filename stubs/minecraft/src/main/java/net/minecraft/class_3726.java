package net.minecraft;

/** Stand-in for Minecraft's block/ShapeContext: who asks for a block's shape. */
public interface class_3726 {
}
