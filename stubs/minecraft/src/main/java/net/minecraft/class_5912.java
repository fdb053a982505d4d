package net.minecraft;

/** Stand-in for Minecraft's resource/ResourceFactory. */
public interface class_5912 {
    /** getResource */ default java.util.Optional method_14486(class_2960 a0) { return null; }
}
