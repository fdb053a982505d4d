package net.minecraft;

/** Stand-in for Minecraft's advancement/Advancement. */
public class class_161 {
    /** - */ public java.util.Optional comp_1913() { return null; }
    /** - */ public java.util.Optional comp_1913;
}
