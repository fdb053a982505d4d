package net.minecraft;

/** Stand-in for Minecraft's client/gui/screen/Screen. */
public class class_437 implements class_4069, class_4068 {
    /** renderBackground */ public void method_25420(class_332 a0, int a1, int a2, float a3) {  }
    /** shouldPause */ public boolean method_25421() { return false; }
    /** init */ public void method_25426() {  }
    /** removed */ public void method_25432() {  }
    /** hasControlDown */ public static boolean method_25441() { return false; }
    /** hasShiftDown */ public boolean method_25442() { return false; }
    /** addDrawableChild */ public class_364 method_37063(class_364 a0) { return null; }
    /** clearAndInit */ public void method_41843() {  }
    /** renderInGameBackground */ public void method_52752(class_332 a0) {  }
    /** width */ public int field_22789;
    /** height */ public int field_22790;
    /** textRenderer */ public class_327 field_22793;
}
