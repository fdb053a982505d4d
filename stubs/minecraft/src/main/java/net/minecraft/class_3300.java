package net.minecraft;

/** Stand-in for Minecraft's resource/ResourceManager. */
public interface class_3300 extends class_5912 {
    /** findResources */ default java.util.Map method_14488(java.lang.String a0, java.util.function.Predicate a1) { return null; }
    /** getAllResources */ default java.util.List method_14489(class_2960 a0) { return null; }
}
