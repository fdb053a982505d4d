package net.minecraft;

/** Stand-in for Minecraft's client/render/VertexFormats. */
public class class_290 {
    /** POSITION_TEXTURE */ public static final class_293 field_1585 = new class_293();
}
