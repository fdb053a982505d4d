package net.minecraft;

/** Stand-in for Minecraft's ?. */
public class class_3439 {
    /** contains */ public boolean method_22845(class_2960 a0) { return false; }
}
