package net.minecraft;

/** Stand-in for Minecraft's client/sound/PositionedSoundInstance. */
public class class_1109 {
    /** master */ public static class_1109 method_4757(class_3414 a0, float a1, float a2) { return null; }
}
