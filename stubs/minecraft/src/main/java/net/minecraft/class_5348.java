package net.minecraft;

/** Stand-in for Minecraft's text/StringVisitable. */
public interface class_5348 {
    /** The plain string. */
    String getString();
    /** plain */ public static class_5348 method_29430(java.lang.String s) { return () -> s; }
}
