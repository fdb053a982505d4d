package net.minecraft;

/** Stand-in for Minecraft's client/render/GameRenderer. */
public class class_757 {
    /** getPositionTexProgram */ public class_5944 method_34542() { return null; }
}
