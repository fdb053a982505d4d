package net.minecraft;

/** Stand-in for Minecraft's sound/SoundEvents. */
public class class_3417 {
    /** - */ public static class_3414 field_15197;
}
