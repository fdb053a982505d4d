package net.minecraft;

/** Stand-in for Minecraft's util/shape/VoxelShapes. */
public class class_259 {
    private static final class_265 EMPTY = new class_265(true), FULL = new class_265(false);

    /** empty */ public static class_265 method_1073() { return EMPTY; }
    /** fullCube */ public static class_265 method_1077() { return FULL; }
}
