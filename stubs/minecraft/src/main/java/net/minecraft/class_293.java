package net.minecraft;

/** Stand-in for Minecraft's client/render/VertexFormat. */
public class class_293 {
    /** Stand-in for Minecraft's client/render/VertexFormat$DrawMode. */
    public static enum class_5596 {
        /** QUADS */ field_27382;
    }
}
