package net.minecraft;

/** Stand-in for Minecraft's client/render/BufferBuilder: takes vertices and keeps none. */
public class class_287 implements class_4588 {
    /** end */ public class_9801 method_60800() { return new class_9801(); }
}
