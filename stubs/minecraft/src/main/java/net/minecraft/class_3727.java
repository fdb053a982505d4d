package net.minecraft;

/** Stand-in for Minecraft's block/EntityShapeContext. */
public class class_3727 implements class_3726 {
    /** getEntity */ public class_1297 method_32480() { return null; }
}
