package net.minecraft;

/** Stand-in for Minecraft's ?. */
public interface class_5219 {
    /** getDifficulty */ default class_1267 method_207() { return null; }
}
