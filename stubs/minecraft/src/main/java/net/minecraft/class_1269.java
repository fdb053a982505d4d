package net.minecraft;

/** Stand-in for Minecraft's util/ActionResult. */
public enum class_1269 {
    SUCCESS, CONSUME, field_5811, field_5814;

    /** isAccepted */ public boolean method_23665() { return this == SUCCESS || this == CONSUME; }
    /** success: swings the hand on the client side. */ public static class_1269 method_29236(boolean client) { return client ? SUCCESS : CONSUME; }
}
