package net.minecraft;

/** Stand-in for Minecraft's ?. */
public class class_2989 {
    /** getAdvancements */ public java.util.Collection method_12893() { return null; }
    /** get */ public class_8779 method_12896(class_2960 a0) { return null; }
}
