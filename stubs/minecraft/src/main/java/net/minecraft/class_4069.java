package net.minecraft;

/** Stand-in for Minecraft's ?. */
public interface class_4069 extends class_364 {
    /** children */ default java.util.List method_25396() { return null; }
}
