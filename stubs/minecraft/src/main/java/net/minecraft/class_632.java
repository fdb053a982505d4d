package net.minecraft;

/** Stand-in for Minecraft's ?. */
public class class_632 {
    /** getManager */ public class_163 method_53814() { return null; }
}
