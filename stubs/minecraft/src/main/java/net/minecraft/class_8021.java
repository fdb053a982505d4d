package net.minecraft;

/** Stand-in for Minecraft's client/gui/widget/Widget: a positioned, sized box. */
public interface class_8021 {
    /** getHeight */ int method_25364();
    /** getWidth */ int method_25368();
    /** setY */ void method_46419(int y);
    /** setX */ void method_46421(int x);
    /** getX */ int method_46426();
    /** getY */ int method_46427();
    /** setPosition */ default void method_48229(int x, int y) { method_46421(x); method_46419(y); }
}
