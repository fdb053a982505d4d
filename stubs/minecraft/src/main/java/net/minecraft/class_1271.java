package net.minecraft;

/** Stand-in for Minecraft's util/TypedActionResult. */
public class class_1271<T> {
    /** pass */ public static class_1271 method_22430(java.lang.Object a0) { return null; }
    /** fail */ public static class_1271 method_22431(java.lang.Object a0) { return null; }
}
