package net.minecraft;

/** Stand-in for Minecraft's ?. */
public interface class_2165 {
    /** sendMessage */ default void method_43496(class_2561 a0) {  }
}
