package net.minecraft;

/** Stand-in for Minecraft's util/thread/ThreadExecutor. */
public interface class_1255 {
    /** isOnThread */ boolean method_18854();
}
