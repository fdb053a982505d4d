package net.minecraft;

/** Stand-in for Minecraft's text/OrderedText: here just the characters, for measuring and drawing. */
public interface class_5481 {
    /** The characters of this ordered text. */
    String chars();
    /** EMPTY */ public static final class_5481 field_26385 = of("");
    /** A text's characters as an ordered text. */
    static class_5481 of(String s) { return () -> s; }
}
