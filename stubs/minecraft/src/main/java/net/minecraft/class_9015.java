package net.minecraft;

/** Stand-in for Minecraft's ?. */
public interface class_9015 {
    /** getDisplayName */ default class_2561 method_5476() { return null; }
}
