package net.minecraft;

/** Stand-in for Minecraft's component/ComponentChanges. */
public class class_9326 {
    /** EMPTY */ public static class_9326 field_49588;
    /** CODEC */ public static com.mojang.serialization.Codec field_49589;
}
