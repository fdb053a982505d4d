package net.minecraft;

/** Stand-in for Minecraft's util/WorldSavePath. */
public class class_5218 {
    /** ROOT */ public static class_5218 field_24188;
}
