package net.minecraft;

/** Stand-in for Minecraft's fluid/FluidState. */
public class class_3610 {
}
