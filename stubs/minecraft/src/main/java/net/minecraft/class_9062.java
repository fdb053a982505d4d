package net.minecraft;

/** Stand-in for Minecraft's util/ItemActionResult. */
public enum class_9062 {
    field_47731;
    /** success */ public static class_9062 method_55644(boolean a0) { return null; }
}
