package net.minecraft;

/** Stand-in for Minecraft's ?. */
public class class_26 {
    /** getOrCreate */ public class_18 method_17924(class_18.class_8645 a0, java.lang.String a1) { return null; }
}
