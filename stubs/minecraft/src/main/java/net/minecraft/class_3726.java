package net.minecraft;

/** Stand-in for Minecraft's block/ShapeContext. */
public interface class_3726 {
}
