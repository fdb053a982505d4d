package net.minecraft;

/** Stand-in for Minecraft's block/MapColor. */
public class class_3620 {
    /** IRON_GRAY */ public static class_3620 field_16005;
    /** CYAN */ public static class_3620 field_16026;
}
