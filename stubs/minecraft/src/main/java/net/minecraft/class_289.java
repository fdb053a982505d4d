package net.minecraft;

/** Stand-in for Minecraft's client/render/Tessellator. */
public class class_289 {
    /** getInstance */ public static class_289 method_1348() { return null; }
    /** begin */ public class_287 method_60827(class_293.class_5596 a0, class_293 a1) { return null; }
}
