package net.minecraft;

/** Stand-in for Minecraft's ?. */
public class class_3312 {
    /** findByName */ public java.util.Optional method_14515(java.lang.String a0) { return null; }
}
