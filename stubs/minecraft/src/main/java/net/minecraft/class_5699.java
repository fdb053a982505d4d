package net.minecraft;

/** Stand-in for Minecraft's util/dynamic/Codecs. */
public class class_5699 {
    /** POSITIVE_INT */ public static final com.mojang.serialization.Codec<Integer> field_33442 = com.mojang.serialization.Codec.intRange(1, Integer.MAX_VALUE);
}
