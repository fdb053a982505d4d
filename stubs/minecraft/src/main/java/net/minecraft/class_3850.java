package net.minecraft;

/** Stand-in for Minecraft's ?. */
public class class_3850 {
    /** getProfession */ public class_3852 method_16924() { return null; }
}
