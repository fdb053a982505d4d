package net.minecraft;

/** Stand-in for Minecraft's util/math/Box: an axis-aligned box. */
public class class_238 {
    /** minX, minY, minZ, maxX, maxY, maxZ */
    public final double minX, minY, minZ, maxX, maxY, maxZ;

    public class_238(double x1, double y1, double z1, double x2, double y2, double z2) {
        minX = Math.min(x1, x2); minY = Math.min(y1, y2); minZ = Math.min(z1, z2);
        maxX = Math.max(x1, x2); maxY = Math.max(y1, y2); maxZ = Math.max(z1, z2);
    }
    /** The unit cube of a block. */
    public class_238(class_2338 p) {
        this(p.method_10263(), p.method_10264(), p.method_10260(), p.method_10263() + 1, p.method_10264() + 1, p.method_10260() + 1);
    }

    /** expand */ public class_238 method_1014(double d) { return new class_238(minX - d, minY - d, minZ - d, maxX + d, maxY + d, maxZ + d); }
    /** getLengthX */ public double method_17939() { return maxX - minX; }
    /** getLengthY */ public double method_17940() { return maxY - minY; }
    /** getLengthZ */ public double method_17941() { return maxZ - minZ; }
    /** enclosing: the box covering both blocks whole. */
    public static class_238 method_54784(class_2338 a, class_2338 b) {
        return new class_238(Math.min(a.method_10263(), b.method_10263()), Math.min(a.method_10264(), b.method_10264()), Math.min(a.method_10260(), b.method_10260()),
            Math.max(a.method_10263(), b.method_10263()) + 1, Math.max(a.method_10264(), b.method_10264()) + 1, Math.max(a.method_10260(), b.method_10260()) + 1);
    }
    /** contains: whether the point lies inside (max faces excluded). */
    public boolean method_1006(class_243 v) {
        return v.field_1352 >= minX && v.field_1352 < maxX && v.field_1351 >= minY && v.field_1351 < maxY && v.field_1350 >= minZ && v.field_1350 < maxZ;
    }
    /** Whether the two boxes overlap. */
    public boolean intersects(class_238 o) {
        return minX < o.maxX && maxX > o.minX && minY < o.maxY && maxY > o.minY && minZ < o.maxZ && maxZ > o.minZ;
    }
}
