package net.minecraft;

/** Stand-in for Minecraft's util/Util. */
public class class_156 {
    /** getMeasuringTimeMs */ public static long method_658() { return 0; }
}
