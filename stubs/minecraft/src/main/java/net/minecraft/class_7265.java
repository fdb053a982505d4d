package net.minecraft;

/** Stand-in for Minecraft's ?. */
public class class_7265 {
    /** getPos */ public class_243 method_19538() { return null; }
    /** getWorld */ public class_1937 method_37908() { return null; }
    /** getBoundingBox */ public class_238 method_5829() { return null; }
}
