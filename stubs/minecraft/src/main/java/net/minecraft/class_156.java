package net.minecraft;

/** Stand-in for Minecraft's util/Util. */
public class class_156 {
    /** The measuring clock, in ms; the host advances it 50 ms a tick. */
    private static long clock = 1_000_000L;

    /** getMeasuringTimeMs */ public static long method_658() { return clock; }

    /** Host: one tick of the measuring clock. */
    public static void tick() { clock += 50; }
}
