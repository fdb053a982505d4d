package net.minecraft;

/** Stand-in for Minecraft's resource/SynchronousResourceReloader. */
public interface class_4013 {
    /** reload */ default void method_14491(class_3300 a0) {  }
}
