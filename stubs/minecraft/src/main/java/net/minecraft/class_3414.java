package net.minecraft;

/** Stand-in for Minecraft's sound/SoundEvent. */
public class class_3414 {
    /** of */ public static class_3414 method_47908(class_2960 a0) { return null; }
}
