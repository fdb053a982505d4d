package net.minecraft;

/** Stand-in for Minecraft's client/render/GameRenderer: no shader programs. */
public class class_757 {
    /** getPositionTexProgram */ public static class_5944 method_34542() { return null; }
}
