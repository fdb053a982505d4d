package net.minecraft;

/** Stand-in for Minecraft's fluid/Fluids. */
public class class_3612 {
    /** EMPTY (by declaration order) */ public static class_3611 field_15906;
}
