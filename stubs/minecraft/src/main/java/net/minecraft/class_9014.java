package net.minecraft;

/** Stand-in for Minecraft's ?. */
public interface class_9014 {
    /** setScore */ default void method_55410(int a0) {  }
}
