package net.minecraft;

/** Stand-in for Minecraft's component/type/NbtComponent. */
public class class_9279 {
    /** contains */ public boolean method_57450(java.lang.String a0) { return false; }
    /** of */ public static class_9279 method_57456(class_2487 a0) { return null; }
    /** DEFAULT */ public static class_9279 field_49302;
}
