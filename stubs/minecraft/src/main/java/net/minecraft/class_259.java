package net.minecraft;

/** Stand-in for Minecraft's util/shape/VoxelShapes. */
public class class_259 {
    /** empty */ public static class_265 method_1073() { return null; }
    /** fullCube */ public static class_265 method_1077() { return null; }
}
