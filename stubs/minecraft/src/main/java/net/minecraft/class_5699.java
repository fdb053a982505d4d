package net.minecraft;

/** Stand-in for Minecraft's util/dynamic/Codecs. */
public class class_5699 {
    /** POSITIVE_INT */ public static com.mojang.serialization.Codec field_33442;
}
