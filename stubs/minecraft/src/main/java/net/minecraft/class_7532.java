package net.minecraft;

/** Stand-in for Minecraft's client/gui/PlayerSkinDrawer. */
public class class_7532 {
    /** draw */ public static void method_52722(class_332 a0, class_8685 a1, int a2, int a3, int a4) {  }
}
