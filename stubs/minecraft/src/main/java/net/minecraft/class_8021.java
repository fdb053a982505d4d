package net.minecraft;

/** Stand-in for Minecraft's ?. */
public interface class_8021 {
    /** getHeight */ default int method_25364() { return 0; }
    /** getWidth */ default int method_25368() { return 0; }
    /** setY */ default void method_46419(int a0) {  }
    /** setX */ default void method_46421(int a0) {  }
    /** getX */ default int method_46426() { return 0; }
    /** getY */ default int method_46427() { return 0; }
    /** setPosition */ default void method_48229(int a0, int a1) {  }
}
