/*
 * Wraps an unseeded java.util.Random; unlike Minecraft's random, it offers no way to set a seed.
 */
package net.minecraft;

/** Stand-in for Minecraft's util/math/random/Random. */
public class class_5819 {
    private final java.util.Random random = new java.util.Random();

    /** nextInt */ public int method_43048(int bound) { return random.nextInt(bound); }
    /** nextFloat */ public float method_43057() { return random.nextFloat(); }
}
