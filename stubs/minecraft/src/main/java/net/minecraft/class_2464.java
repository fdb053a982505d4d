package net.minecraft;

/** Stand-in for Minecraft's block/BlockRenderType. */
public enum class_2464 {
    /** INVISIBLE */ field_11455,
    /** MODEL */ field_11458;
}
