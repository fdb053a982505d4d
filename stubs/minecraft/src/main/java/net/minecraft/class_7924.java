package net.minecraft;

/** Stand-in for Minecraft's registry/RegistryKeys. */
public class class_7924 {
    /** - */ public static class_5321 field_41197;
    /** BIOME */ public static class_5321 field_41236;
    /** STRUCTURE */ public static class_5321 field_41246;
    /** - */ public static class_5321 field_41254;
    /** - */ public static class_5321 field_41266;
    /** - */ public static class_5321 field_41270;
    /** - */ public static class_5321 field_42534;
    /** - */ public static class_5321 field_50079;
}
