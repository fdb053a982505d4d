package net.minecraft;

/** Stand-in for Minecraft's ?. */
public class class_320 {
    /** getUuidOrNull */ public java.util.UUID method_44717() { return null; }
}
