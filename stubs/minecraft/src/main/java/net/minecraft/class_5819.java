package net.minecraft;

/** Stand-in for Minecraft's ?. */
public class class_5819 {
    /** nextInt */ public int method_43048(int a0) { return 0; }
    /** nextFloat */ public float method_43057() { return 0; }
}
