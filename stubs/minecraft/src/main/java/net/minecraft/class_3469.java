package net.minecraft;

/** Stand-in for Minecraft's ?. */
public class class_3469 {
    /** getStat */ public int method_15025(class_3445 a0) { return 0; }
}
