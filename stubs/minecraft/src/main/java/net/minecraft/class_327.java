package net.minecraft;

/** Stand-in for Minecraft's client/font/TextRenderer. */
public class class_327 {
    /** getWidth */ public int method_1727(java.lang.String a0) { return 0; }
    /** wrapLines */ public java.util.List method_1728(class_5348 a0, int a1) { return null; }
    /** trimToWidth */ public java.lang.String method_27523(java.lang.String a0, int a1) { return null; }
    /** getWidth */ public int method_27525(class_5348 a0) { return 0; }
}
