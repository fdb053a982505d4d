package net.minecraft;

/** Stand-in for Minecraft's fluid/Fluid. */
public class class_3611 {
    /** getBucketItem */ public class_1792 method_15774() { return null; }
    /** getDefaultState */ public class_3610 method_15785() { return null; }
    /** isStill */ public boolean method_15793(class_3610 a0) { return false; }
    /** getRegistryEntry */ public class_6880.class_6883 method_40178() { return null; }
}
