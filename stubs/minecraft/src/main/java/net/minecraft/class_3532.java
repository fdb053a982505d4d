package net.minecraft;

/** Stand-in for Minecraft's util/math/MathHelper. */
public class class_3532 {
    /** clamp */ public static int method_15340(int a0, int a1, int a2) { return 0; }
}
