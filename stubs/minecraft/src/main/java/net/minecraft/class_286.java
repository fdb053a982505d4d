package net.minecraft;

/** Stand-in for Minecraft's client/render/BufferRenderer: draws nothing. */
public class class_286 {
    /** drawWithGlobalProgram */ public static void method_43433(class_9801 buffer) { }
}
