package net.minecraft;

/** Stand-in for Minecraft's ?. */
public interface class_5614<T extends class_2586> {
}
