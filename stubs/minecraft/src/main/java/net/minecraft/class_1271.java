package net.minecraft;

/** Stand-in for Minecraft's util/TypedActionResult. */
public record class_1271<T>(class_1269 result, T value) {
    /** pass */ public static <T> class_1271<T> method_22430(T v) { return new class_1271<>(class_1269.field_5811, v); }
    /** fail */ public static <T> class_1271<T> method_22431(T v) { return new class_1271<>(class_1269.field_5814, v); }
}
