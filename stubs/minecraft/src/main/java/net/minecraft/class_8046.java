package net.minecraft;

/** Stand-in for Minecraft's ?. */
public interface class_8046 {
    /** getOwner */ default class_1297 method_24921() { return null; }
}
