package net.minecraft;

/** Stand-in for Minecraft's ?. */
public class class_299 {
    /** reload */ public void method_1401(java.lang.Iterable a0, class_5455 a1) {  }
}
