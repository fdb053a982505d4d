package net.minecraft;

/** Stand-in for Minecraft's util/Clearable. */
public interface class_3829 {
    /** clear */ void method_5448();
}
