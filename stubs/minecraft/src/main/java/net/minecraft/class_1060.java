package net.minecraft;

/** Stand-in for Minecraft's ?. */
public class class_1060 {
    /** destroyTexture */ public void method_4615(class_2960 a0) {  }
    /** registerTexture */ public void method_4616(class_2960 a0, class_1044 a1) {  }
}
