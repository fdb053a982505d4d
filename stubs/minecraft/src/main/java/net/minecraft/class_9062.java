package net.minecraft;

/** Stand-in for Minecraft's util/ItemActionResult. */
public enum class_9062 {
    SUCCESS, CONSUME, field_47731, FAIL;

    /** success */ public static class_9062 method_55644(boolean client) { return client ? SUCCESS : CONSUME; }
    /** Whether the use was taken. */
    public boolean accepted() { return this == SUCCESS || this == CONSUME; }
}
