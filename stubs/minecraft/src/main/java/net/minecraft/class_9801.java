package net.minecraft;

/** Stand-in for Minecraft's client/render/BuiltBuffer. */
public class class_9801 {
}
