package net.minecraft;

/** Stand-in for Minecraft's client/gui/PlayerSkinDrawer (draws nothing). */
public class class_7532 {
    /** draw */ public static void method_52722(class_332 context, class_8685 textures, int x, int y, int size) {  }
}
