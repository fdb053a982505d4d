package net.minecraft;

/** Stand-in for Minecraft's client/render/Tessellator. */
public class class_289 {
    private static final class_289 INSTANCE = new class_289();

    /** getInstance */ public static class_289 method_1348() { return INSTANCE; }
    /** begin */ public class_287 method_60827(class_293.class_5596 mode, class_293 format) { return new class_287(); }
}
