package net.minecraft;

/** Stand-in for Minecraft's ?. */
public interface class_3851 {
    /** getVillagerData */ default class_3850 method_7231() { return null; }
}
