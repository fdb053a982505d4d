package net.minecraft;

/** Stand-in for Minecraft's client/texture/TextureManager: registers nothing. */
public class class_1060 {
    /** destroyTexture */ public void method_4615(class_2960 id) { }
    /** registerTexture */ public void method_4616(class_2960 id, class_1044 texture) { }
}
