package net.minecraft;

/** Stand-in for Minecraft's registry/RegistryKey. */
public class class_5321<T> {
    /** getValue */ public class_2960 method_29177() { return null; }
    /** of */ public static class_5321 method_29179(class_5321 a0, class_2960 a1) { return null; }
}
