package net.minecraft;

/** Stand-in for Minecraft's util/math/Vec3i. */
public class class_2382 {
    /** getZ */ public int method_10260() { return 0; }
    /** getSquaredDistance */ public double method_10262(class_2382 a0) { return 0; }
    /** getX */ public int method_10263() { return 0; }
    /** getY */ public int method_10264() { return 0; }
}
