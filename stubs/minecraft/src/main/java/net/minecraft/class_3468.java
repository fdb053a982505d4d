package net.minecraft;

/** Stand-in for Minecraft's stat/Stats. */
public class class_3468 {
    /** A stat type over items. */ public static final class_3448<class_1792> field_15372 = new class_3448<>(class_7923.field_41178);
}
