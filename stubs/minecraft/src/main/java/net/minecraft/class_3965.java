package net.minecraft;

/** Stand-in for Minecraft's util/hit/BlockHitResult. */
public class class_3965 extends class_239 {
    /** getBlockPos */ public class_2338 method_17777() { return null; }
}
