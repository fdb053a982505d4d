package net.minecraft;

/** Stand-in for Minecraft's client/gui/tooltip/Tooltip. */
public class class_7919 {
    /** of */ public static class_7919 method_47407(class_2561 a0) { return null; }
}
