package net.minecraft;

/** Stand-in for Minecraft's ?. */
public class class_2290 {
    /** getItem */ public class_1792 method_9785() { return null; }
}
