package net.minecraft;

/** Stand-in for Minecraft's util/math/Vec3d: an immutable double vector. */
public class class_243 {
    /** x */ public final double field_1352;
    /** y */ public final double field_1351;
    /** z */ public final double field_1350;

    public class_243(double x, double y, double z) { field_1352 = x; field_1351 = y; field_1350 = z; }

    /** multiply */ public class_243 method_18805(double x, double y, double z) {
        return new class_243(field_1352 * x, field_1351 * y, field_1350 * z);
    }
    @Override public String toString() { return "(" + field_1352 + ", " + field_1351 + ", " + field_1350 + ")"; }
}
