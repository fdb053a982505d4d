package net.minecraft;

/** Stand-in for Minecraft's registry/tag/TagKey. */
public class class_6862<T> {
    /** id */ public class_2960 comp_327() { return null; }
    /** of */ public static class_6862 method_40092(class_5321 a0, class_2960 a1) { return null; }
    /** id */ public class_2960 comp_327;
}
