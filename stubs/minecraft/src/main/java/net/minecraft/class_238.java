package net.minecraft;

/** Stand-in for Minecraft's util/math/Box. */
public class class_238 {
    /** expand */ public class_238 method_1014(double a0) { return null; }
    /** getLengthX */ public double method_17939() { return 0; }
    /** getLengthY */ public double method_17940() { return 0; }
    /** getLengthZ */ public double method_17941() { return 0; }
    /** enclosing */ public static class_238 method_54784(class_2338 a0, class_2338 a1) { return null; }
}
