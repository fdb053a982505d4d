package net.minecraft;

/** Stand-in for Minecraft's util/shape/VoxelShape. */
public class class_265 {
}
