package net.minecraft;

/** Stand-in for Minecraft's ?. */
public class class_163 {
    /** getAdvancements */ public java.util.Collection method_53693() { return null; }
}
