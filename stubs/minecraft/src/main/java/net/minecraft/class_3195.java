package net.minecraft;

/** Stand-in for Minecraft's world/gen/structure/Structure. */
public class class_3195 {
}
