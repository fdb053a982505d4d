package net.minecraft;

/** Stand-in for Minecraft's client/render/VertexFormats. */
public class class_290 {
    /** POSITION_TEXTURE */ public static class_293 field_1585;
}
