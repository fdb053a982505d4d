package net.minecraft;

/** Stand-in for Minecraft's util/math/Direction. */
public enum class_2350 {
    ;
}
