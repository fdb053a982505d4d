package net.minecraft;

/** Stand-in for Minecraft's util/Nameable. */
public interface class_1275 {
    /** getDisplayName */ class_2561 method_5476();
}
