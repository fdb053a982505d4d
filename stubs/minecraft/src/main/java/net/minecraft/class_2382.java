package net.minecraft;

/** Stand-in for Minecraft's util/math/Vec3i: an immutable integer vector. */
public class class_2382 {
    private final int x, y, z;

    public class_2382(int x, int y, int z) { this.x = x; this.y = y; this.z = z; }

    /** getZ */ public int method_10260() { return z; }
    /** getSquaredDistance */ public double method_10262(class_2382 o) {
        double dx = x - o.x, dy = y - o.y, dz = z - o.z;
        return dx * dx + dy * dy + dz * dz;
    }
    /** getX */ public int method_10263() { return x; }
    /** getY */ public int method_10264() { return y; }

    @Override public boolean equals(Object o) {
        return o instanceof class_2382 v && v.x == x && v.y == y && v.z == z;
    }
    @Override public int hashCode() { return (y + z * 31) * 31 + x; }
    /**
     * Prints [x, y, z]; Minecraft's Vec3i prints through Guava's toStringHelper instead, as
     * ClassName{x=1, y=2, z=3}.
     */
    @Override public String toString() { return "[" + x + ", " + y + ", " + z + "]"; }
}
