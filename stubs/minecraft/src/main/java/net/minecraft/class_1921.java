package net.minecraft;

/** Stand-in for Minecraft's client/render/RenderLayer. */
public class class_1921 {
    private static final class_1921 GUI = new class_1921();

    /** getGui */ public static class_1921 method_51784() { return GUI; }
}
