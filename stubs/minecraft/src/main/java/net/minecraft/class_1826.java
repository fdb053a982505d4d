package net.minecraft;

/** Stand-in for Minecraft's item/SpawnEggItem. */
public class class_1826 extends class_1792 {
    /** forEntity */ public static class_1826 method_8019(class_1299 a0) { return null; }
}
