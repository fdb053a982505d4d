package net.minecraft;

/** Stand-in for Minecraft's client/render/BufferBuilder. */
public class class_287 {
    /** end */ public class_9801 method_60800() { return null; }
}
