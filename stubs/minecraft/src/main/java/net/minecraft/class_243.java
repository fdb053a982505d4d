package net.minecraft;

/** Stand-in for Minecraft's util/math/Vec3d. */
public class class_243 {
    /** multiply */ public class_243 method_18805(double a0, double a1, double a2) { return null; }
}
