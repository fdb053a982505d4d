package net.minecraft;

/** Stand-in for Minecraft's client/option/GameOptions. */
public class class_315 {
    /** getMaxFps */ public class_7172 method_42524() { return null; }
    /** language */ public java.lang.String field_1883;
    /** useKey */ public class_304 field_1904;
}
