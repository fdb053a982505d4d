package net.minecraft;

/** Stand-in for Minecraft's util/Util. */
public class class_156 {
    private static long ms = 10_000;

    /** getMeasuringTimeMs: the host's clock, which moves 50 ms a tick. */ public static long method_658() { return ms; }

    /** The host's tick moves the clock. */
    public static void tick() { ms += 50; }
}
