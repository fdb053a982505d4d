package net.minecraft;

/** Stand-in for Minecraft's client/gui/Element: something that takes mouse and key input. */
public interface class_364 {
    /** setFocused */ default void method_25365(boolean a0) {  }
    /** isFocused */ default boolean method_25370() { return false; }
    /** charTyped */ default boolean method_25400(char a0, int a1) { return false; }
    /** mouseScrolled */ default boolean method_25401(double a0, double a1, double a2, double a3) { return false; }
    /** mouseClicked */ default boolean method_25402(double a0, double a1, int a2) { return false; }
    /** mouseDragged */ default boolean method_25403(double a0, double a1, int a2, double a3, double a4) { return false; }
    /** keyPressed */ default boolean method_25404(int a0, int a1, int a2) { return false; }
    /** isMouseOver */ default boolean method_25405(double a0, double a1) { return false; }
    /** mouseReleased */ default boolean method_25406(double a0, double a1, int a2) { return false; }
}
