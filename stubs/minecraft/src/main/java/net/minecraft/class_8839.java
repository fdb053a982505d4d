package net.minecraft;

/** Stand-in for Minecraft's ?. */
public class class_8839 {
    /** hasPermissionLevel */ public boolean method_9259(int a0) { return false; }
}
