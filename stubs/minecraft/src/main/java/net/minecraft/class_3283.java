package net.minecraft;

/** Stand-in for Minecraft's ?. */
public class class_3283 {
    /** getEnabledIds */ public java.util.Collection method_29210() { return null; }
}
