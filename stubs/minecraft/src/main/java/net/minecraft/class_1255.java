package net.minecraft;

/** Stand-in for Minecraft's ?. */
public interface class_1255 {
    /** isOnThread */ default boolean method_18854() { return false; }
}
