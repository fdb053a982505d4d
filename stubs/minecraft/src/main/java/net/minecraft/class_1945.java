package net.minecraft;

/** Stand-in for Minecraft's ?. */
public interface class_1945 {
    /** spawnEntity */ default boolean method_8649(class_1297 a0) { return false; }
}
