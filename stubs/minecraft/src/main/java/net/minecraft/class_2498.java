package net.minecraft;

/** Stand-in for Minecraft's sound/BlockSoundGroup. */
public class class_2498 {
    /** METAL */ public static class_2498 field_11533;
    /** GLASS */ public static class_2498 field_11537;
}
