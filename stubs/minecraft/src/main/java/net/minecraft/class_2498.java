package net.minecraft;

/** Stand-in for Minecraft's sound/BlockSoundGroup (no sounds play here). */
public class class_2498 {
    /** METAL */ public static final class_2498 field_11533 = new class_2498();
    /** GLASS */ public static final class_2498 field_11537 = new class_2498();
}
