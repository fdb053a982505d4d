package net.minecraft;

/** Stand-in for Minecraft's ?. */
public class class_9383 {
    /** Stand-in for Minecraft's ?. */
    public static class class_9385 {
        /** getLootTable */ public class_52 method_58295(class_5321 a0) { return null; }
    }
}
