package net.minecraft;

/** Stand-in for Minecraft's ?. */
public class class_1041 {
    /** getHandle */ public long method_4490() { return 0; }
}
