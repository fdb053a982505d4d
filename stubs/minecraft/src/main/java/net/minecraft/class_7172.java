package net.minecraft;

/** Stand-in for Minecraft's client/option/SimpleOption. */
public class class_7172<T> {
    /** setValue */ public void method_41748(java.lang.Object a0) {  }
    /** getValue */ public java.lang.Object method_41753() { return null; }
}
