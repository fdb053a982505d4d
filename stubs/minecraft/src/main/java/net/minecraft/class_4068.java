package net.minecraft;

/** Stand-in for Minecraft's client/gui/Drawable. */
public interface class_4068 {
    /** render */ default void method_25394(class_332 a0, int a1, int a2, float a3) {  }
}
