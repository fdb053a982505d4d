package net.minecraft;

/** Stand-in for Minecraft's client/util/Window: a fixed scaled size and no real handle. */
public class class_1041 {
    /** Scaled width in GUI pixels. */
    public int width = 427;
    /** Scaled height in GUI pixels. */
    public int height = 240;

    /** getHandle */ public long method_4490() { return 1L; }
}
