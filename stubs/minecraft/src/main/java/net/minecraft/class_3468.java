package net.minecraft;

/** Stand-in for Minecraft's stat/Stats. */
public class class_3468 {
    /** - */ public static class_3448 field_15372;
}
