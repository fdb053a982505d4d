package net.minecraft;

/** Stand-in for Minecraft's ?. */
public abstract class class_1044 {
}
