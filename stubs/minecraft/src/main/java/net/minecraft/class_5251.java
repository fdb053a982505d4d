package net.minecraft;

/** Stand-in for Minecraft's text/TextColor. */
public record class_5251(int rgb) {
    /** fromRgb */ public static class_5251 method_27717(int rgb) { return new class_5251(rgb & 0xFFFFFF); }
}
