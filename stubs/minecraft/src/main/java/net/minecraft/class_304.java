package net.minecraft;

/** Stand-in for Minecraft's client/option/KeyBinding. */
public class class_304 {
    /** matchesKey */ public boolean method_1417(int a0, int a1) { return false; }
    /** isPressed */ public boolean method_1434() { return false; }
}
