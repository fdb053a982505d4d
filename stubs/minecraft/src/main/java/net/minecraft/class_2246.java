package net.minecraft;

/** Stand-in for Minecraft's block/Blocks. */
public class class_2246 {
    /** AIR (by declaration order) */ public static class_2248 field_10124;
}
