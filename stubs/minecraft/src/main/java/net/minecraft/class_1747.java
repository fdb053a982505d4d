package net.minecraft;

/** Stand-in for Minecraft's item/BlockItem. */
public class class_1747 extends class_1792 {
    /** getPlacementState */ public class_2680 method_7707(class_1750 a0) { return null; }
    /** getBlock */ public class_2248 method_7711() { return null; }
}
