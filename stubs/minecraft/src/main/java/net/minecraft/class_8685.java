package net.minecraft;

/** Stand-in for Minecraft's ?. */
public interface class_8685 {
}
