package net.minecraft;

/** Stand-in for Minecraft's client/gl/GlUniform: values are taken and dropped. */
public class class_284 {
    /** set */ public void method_1251(float a) { }
    /** set */ public void method_1255(float a, float b) { }
    /** set */ public void method_1249(float a, float b, float c) { }
}
