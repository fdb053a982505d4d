package net.minecraft;

/** Stand-in for Minecraft's block/BlockRenderType. */
public enum class_2464 {
    field_11455;
}
