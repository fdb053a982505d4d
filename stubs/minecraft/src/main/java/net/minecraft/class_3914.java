package net.minecraft;

/** Stand-in for Minecraft's screen/ScreenHandlerContext. */
public interface class_3914 {
    /** create */ public static class_3914 method_17392(class_1937 a0, class_2338 a1) { return null; }
}
