package net.minecraft;

/** Stand-in for Minecraft's ?. */
public class class_1865 {
    /** codec */ public com.mojang.serialization.MapCodec method_53736() { return null; }
}
