package net.minecraft;

/** Stand-in for Minecraft's util/ActionResult. */
public enum class_1269 {
    field_5811, field_5814;
    /** isAccepted */ public boolean method_23665() { return false; }
}
