package net.minecraft;

/** Stand-in for Minecraft's util/math/MathHelper. */
public class class_3532 {
    /** clamp: value held between min and max. */ public static int method_15340(int value, int min, int max) { return value < min ? min : Math.min(value, max); }
}
